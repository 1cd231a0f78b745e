// Stand-in for the platform's ComboProp: a drop-down field; values are kept as strings.
package kd.bos.entity.property;

public class ComboProp extends FieldProp {
    @Override
    public Object convert(Object value) {
        return value == null ? null : value.toString();
    }

    private String defValue;

    /** The default value the form metadata gives the field ("defValue"). */
    public void setDefValue(String defValue) {
        this.defValue = defValue;
    }

    @Override
    public Object getDefaultValue() {
        return defValue;
    }

    private java.util.List<kd.bos.entity.ValueMapItem> comboItems = new java.util.ArrayList<>();

    public java.util.List<kd.bos.entity.ValueMapItem> getComboItems() {
        return comboItems;
    }

    /** The items; from the form metadata they come as maps {value, name, itemVisible}. */
    public void setComboItems(java.util.List<kd.bos.entity.ValueMapItem> items) {
        comboItems = new java.util.ArrayList<>();
        for (Object o : items) {
            if (o instanceof java.util.Map) {
                java.util.Map<?, ?> m = (java.util.Map<?, ?>) o;
                kd.bos.entity.ValueMapItem item = new kd.bos.entity.ValueMapItem((String) m.get("imageKey"), String.valueOf(m.get("value")),
                        new kd.bos.dataentity.entity.LocaleString(String.valueOf(m.get("name"))));
                item.setItemVisible(!Boolean.FALSE.equals(m.get("itemVisible")));
                comboItems.add(item);
            } else {
                comboItems.add((kd.bos.entity.ValueMapItem) o);
            }
        }
    }
}
