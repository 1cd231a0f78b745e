// Stand-in for the platform's FlexProperty.
package kd.bos.entity.flex;

public class FlexProperty {
}
