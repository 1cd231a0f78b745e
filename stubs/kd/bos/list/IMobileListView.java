// Stand-in for the platform's IMobileListView.
package kd.bos.list;

public interface IMobileListView {
}
