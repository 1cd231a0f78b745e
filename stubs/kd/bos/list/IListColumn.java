// Stand-in for the platform's IListColumn.
package kd.bos.list;

public interface IListColumn {
}
