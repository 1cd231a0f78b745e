// Stand-in for the platform's GridConfigRenderUtils.
package kd.bos.form.gridconfig;

public class GridConfigRenderUtils {
}
