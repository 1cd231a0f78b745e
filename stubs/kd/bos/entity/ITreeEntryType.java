// Stand-in for the platform's ITreeEntryType.
package kd.bos.entity;

public interface ITreeEntryType {
}
