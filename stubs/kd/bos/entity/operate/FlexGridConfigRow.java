// Stand-in for the platform's FlexGridConfigRow.
package kd.bos.entity.operate;

public class FlexGridConfigRow {
}
