// Stand-in for the platform's MobileListShowParameter: opens a list on mobile.
package kd.bos.list;

public class MobileListShowParameter extends ListShowParameter {
}
