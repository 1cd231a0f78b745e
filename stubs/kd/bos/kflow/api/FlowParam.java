// Stand-in for the platform's FlowParam: a parameter of a flow: its name, kind, the entity it is about and its value.
package kd.bos.kflow.api;

import kd.bos.kflow.api.enums.ValueType;

public class FlowParam {
    private final String name;
    private final ValueType valueType;
    private final Object value;
    private String entityTypeName;

    public FlowParam(String name, ValueType valueType, Object value) {
        this.name = name;
        this.valueType = valueType;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public ValueType getValueType() {
        return valueType;
    }

    public Object getValue() {
        return value;
    }

    public String getEntityTypeName() {
        return entityTypeName;
    }

    public void setEntityTypeName(String entityTypeName) {
        this.entityTypeName = entityTypeName;
    }
}
