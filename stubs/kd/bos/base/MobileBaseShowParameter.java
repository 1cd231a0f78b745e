// Stand-in for the platform's MobileBaseShowParameter: opens a base data record on mobile.
package kd.bos.base;

public class MobileBaseShowParameter extends BaseShowParameter {
}
