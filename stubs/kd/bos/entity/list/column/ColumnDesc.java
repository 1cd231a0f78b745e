// Stand-in for the platform's ColumnDesc.
package kd.bos.entity.list.column;

public class ColumnDesc {
}
