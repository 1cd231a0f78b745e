// Stand-in for the platform's FilterContainerSearchClickArgs: the conditions a user searches a list by; "schemefilter" holds them as {FieldName: [field], Compare: [code], Value: [values]}.
package kd.bos.form.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

public class FilterContainerSearchClickArgs extends EventObject {
    private static final long serialVersionUID = 1L;
    private final Map<String, Object> filterValues;

    public FilterContainerSearchClickArgs(Object source, Map<String, Object> filterValues) {
        super(source);
        this.filterValues = filterValues;
    }

    public Map<String, Object> getFilterValues() {
        return filterValues;
    }

    /** The first value a condition on the field gives, or null. */
    @SuppressWarnings("unchecked")
    public Object getFilterValue(String fieldName) {
        List<Map<String, List<Object>>> conditions = (List<Map<String, List<Object>>>) filterValues.get("schemefilter");
        for (Map<String, List<Object>> condition : conditions == null ? List.<Map<String, List<Object>>>of() : conditions) {
            if (fieldName.equals(condition.get("FieldName").get(0)) && !condition.get("Value").isEmpty()) {
                return condition.get("Value").get(0);
            }
        }
        return null;
    }
}
