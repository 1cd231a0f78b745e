// Stand-in for the platform's ITreeModel.
package kd.bos.entity.datamodel;

public interface ITreeModel {
}
