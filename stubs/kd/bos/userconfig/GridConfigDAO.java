// Stand-in for the platform's GridConfigDAO: each user's grid configurations, in memory, by form and grid.
package kd.bos.userconfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.entity.operate.GridConfigurationRow;

public class GridConfigDAO {
    private static final Map<String, List<GridConfigurationRow>> CONFIGS = new HashMap<>();

    private static String key(String formId, String gridKey) {
        return RequestContext.get().getUserId() + "|" + formId + "|" + gridKey;
    }

    public List<GridConfigurationRow> getGridConfig(String formId, String gridKey) {
        return CONFIGS.get(key(formId, gridKey));
    }

    public void saveGridConfig(String formId, String gridKey, List<GridConfigurationRow> rows) {
        CONFIGS.put(key(formId, gridKey), rows);
    }
}
