// Stand-in for the platform's ValueType: the kind of value a flow parameter holds.
package kd.bos.kflow.api.enums;

public enum ValueType {
    String, View
}
