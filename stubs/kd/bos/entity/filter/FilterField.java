// Stand-in for the platform's FilterField.
package kd.bos.entity.filter;

public class FilterField {
}
