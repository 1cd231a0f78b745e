// Stand-in for the platform's IMobileListView: the view of a list on mobile.
package kd.bos.list;

public interface IMobileListView extends IListView {
}
