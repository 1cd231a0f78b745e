// Stand-in for the platform's EntryFieldAp: the column control of an entry field; a flex field's metadata may say that it splits into columns ("needSplit") and does so at first ("defaultSplit").
package kd.bos.metadata.form.control;

public class EntryFieldAp extends FieldAp {
    private static final long serialVersionUID = 1L;
    private boolean needSplit;
    private boolean defaultSplit;

    public boolean isNeedSplit() {
        return needSplit;
    }

    public void setNeedSplit(boolean needSplit) {
        this.needSplit = needSplit;
    }

    public boolean isDefaultSplit() {
        return defaultSplit;
    }

    public void setDefaultSplit(boolean defaultSplit) {
        this.defaultSplit = defaultSplit;
    }
}
