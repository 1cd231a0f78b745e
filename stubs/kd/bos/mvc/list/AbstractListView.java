// Stand-in for the platform's AbstractListView.
package kd.bos.mvc.list;

public class AbstractListView {
}
