// Stand-in for the platform's FieldSort.
package kd.bos.list;

public class FieldSort {
}
