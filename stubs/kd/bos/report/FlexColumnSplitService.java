// Stand-in for the platform's flex column split service of a report list: the number of columns each flex field splits into ("fieldKey,name" to count); a report or a test fills it.
package kd.bos.report;

import java.util.LinkedHashMap;
import java.util.Map;

public class FlexColumnSplitService {
    private final Map<String, Integer> flexPropertiesSize = new LinkedHashMap<>();

    public Map<String, Integer> getFlexPropertiesSize() {
        return flexPropertiesSize;
    }
}
