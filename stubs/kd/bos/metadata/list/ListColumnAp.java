// Stand-in for the platform's ListColumnAp.
package kd.bos.metadata.list;

public class ListColumnAp {
}
