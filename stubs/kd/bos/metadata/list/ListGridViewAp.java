// Stand-in for the platform's ListGridViewAp.
package kd.bos.metadata.list;

public class ListGridViewAp {
}
