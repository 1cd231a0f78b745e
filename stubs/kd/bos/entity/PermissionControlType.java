// Stand-in for the platform's PermissionControlType: how an entity's special data permission is controlled (not at all in the stand-in).
package kd.bos.entity;

public class PermissionControlType {
    public boolean isControlFunction() {
        return false;
    }

    public String getDimension() {
        return null;
    }

    public String getDataDimensionField() {
        return null;
    }
}
