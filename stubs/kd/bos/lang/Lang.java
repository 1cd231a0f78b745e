// Stand-in for the platform's Lang: the languages; the current one is zh_CN.
package kd.bos.lang;

import java.util.Locale;

public enum Lang {
    zh_CN(Locale.SIMPLIFIED_CHINESE), zh_TW(Locale.TRADITIONAL_CHINESE), en_US(Locale.US);

    private final Locale locale;

    Lang(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * Always zh_CN in this stub; the platform returns the current context's language.
     */
    public static Lang get() {
        return zh_CN;
    }
}
