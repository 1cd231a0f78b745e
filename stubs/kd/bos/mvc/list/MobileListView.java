// Stand-in for the platform's MobileListView.
package kd.bos.mvc.list;

public class MobileListView {
}
