// Stand-in for the platform's EntryFieldAp: the column control of an entry field (flex fields, which split into columns, are not in the stand-in).
package kd.bos.metadata.form.control;

public class EntryFieldAp extends FieldAp {
    private static final long serialVersionUID = 1L;

    public boolean isNeedSplit() {
        return false;
    }

    public boolean isDefaultSplit() {
        return false;
    }
}
