// Stand-in for the platform's ListFilterParameter.
package kd.bos.list;

public class ListFilterParameter {
}
