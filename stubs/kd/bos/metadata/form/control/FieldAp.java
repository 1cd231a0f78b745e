// Stand-in for the platform's FieldAp: the control of a field; its field is bound from the entity metadata by field id.
package kd.bos.metadata.form.control;

import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;

public class FieldAp extends ControlAp<FieldAp> {
    private static final long serialVersionUID = 1L;
    private String fieldId;
    private transient Field<?> field;

    public String getFieldId() {
        return fieldId;
    }

    public Field<?> getField() {
        return field;
    }

    public void setField(Field<?> field) {
        this.field = field;
        this.fieldId = field == null ? null : field.getId();
    }

    private boolean quickAddNew = true;
    private boolean fireUpdEvt;
    private boolean f7MultipleSelect;
    private kd.bos.entity.Tips ctlTips;

    public void setQuickAddNew(boolean quickAddNew) {
        this.quickAddNew = quickAddNew;
    }

    public void setFireUpdEvt(boolean fireUpdEvt) {
        this.fireUpdEvt = fireUpdEvt;
    }

    public void setF7MultipleSelect(boolean f7MultipleSelect) {
        this.f7MultipleSelect = f7MultipleSelect;
    }

    public void setCtlTips(kd.bos.entity.Tips ctlTips) {
        this.ctlTips = ctlTips;
    }

    /** The control as the client metadata gives it: its settings and its field's. */
    public java.util.Map<String, Object> createControl() {
        java.util.Map<String, Object> map = new java.util.LinkedHashMap<>();
        map.put("id", getId());
        map.put("key", getKey());
        map.put("name", getName() == null ? null : getName().getLocaleValue());
        map.put("lock", getLock());
        map.put("visible", getVisible());
        map.put("quickAddNew", quickAddNew);
        map.put("fireUpdEvt", fireUpdEvt);
        map.put("f7MultipleSelect", f7MultipleSelect);
        if (ctlTips != null) {
            map.put("tips", ctlTips.createControl());
        }
        if (field != null) {
            java.util.Map<String, Object> f = new java.util.LinkedHashMap<>();
            f.put("type", field.getClass().getSimpleName());
            f.put("key", field.getKey());
            f.put("mustInput", field.isMustInput());
            if (field instanceof kd.bos.metadata.entity.businessfield.MulBasedataField) {
                f.put("baseEntityId", ((kd.bos.metadata.entity.businessfield.MulBasedataField) field).getBaseEntityId());
                f.put("displayProp", ((kd.bos.metadata.entity.businessfield.MulBasedataField) field).getDisplayProp());
            }
            map.put("field", f);
        }
        return map;
    }
}
