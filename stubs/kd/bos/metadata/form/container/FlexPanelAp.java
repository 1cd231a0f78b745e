// Stand-in for the platform's FlexPanelAp: a panel of a form's design and the controls in it.
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.control.FieldAp;

public class FlexPanelAp extends ControlAp<FlexPanelAp> {
    private static final long serialVersionUID = 1L;
    private final List<ControlAp<?>> items = new ArrayList<>();

    public List<ControlAp<?>> getItems() {
        return items;
    }

    /** The panel as the client metadata gives it, with its "items". */
    public Map<String, Object> createControl() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", getId());
        map.put("key", getKey());
        List<Map<String, Object>> list = new ArrayList<>();
        for (ControlAp<?> item : items) {
            if (item instanceof FieldAp) {
                list.add(((FieldAp) item).createControl());
            }
        }
        map.put("items", list);
        return map;
    }
}
