// Stand-in for the platform's FlexEntityType.
package kd.bos.entity;

public class FlexEntityType {
}
