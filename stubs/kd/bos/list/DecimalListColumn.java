// Stand-in for the platform's DecimalListColumn.
package kd.bos.list;

public class DecimalListColumn {
}
