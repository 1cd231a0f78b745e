// Stand-in for the platform's MobileBaseShowParameter.
package kd.bos.base;

public class MobileBaseShowParameter {
}
