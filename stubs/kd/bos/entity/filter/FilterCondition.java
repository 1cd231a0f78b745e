// Stand-in for the platform's FilterCondition.
package kd.bos.entity.filter;

public class FilterCondition {
}
