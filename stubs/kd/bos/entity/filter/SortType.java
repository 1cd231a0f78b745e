// Stand-in for the platform's SortType.
package kd.bos.entity.filter;

public class SortType {
}
