// Stand-in for the platform's LayoutControlInfo: whether layouts are chosen by bill type (off in the stand-in).
package kd.bos.entity;

public class LayoutControlInfo {
    public static boolean isBillTypeLayout() {
        return false;
    }
}
