// Stand-in for the platform's ListRowClickListener: told when a row of a list is clicked or double-clicked.
package kd.bos.list.events;

public interface ListRowClickListener {
    default void listRowClick(ListRowClickEvent evt) {
    }

    default void listRowDoubleClick(ListRowClickEvent evt) {
    }
}
