// Stand-in for the platform's IQuery.
package kd.bos.entity.list;

public interface IQuery {
}
