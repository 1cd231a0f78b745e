// Stand-in for the platform's DcxmlSerializer.
package kd.bos.dataentity.serialization;

public class DcxmlSerializer {
}
