// Stand-in for the platform's Tab: a tab container; selecting a page (a user's click, selectTab) tells its listeners.
package kd.bos.form.container;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Control {
    public void addTabSelectListener(TabSelectListener listener) {
        listeners.add(listener);
    }

    /** A user selects the tab page with the given key. */
    public void selectTab(String tabPageKey) {
        fire(TabSelectListener.class, l -> l.tabSelected(new TabSelectEvent(this, tabPageKey)));
    }

    public void activeTab(String tabKey) {
        record("activeTab", tabKey);
    }
}
