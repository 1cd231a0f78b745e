// Stand-in for the platform's ComboItem: an item a drop-down control shows.
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;

public class ComboItem {
    private String imageKey;
    private LocaleString caption;
    private String value;
    private boolean itemVisible = true;

    public ComboItem(String imageKey, LocaleString caption, String value, boolean itemVisible) {
        this.imageKey = imageKey;
        this.caption = caption;
        this.value = value;
        this.itemVisible = itemVisible;
    }

    public LocaleString getCaption() {
        return caption;
    }

    public String getValue() {
        return value;
    }

    public boolean isItemVisible() {
        return itemVisible;
    }

    public ComboItem(LocaleString caption, Object value) {
        this.caption = caption;
        this.value = value == null ? null : value.toString();
    }

    public ComboItem(LocaleString caption, String value) {
        this(null, caption, value, true);
    }
}
