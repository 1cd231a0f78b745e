// Stand-in for the platform's TreeEntryGrid: the grid of a tree entry.
package kd.bos.form.control;

public class TreeEntryGrid extends EntryGrid {
}
