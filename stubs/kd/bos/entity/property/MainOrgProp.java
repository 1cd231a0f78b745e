// Stand-in for the platform's MainOrgProp: the main org of a record.
package kd.bos.entity.property;

public class MainOrgProp extends BasedataProp {
}
