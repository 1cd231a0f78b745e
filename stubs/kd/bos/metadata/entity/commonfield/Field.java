// Stand-in for the platform's Field: a field of an entity's design: must-input and its default value type (0 none, 1 plain, 2 designed).
package kd.bos.metadata.entity.commonfield;

import kd.bos.metadata.entity.EntityItem;

public class Field<T> extends EntityItem<T> {
    private static final long serialVersionUID = 1L;
    private boolean mustInput;
    private int defValueType = 1;

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public int getDefValueType() {
        return defValueType;
    }

    public void setDefValueType(int defValueType) {
        this.defValueType = defValueType;
    }

    private int mustInputType = 1;

    /** 0: must-input cannot be changed on the field. */
    public int getMustInputType() {
        return mustInputType;
    }

    public void setMustInputType(int mustInputType) {
        this.mustInputType = mustInputType;
    }
}
