// Stand-in for the platform's TreeListModel.
package kd.bos.mvc.list;

public class TreeListModel {
}
