// Stand-in for the platform's ListView: the list of a bill form's records. Its plug-ins are the list form's and the bill form's "listPlugins"; its rows are the records that meet the plug-ins' filters.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;

import kd.bos.base.IBasedataController;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.plugin.Plugin;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.IListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class ListView extends FormView implements IListView {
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
        List<QFilter> filters = listFilters(e);
        filters.addAll(coreFilters());
        listRows.clear();
        for (DynamicObject row : ORM.select(getEntityId(), filters.toArray(new QFilter[0]))) {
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

    private TreeListView treeListView;

    @Override
    public void init(kd.bos.form.FormShowParameter parameter, FormConfig config, kd.bos.form.IFormView parentView) {
        super.init(parameter, config, parentView);
        if (config != null && config.getModelType().contains("TreeList")) {
            treeListView = new TreeListView(this);
        }
    }

    /** Opens the list; a tree list then queries its tree. */
    @Override
    public void open() {
        super.open();
        if (treeListView != null) {
            treeListView.refreshTreeView();
        }
    }

    /** The tree of a tree list (its list form's model is a tree list model), else null. */
    public TreeListView getTreeListView() {
        return treeListView;
    }

    /** The filters of a query: the plug-ins', the list control's query filter, and enable = "1" unless it shows disabled data. */
    protected List<QFilter> listFilters(SetFilterEvent e) {
        List<QFilter> filters = new ArrayList<>(e.getCustomQFilters());
        kd.bos.list.BillList list = getControl("billlistap");
        if (list.getQueryFilterParameter() != null) {
            filters.addAll(list.getQueryFilterParameter().getQFilters());
        }
        if (!list.isShowDisabledData() && EntityMetadataCache.getDataEntityType(getBillFormId()).getProperty("enable") instanceof kd.bos.entity.property.BillStatusProp) {
            filters.add(new QFilter("enable", "=", "1"));
        }
        return filters;
    }

    /** The core filters of the base data controllers that the bill form's metadata names ("basedataControllers"). */
    protected List<QFilter> coreFilters() {
        BaseDataCustomControllerEvent e = new BaseDataCustomControllerEvent(this, (ListShowParameter) formShowParameter, null);
        JSONArray names = billConfig().getMeta().getJSONArray("basedataControllers");
        for (Object name : names == null ? new JSONArray() : names) {
            try {
                ((IBasedataController) Class.forName(name.toString()).getDeclaredConstructor().newInstance()).buildBaseDataCoreFilter(e);
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
        }
        return e.getQfilters();
    }
}
