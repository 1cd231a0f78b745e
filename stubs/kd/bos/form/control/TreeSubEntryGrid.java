// Stand-in for the platform's TreeSubEntryGrid.
package kd.bos.form.control;

public class TreeSubEntryGrid {
}
