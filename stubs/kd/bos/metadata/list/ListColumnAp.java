// Stand-in for the platform's ListColumnAp: a column of a list design, showing one list field.
package kd.bos.metadata.list;

import kd.bos.metadata.form.ControlAp;

public class ListColumnAp extends ControlAp<ListColumnAp> {
    private static final long serialVersionUID = 1L;
    private String listFieldId;

    public String getListFieldId() {
        return listFieldId;
    }

    public void setListFieldId(String listFieldId) {
        this.listFieldId = listFieldId;
    }
}
