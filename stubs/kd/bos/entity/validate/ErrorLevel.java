// Stand-in for the platform's ErrorLevel: how serious a validation message is.
package kd.bos.entity.validate;

public enum ErrorLevel {
    Error, Warning
}
