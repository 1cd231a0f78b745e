// Stand-in for the platform's EntryFieldAp: the design metadata of a column of an entry grid.
package kd.bos.metadata.form.control;

public class EntryFieldAp extends FieldAp {
    public boolean isNeedSplit() {
        return false;
    }

    public boolean isDefaultSplit() {
        return false;
    }
}
