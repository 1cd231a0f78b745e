// Stand-in for the platform's JoinType: how two data sets are joined.
package kd.bos.algo;

public enum JoinType {
    INNER
}
