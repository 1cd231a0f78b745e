// Stand-in for the platform's MuliLangTextProp: a text per language, held as a LocaleString.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;

public class MuliLangTextProp extends TextProp {
    @Override
    public Object getDefaultValue() {
        return new LocaleString();
    }

    @Override
    public Object convert(Object value) {
        if (value == null || value instanceof ILocaleString) {
            return value;
        }
        return new LocaleString(value.toString());
    }

    private boolean gl;
    private int maxLenth;

    /** Whether the field is general-language (kept in a column of the entity's own table as well). */
    public boolean isGL() {
        return gl;
    }

    public void setGL(boolean gl) {
        this.gl = gl;
    }

    public int getMaxLenth() {
        return maxLenth;
    }

    public void setMaxLenth(int maxLenth) {
        this.maxLenth = maxLenth;
    }
}
