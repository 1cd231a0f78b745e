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
}
