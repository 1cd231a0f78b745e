// Stand-in for the platform's ITreeListView.
package kd.bos.list;

public interface ITreeListView {
}
