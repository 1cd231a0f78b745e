// Stand-in for the platform's MasterBasedataProp: the master id of a base data record, a reference to its master base data.
package kd.bos.entity.property;

public class MasterBasedataProp extends BasedataProp {
}
