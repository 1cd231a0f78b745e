// Stand-in for the platform's StandardTreeListPlugin: the base of tree list plug-ins, with the tree of their list.
package kd.bos.list.plugin;

import kd.bos.list.ITreeListView;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.mvc.list.ListView;

public class StandardTreeListPlugin extends AbstractListPlugin {
    public ITreeListView getTreeListView() {
        return getView() instanceof ListView ? ((ListView) getView()).getTreeListView() : null;
    }

    /** Raised when the tree queries its nodes; a plug-in adds filters. */
    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
    }
}
