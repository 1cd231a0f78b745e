// Stand-in for the platform's ControlAp: the design metadata of a control: key, id, parent, caption, visibility, alignment, width.
package kd.bos.metadata.form;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class ControlAp<T> {
    private String key;
    private String id;
    private String parentId;
    private LocaleString name;
    private boolean hidden;
    private boolean invisible;
    private String visible = "init,new,edit,view,submit,audit";
    private int visibleValue = 63;
    private String textAlign = "default";
    private Map<String, String> width;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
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

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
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

    public boolean isHidden() {
        return hidden;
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

    /** The statuses the control shows in ("init", "new", ...). */
    public String getVisible() {
        return visible;
    }

    /** The statuses the control shows in, one bit a status (new 1, edit 2, view 4, submit 16, audit 32). */
    public int getVisibleValue() {
        return visibleValue;
    }

    public String getTextAlign() {
        return textAlign;
    }

    /** The width by client ("pc": "120px"), or null. */
    public Map<String, String> getWidth() {
        return width;
    }

    public void setWidth(Map<String, String> width) {
        this.width = width;
    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
