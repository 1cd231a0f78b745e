// Stand-in for the platform's SortType: the order of a sort.
package kd.bos.entity.filter;

public enum SortType {
    ASC, DESC
}
