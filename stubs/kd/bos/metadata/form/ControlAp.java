// Stand-in for the platform's ControlAp: a control of a form's design: id, key, name, its lock and visibility (comma-separated statuses), parent and index.
package kd.bos.metadata.form;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

public class ControlAp<T> implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String key;
    private LocaleString name;
    private String lock = "";
    private String visible = "";
    private String parentId;
    private int index;
    private boolean invisible;
    private boolean hidden;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public String getLock() {
        return lock;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }

    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public boolean isHidden() {
        return hidden;
    }

    private String textAlign = "default";
    private java.util.Map<String, String> width;

    /** The statuses of visible, one bit a status: new 1, edit 2, view 4, submit 16, audit 32. */
    public int getVisibleValue() {
        int value = 0;
        String[] statuses = {"new", "edit", "view", "", "submit", "audit"};
        for (String status : visible.split(",")) {
            int bit = java.util.Arrays.asList(statuses).indexOf(status.trim());
            value |= bit > 0 || "new".equals(status.trim()) ? 1 << bit : 0;
        }
        return value;
    }

    public String getTextAlign() {
        return textAlign;
    }

    /** The width by client ("pc": "120px"), or null. */
    public java.util.Map<String, String> getWidth() {
        return width;
    }
}
