// Stand-in for the platform's ValueType.
package kd.bos.kflow.api.enums;

public class ValueType {
}
