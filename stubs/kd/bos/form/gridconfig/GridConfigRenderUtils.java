// Stand-in for the platform's GridConfigRenderUtils: marks the fixed and initial columns of a grid configuration (the stand-in's grids have none).
package kd.bos.form.gridconfig;

import java.util.List;
import java.util.Map;

import kd.bos.entity.operate.GridConfigurationRow;

public class GridConfigRenderUtils {
    public static void setListColumnFixed(List<GridConfigurationRow> rows, List<Map<String, String>> freezeList) {
    }

    public static void setInitField(List<GridConfigurationRow> rows, List<Map<String, String>> initFields) {
    }
}
