// Stand-in for the platform's ParentBasedataProp.
package kd.bos.entity.property;

public class ParentBasedataProp {
}
