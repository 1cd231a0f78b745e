// Stand-in for the platform's ILocaleString: a text per language.
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleString extends Map<String, String> {
    String getLocaleValue();

    String getItem(String lang);

    void setItem(String lang, String value);
}
