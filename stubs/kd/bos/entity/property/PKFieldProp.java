// Stand-in for the platform's PKFieldProp: a field that can be a primary key; its value is empty when blank, null or 0.
package kd.bos.entity.property;

import kd.bos.entity.validate.IValidatorHanlder;

public class PKFieldProp extends FieldProp implements IValidatorHanlder {
    public ValueComparator getValueComparator() {
        return value -> value == null || value.toString().trim().isEmpty() || (value instanceof Number && ((Number) value).longValue() == 0L);
    }
}
