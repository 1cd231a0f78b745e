// Stand-in for the platform's BillTypeControlInfo: how a layout shows one field: key, entity, name, field type, must-input, and the statuses it is locked or visible in.
package kd.bos.entity;

import java.util.HashSet;
import java.util.Set;

public class BillTypeControlInfo {
    private String fieldKey;
    private String fieldId;
    private String entityFieldKey;
    private String fieldName;
    private String fieldType;
    private boolean mustInput;
    private final Set<String> locks = new HashSet<>();
    private final Set<String> visibles = new HashSet<>();

    public BillTypeControlInfo(String fieldKey, String entityFieldKey, String fieldName, String fieldType, boolean mustInput) {
        this.fieldKey = fieldKey;
        this.fieldId = fieldKey;
        this.entityFieldKey = entityFieldKey;
        this.fieldName = fieldName;
        this.fieldType = fieldType;
        this.mustInput = mustInput;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public String getFieldId() {
        return fieldId;
    }

    public String getEntityFieldKey() {
        return entityFieldKey;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public Set<String> getLocks() {
        return locks;
    }

    public Set<String> getVisibles() {
        return visibles;
    }

    public boolean isLock(String status) {
        return locks.contains(status);
    }

    public boolean isVisible(String status) {
        return visibles.contains(status);
    }

    private int defValueType = 1;
    private int mustInputType = 1;

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    /** 0: the field takes no default value; 2: a designed one. */
    public int getDefValueType() {
        return defValueType;
    }

    public void setDefValueType(int defValueType) {
        this.defValueType = defValueType;
    }

    /** 0: must-input cannot be changed. */
    public int getMustInputType() {
        return mustInputType;
    }

    public void setMustInputType(int mustInputType) {
        this.mustInputType = mustInputType;
    }
}
