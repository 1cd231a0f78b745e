// Stand-in for the platform's GridConfigurationRow.
package kd.bos.entity.operate;

public class GridConfigurationRow {
}
