// Stand-in for the platform's LoadCustomControlMetasArgs: raised while a form opens; plug-ins add control metadata to it.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

public class LoadCustomControlMetasArgs extends EventObject {
    private static final long serialVersionUID = 1L;
    private final List<Map<String, Object>> items = new ArrayList<>();
    private final List<Map<String, Object>> invisibleInstructions = new ArrayList<>();

    public LoadCustomControlMetasArgs(Object source) {
        super(source);
    }

    public List<Map<String, Object>> getItems() {
        return items;
    }

    public List<Map<String, Object>> getInvisibleInstructions() {
        return invisibleInstructions;
    }
}
