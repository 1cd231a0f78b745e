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
}
