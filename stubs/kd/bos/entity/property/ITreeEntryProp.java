// Stand-in for the platform's ITreeEntryProp: marks a tree entry.
package kd.bos.entity.property;

public interface ITreeEntryProp {
}
