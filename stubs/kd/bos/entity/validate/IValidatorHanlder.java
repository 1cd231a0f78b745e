// Stand-in for the platform's IValidatorHanlder: a field that can tell an empty value.
package kd.bos.entity.validate;

public interface IValidatorHanlder {
    ValueComparator getValueComparator();

    /** Compares a value with the field's empty value: true when the value is empty. */
    interface ValueComparator {
        boolean compareValue(Object value);
    }
}
