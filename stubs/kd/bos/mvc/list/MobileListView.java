// Stand-in for the platform's MobileListView: the list of a bill form's records on mobile; a user may type in its search box.
package kd.bos.mvc.list;

import kd.bos.form.control.events.MobileSearchTextChangeEvent;
import kd.bos.form.control.events.MobileSearchTextChangeListener;

public class MobileListView extends ListView {
    /** A user types in the search box: the plug-ins hear the text, and the list binds its data again. */
    public void searchTextChange(String text) {
        request(() -> {
            MobileSearchTextChangeEvent e = new MobileSearchTextChangeEvent(this, text);
            pluginProxy.fire(MobileSearchTextChangeListener.class, p -> p.mobileSearchTextChange(e));
            bindData();
        });
    }
}
