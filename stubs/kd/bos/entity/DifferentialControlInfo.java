// Stand-in for the platform's DifferentialControlInfo: how a layout scheme differs from the layout for one field.
package kd.bos.entity;

import java.util.HashMap;
import java.util.Map;

public class DifferentialControlInfo {
    private String fieldKey;
    private String fieldId;
    private String entityFieldKey;
    private Boolean mustInput;
    private String defaultValue;
    private final Map<String, Boolean> visibles = new HashMap<>();
    private final Map<String, Boolean> locks = new HashMap<>();

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getEntityFieldKey() {
        return entityFieldKey;
    }

    public void setEntityFieldKey(String entityFieldKey) {
        this.entityFieldKey = entityFieldKey;
    }

    /** Whether the field must be input, or null when the difference does not say. */
    public Boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void addVisible(String status, boolean visible) {
        visibles.put(status, visible);
    }

    public boolean isVisible(String status) {
        return visibles.getOrDefault(status, false);
    }

    public void addLock(String status, boolean lock) {
        locks.put(status, lock);
    }

    public boolean isLock(String status) {
        return locks.getOrDefault(status, false);
    }

    public Map<String, Boolean> getLock() {
        return locks;
    }

    public Map<String, Boolean> getVisible() {
        return visibles;
    }
}
