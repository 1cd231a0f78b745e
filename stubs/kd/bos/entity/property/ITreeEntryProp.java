// Stand-in for the platform's ITreeEntryProp.
package kd.bos.entity.property;

public interface ITreeEntryProp {
}
