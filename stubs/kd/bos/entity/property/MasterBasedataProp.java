// Stand-in for the platform's MasterBasedataProp.
package kd.bos.entity.property;

public class MasterBasedataProp {
}
