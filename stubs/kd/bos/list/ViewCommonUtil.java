// Stand-in for the platform's ViewCommonUtil: reads a list column's visibility bits (1: shown in the list, 2: shown in the lookup list).
package kd.bos.list;

public class ViewCommonUtil {
    /** Whether a column with the visibility bits is shown: any bit outside a list, else the list's or the lookup list's bit. */
    public static boolean getListColumnVisible(boolean isList, boolean isLookup, int visibleValue) {
        if (!isList) {
            return visibleValue != 0;
        }
        return (visibleValue & (isLookup ? 0b010 : 0b001)) != 0;
    }
}
