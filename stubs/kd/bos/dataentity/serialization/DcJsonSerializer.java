// Stand-in for the platform's DcJsonSerializer.
package kd.bos.dataentity.serialization;

public class DcJsonSerializer {
}
