// Stand-in for the platform's TreeEntryProp: an entry whose rows form a tree through pid.
package kd.bos.entity.property;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class TreeEntryProp extends EntryProp implements ITreeEntryProp {
    /** The given rows and every row below them in the tree, in row order. */
    public static int[] getTreeEntrySubRowsByIndexs(DynamicObjectCollection rows, int[] rowIndexs) {
        Set<Object> ids = new LinkedHashSet<>();
        for (int i : rowIndexs) {
            ids.add(rows.get(i).getPkValue());
        }
        boolean grown = true;
        while (grown) {
            grown = false;
            for (int i = 0; i < rows.size(); i++) {
                if (ids.contains(rows.get(i).get("pid")) && ids.add(rows.get(i).getPkValue())) {
                    grown = true;
                }
            }
        }
        return java.util.stream.IntStream.range(0, rows.size()).filter(i -> ids.contains(rows.get(i).getPkValue())).toArray();
    }
}
