// Stand-in for the platform's MobileListShowParameter: opens the mobile list of a bill form's records.
package kd.bos.list;

public class MobileListShowParameter extends ListShowParameter {
}
