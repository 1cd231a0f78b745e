// Stand-in for the platform's MobileListShowParameter.
package kd.bos.list;

public class MobileListShowParameter {
}
