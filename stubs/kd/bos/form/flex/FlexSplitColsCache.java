// Stand-in for the platform's FlexSplitColsCache: the split columns of a flex field, as a grid caches them (JSON).
package kd.bos.form.flex;

import java.util.LinkedHashSet;
import java.util.Set;

public class FlexSplitColsCache {
    private Set<FlexSplitColumn> allSplitColumnSet = new LinkedHashSet<>();

    public Set<FlexSplitColumn> getAllSplitColumnSet() {
        return allSplitColumnSet;
    }

    public void setAllSplitColumnSet(Set<FlexSplitColumn> allSplitColumnSet) {
        this.allSplitColumnSet = allSplitColumnSet;
    }
}
