// Stand-in for the platform's ListCardViewAp: the card view of a mobile list design, holding its columns.
package kd.bos.metadata.list;

import kd.bos.metadata.form.ContainerAp;

public class ListCardViewAp extends ContainerAp<ListCardViewAp> {
    private static final long serialVersionUID = 1L;
}
