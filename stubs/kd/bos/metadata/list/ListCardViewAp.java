// Stand-in for the platform's ListCardViewAp.
package kd.bos.metadata.list;

public class ListCardViewAp {
}
