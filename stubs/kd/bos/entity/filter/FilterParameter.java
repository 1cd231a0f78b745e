// Stand-in for the platform's FilterParameter.
package kd.bos.entity.filter;

public class FilterParameter {
}
