// Stand-in for the platform's GridConfigRenderUtils: marks the fixed columns of a grid configuration, and restores the initial settings of the columns the init fields name.
package kd.bos.form.gridconfig;

import java.util.List;
import java.util.Map;

import kd.bos.entity.operate.GridConfigurationRow;

public class GridConfigRenderUtils {
    /** The columns the freeze list names ({"fieldKey"}) are frozen. */
    public static void setListColumnFixed(List<GridConfigurationRow> rows, List<Map<String, String>> freezeList) {
        for (Map<String, String> fixed : freezeList) {
            rows.stream().filter(r -> r.getFieldKey().equals(fixed.get("fieldKey"))).forEach(r -> r.setFreeze(true));
        }
    }

    /** The columns the init fields name ({"fieldKey", "hide", "width"}) take the settings they give. */
    public static void setInitField(List<GridConfigurationRow> rows, List<Map<String, String>> initFields) {
        for (Map<String, String> init : initFields) {
            for (GridConfigurationRow row : rows) {
                if (row.getFieldKey().equals(init.get("fieldKey"))) {
                    row.setHide(init.get("hide") == null ? row.isHide() : Boolean.parseBoolean(init.get("hide")));
                    row.setWidth(init.get("width") == null ? row.getWidth() : Integer.parseInt(init.get("width")));
                }
            }
        }
    }
}
