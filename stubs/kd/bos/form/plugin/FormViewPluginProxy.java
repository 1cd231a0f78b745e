// Stand-in for the platform's FormViewPluginProxy: the plug-ins of a view, called in their metadata order.
package kd.bos.form.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class FormViewPluginProxy {
    private final List<IFormPlugin> plugins = new ArrayList<>();

    public List<IFormPlugin> getPlugIns() {
        return plugins;
    }

    public void registerPlugin(IFormPlugin plugin) {
        plugins.add(plugin);
    }

    /** Raises one event on every plug-in of the given type. */
    public <P> void fire(Class<P> type, Consumer<P> event) {
        for (IFormPlugin p : new ArrayList<>(plugins)) {
            if (type.isInstance(p)) {
                event.accept(type.cast(p));
            }
        }
    }
}
