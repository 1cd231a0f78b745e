// Stand-in for the platform's IListView: the view of a list.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {
    String getBillFormId();

    ListSelectedRowCollection getSelectedRows();

    void returnLookupData();

    void refresh();

    java.util.List<Long> getSelectedMainOrgIds();

    void refreshWithSelected();

    void clearSelection();

    ITreeListView getTreeListView();

    kd.bos.entity.datamodel.IListModel getListModel();
}
