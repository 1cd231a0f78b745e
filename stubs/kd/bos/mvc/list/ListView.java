// Stand-in for the platform's ListView: the list of a bill form's records. Its plug-ins are the list form's and the bill form's "listPlugins"; its rows are the records that meet the plug-ins' filters.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.plugin.Plugin;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.IListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class ListView extends AbstractListView {
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private final ListSelectedRowCollection listRows = new ListSelectedRowCollection();

    public String getBillFormId() {
        return ((ListShowParameter) formShowParameter).getBillFormId();
    }

    protected FormConfig billConfig() {
        return FormMetadataCache.getFormConfig(getBillFormId());
    }

    @Override
    protected List<Plugin> plugins() {
        List<Plugin> plugins = new ArrayList<>(super.plugins());
        plugins.addAll(billConfig().getListPlugins());
        return plugins;
    }

    @Override
    protected MainEntityType entityType() {
        return config == null ? new MainEntityType(getFormId()) : super.entityType();
    }

    @Override
    protected String controlType(String key) {
        String type = billConfig().getControlType(key, true);
        if (type == null && "billlistap".equalsIgnoreCase(key)) {
            return "BillList";
        }
        return type != null ? type : super.controlType(key);
    }

    @Override
    protected Map<String, Object> operationMeta(String key) {
        Map<String, Object> meta = billConfig().getOperation(key);
        return meta != null ? meta : super.operationMeta(key);
    }

    @Override
    public String getEntityId() {
        return EntityMetadataCache.getDataEntityType(getBillFormId()).getName();
    }

    @Override
    protected void loadData() {
        super.loadData();
        refresh();
    }

    /** Queries the rows again: the plug-ins' filters are applied to the bill form's records. */
    public void refresh() {
        record("refresh");
        SetFilterEvent e = new SetFilterEvent(this);
        pluginProxy.fire(IListPlugin.class, p -> p.setFilter(e));
        listRows.clear();
        for (DynamicObject row : ORM.select(getEntityId(), e.getCustomQFilters().toArray(new QFilter[0]))) {
            ListSelectedRow r = new ListSelectedRow(row.getPkValue());
            if (row.containsProperty("number")) {
                r.setNumber(row.getString("number"));
            }
            if (row.containsProperty("name")) {
                r.setName(row.getString("name"));
            }
            listRows.add(r);
        }
    }

    public ListSelectedRowCollection getListRows() {
        return listRows;
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    /** Hands the selected rows back to the page that opened the lookup, and closes. */
    public void returnLookupData() {
        returnDataToParent(selectedRows);
        close();
    }

    @Override
    protected kd.bos.form.plugin.FormViewPluginProxy createPluginProxy() {
        return new kd.bos.list.plugin.ListViewPluginProxy();
    }

    @Override
    protected kd.bos.mvc.form.IFormController createController() {
        return new ListController(this);
    }

    /** The list hands its operations the bill form, the selected rows and the focused row (the one row selected). */
    @Override
    protected void prepareOperation(kd.bos.form.operate.AbstractOperate op) {
        setViewBillFormId(op, getBillFormId());
        if (op instanceof kd.bos.form.operate.DefaultDynamicFormOperate) {
            kd.bos.form.operate.DefaultDynamicFormOperate dop = (kd.bos.form.operate.DefaultDynamicFormOperate) op;
            ListSelectedRowCollection rows = new ListSelectedRowCollection();
            rows.addAll(selectedRows);
            dop.setListSelectedData(rows);
            dop.setListFocusRow(rows.size() == 1 ? rows.get(0) : null);
        }
    }

    /** The main orgs of the selected rows. */
    public java.util.List<Long> getSelectedMainOrgIds() {
        java.util.List<Long> orgIds = new ArrayList<>();
        for (ListSelectedRow row : selectedRows) {
            if (row.getMainOrgId() != null && !orgIds.contains(row.getMainOrgId())) {
                orgIds.add(row.getMainOrgId());
            }
        }
        return orgIds;
    }

    /** Queries the rows again and keeps the selected rows that are still there. */
    public void refreshWithSelected() {
        refresh();
        java.util.List<Object> pks = java.util.Arrays.asList(listRows.getPrimaryKeyValues());
        selectedRows.removeIf(r -> !pks.contains(r.getPrimaryKeyValue()));
    }

    public void clearSelection() {
        selectedRows.clear();
    }

    public kd.bos.list.ITreeListView getTreeListView() {
        return null;
    }
}
