// Stand-in for the platform's GroupProp.
package kd.bos.entity.property;

public class GroupProp {
}
