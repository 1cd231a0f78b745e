// Stand-in for the platform's MulBasedataProp.
package kd.bos.entity.property;

public class MulBasedataProp {
}
