// Stand-in for the platform's ListGridViewAp: the grid of a list design, holding its columns.
package kd.bos.metadata.list;

import kd.bos.metadata.form.ContainerAp;

public class ListGridViewAp extends ContainerAp<ListGridViewAp> {
    private static final long serialVersionUID = 1L;
}
