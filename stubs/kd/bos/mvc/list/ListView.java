// Stand-in for the platform's ListView: the list of a bill form's records. Its plug-ins are the list form's and the bill form's "listPlugins"; its rows are the records that meet the plug-ins' filters.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.filter.events.CloseQueryByOrEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;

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

public class ListView extends AbstractListView {
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private final ListSelectedRowCollection listRows = new ListSelectedRowCollection();
    private QFilter searchFilter;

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
        if (treeListView != null) {
            treeListView.initializeTree();
        }
        initListControls();
        refresh();
    }

    /** Queries the rows again: the plug-ins' filters are applied to the bill form's records. */
    public void refresh() {
        request(() -> {
            record("refresh");
            SetFilterEvent e = new SetFilterEvent(this);
            pluginProxy.fire(IListPlugin.class, p -> p.setFilter(e));
            List<QFilter> filters = listFilters(e);
            filters.addAll(coreFilters());
            filters.addAll(((ListShowParameter) formShowParameter).getListFilterParameter().getQFilters());
            if ("true".equals(pageCache.get("isQueryUserFavorite"))) {
                filters.add(favoritesFilter());
            }
            if (searchFilter != null) {
                filters.add(searchFilter);
            }
            BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(this);
            pluginProxy.fire(IListPlugin.class, p -> p.beforeCreateListDataProvider(args));
            ListDataProvider provider = args.getListDataProvider() == null ? new ListDataProvider() : args.getListDataProvider();
            provider.setEntityType(EntityMetadataCache.getDataEntityType(getBillFormId()));
            provider.setQFilters(filters);
            DynamicObjectCollection data = provider.getData(0, Integer.MAX_VALUE);
            record("showListData", data, provider.getRealCount());
            listRows.clear();
            for (DynamicObject row : data) {
                ListSelectedRow r = new ListSelectedRow(row.getPkValue());
                if (row.containsProperty("number")) {
                    r.setNumber(row.getString("number"));
                }
                if (row.containsProperty("name")) {
                    r.setName(row.getString("name"));
                }
                listRows.add(r);
            }
            packageRows(data);
            kd.bos.form.control.Control billList = getControl("billlistap");
            billList.fire(kd.bos.form.events.AfterBindDataListener.class, l -> l.afterBindData(new kd.bos.form.events.AfterBindDataEvent(billList)));
        });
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

    /** A list does not run an operation that needs selected rows while none is selected: the user gets a tip. */
    @Override
    protected kd.bos.entity.operate.result.OperationResult refuseOperation(kd.bos.form.operate.AbstractOperate op) {
        if (op instanceof kd.bos.form.operate.DefaultDynamicFormOperate dop && dop.needSelectData() && selectedRows.isEmpty()) {
            return dop.refuseWithoutSelection();
        }
        return null;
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
        if (treeListView != null) {
            filters.addAll(treeListView.nodeFilters());
        }
        if (list.getFilter() != null) {
            filters.add(list.getFilter());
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

    /** A user searches the list by conditions {FieldName: [field], Compare: [code], Value: [values]}; the stand-in knows the code 67 (equals). */
    public void search(List<Map<String, List<Object>>> schemeFilter) {
        request(() -> {
            Map<String, Object> values = new HashMap<>();
            values.put("schemefilter", schemeFilter);
            FilterContainerSearchClickArgs args = new FilterContainerSearchClickArgs(this, values);
            pluginProxy.fire(IListPlugin.class, p -> p.filterContainerSearchClick(args));
            CloseQueryByOrEvent byOr = new CloseQueryByOrEvent(this);
            pluginProxy.fire(IListPlugin.class, p -> p.closeQueryByOr(byOr));
            QFilter filter = null;
            for (Map<String, List<Object>> condition : schemeFilter) {
                Object compare = condition.get("Compare").get(0);
                if (!"67".equals(compare)) {
                    throw new UnsupportedOperationException("The stand-in list searches by the compare code 67 (equals) only, not " + compare);
                }
                QFilter f = new QFilter((String) condition.get("FieldName").get(0), "in", condition.get("Value"));
                filter = filter == null ? f : byOr.isQueryByOr() ? filter.or(f) : filter.and(f);
            }
            searchFilter = filter;
            refresh();
            pluginProxy.fire(IListPlugin.class, p -> p.filterContainerAfterSearchClick(args));
        });
    }

    /** The listeners of a row click: the list control's and the list plug-ins, each once. */
    private List<ListRowClickListener> rowClickListeners() {
        Set<ListRowClickListener> all = Collections.newSetFromMap(new IdentityHashMap<>());
        getControl("billlistap").fire(ListRowClickListener.class, all::add);
        for (IFormPlugin p : pluginProxy.getPlugIns()) {
            if (p instanceof IListPlugin) {
                all.add((IListPlugin) p);
            }
        }
        return new ArrayList<>(all);
    }

    /** A user double-clicks a row of the list: it gets the focus, and unless a listener cancels, the record opens in its bill form. */
    public void doubleClickRow(int index) {
        request(() -> {
            ListSelectedRow row = listRows.get(index);
            selectedRows.clear();
            selectedRows.add(row);
            ListRowClickEvent e = new ListRowClickEvent(getControl("billlistap"), row, selectedRows);
            for (ListRowClickListener l : rowClickListeners()) {
                l.listRowDoubleClick(e);
            }
            if (!e.isCancel()) {
                showBill(row.getPrimaryKeyValue());
            }
        });
    }

    /** The list control binds its data again: the rows are queried again and the plug-ins hear afterBindData. */
    public void bindData() {
        request(() -> {
            refresh();
            EventObject e = new EventObject(this);
            pluginProxy.fire(IFormPlugin.class, p -> p.afterBindData(e));
        });
    }

    /** The list plug-ins hear the items of the list's toolbar (toolbarap) without registering. */
    @Override
    public void itemClick(String toolbarKey, String itemKey) {
        request(() -> {
            if ("toolbarap".equalsIgnoreCase(toolbarKey)) {
                Control toolbar = getControl(toolbarKey);
                Set<ItemClickListener> registered = Collections.newSetFromMap(new IdentityHashMap<>());
                toolbar.fire(ItemClickListener.class, registered::add);
                for (IFormPlugin p : pluginProxy.getPlugIns()) {
                    if (p instanceof IListPlugin && p instanceof ItemClickListener && !registered.contains(p)) {
                        toolbar.addItemClickListener((ItemClickListener) p);
                    }
                }
            }
            super.itemClick(toolbarKey, itemKey);
        });
    }

    /** The list's filter panel and columns are set up (one column a field of the bill, decimals summed); the plug-ins may change them. */
    private void initListControls() {
        kd.bos.form.events.FilterContainerInitArgs init = new kd.bos.form.events.FilterContainerInitArgs(this);
        pluginProxy.fire(IListPlugin.class, p -> p.filterContainerInit(init));
        List<kd.bos.list.IListColumn> columns = new ArrayList<>();
        MainEntityType type = EntityMetadataCache.getDataEntityType(getBillFormId());
        for (kd.bos.dataentity.metadata.IDataEntityProperty p : type.getFields().values()) {
            if (p != type.getPrimaryKey()) {
                kd.bos.list.ListColumn c = p instanceof kd.bos.entity.property.DecimalProp ? new kd.bos.list.DecimalListColumn() : new kd.bos.list.ListColumn();
                c.setListFieldKey(p.getName());
                columns.add(c);
            }
        }
        kd.bos.form.events.BeforeCreateListColumnsArgs args = new kd.bos.form.events.BeforeCreateListColumnsArgs(this, columns);
        pluginProxy.fire(IListPlugin.class, p -> p.beforeCreateListColumns(args));
        record("createListColumns", columns);
        listColumns = columns;
    }

    private List<kd.bos.list.IListColumn> listColumns = new ArrayList<>();

    /** The cells of the rows are packed for the client (the plug-ins may change the text shown); what is shown is recorded as "listCells", one map of column to text a row. */
    private void packageRows(DynamicObjectCollection data) {
        List<Map<String, Object>> cells = new ArrayList<>();
        for (DynamicObject row : data) {
            Map<String, Object> shown = new java.util.LinkedHashMap<>();
            for (kd.bos.list.IListColumn c : listColumns) {
                String key = c.getListFieldKey();
                kd.bos.entity.datamodel.events.PackageDataEvent e = new kd.bos.entity.datamodel.events.PackageDataEvent(
                        new kd.bos.entity.list.column.ColumnDesc(key), row, row.containsProperty(key) ? row.get(key) : null);
                pluginProxy.fire(IListPlugin.class, p -> p.packageData(e));
                shown.put(key, e.getFormatValue());
            }
            cells.add(shown);
        }
        record("listCells", cells);
    }

    /** A user opens the lookup of a field of the filter panel: the lookup list of the field's base data opens with the plug-ins' filters. */
    public void filterContainerBeforeF7Select(String fieldName) {
        request(() -> {
            kd.bos.form.field.events.BeforeFilterF7SelectEvent e = new kd.bos.form.field.events.BeforeFilterF7SelectEvent(this, fieldName);
            pluginProxy.fire(IListPlugin.class, p -> p.filterContainerBeforeF7Select(e));
            ListShowParameter lookup = new ListShowParameter();
            lookup.setBillFormId(((kd.bos.entity.property.BasedataProp) EntityMetadataCache.getDataEntityType(getBillFormId()).findProperty(fieldName)).getBaseEntityId());
            lookup.setLookUp(true);
            lookup.getListFilterParameter().getQFilters().addAll(e.getCustomQFilters());
            showForm(lookup);
        });
    }

    /** The pk of the row that has the focus: the row a user selected (clicked) last, or null. */
    public Object getFocusRowPkId() {
        return selectedRows.isEmpty() ? null : selectedRows.get(selectedRows.size() - 1).getPrimaryKeyValue();
    }

    /** A user clicks the link in a cell of a row: the row gets the focus, and unless a plug-in cancels, the record opens. */
    public void hyperLinkClick(String fieldName, int index) {
        request(() -> {
            selectedRows.clear();
            selectedRows.add(listRows.get(index));
            kd.bos.form.events.HyperLinkClickArgs args = new kd.bos.form.events.HyperLinkClickArgs(getControl("billlistap"), fieldName);
            pluginProxy.fire(IListPlugin.class, p -> p.billListHyperLinkClick(args));
            if (!args.isCancel()) {
                showBill(listRows.get(index).getPrimaryKeyValue());
            }
        });
    }

    /** Opens a record in the bill form, unless a plug-in cancels before the bill shows. */
    private void showBill(Object pk) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(getBillFormId());
        parameter.setPkId(pk);
        kd.bos.list.events.BeforeShowBillFormEvent e = new kd.bos.list.events.BeforeShowBillFormEvent(this, parameter);
        pluginProxy.fire(IListPlugin.class, p -> p.beforeShowBill(e));
        if (!e.isCancel()) {
            showForm(parameter);
        }
    }

    /** An F7 list that shows the user's favorites (page cache isQueryUserFavorite) shows only the records the user keeps as favorites of the form. */
    private QFilter favoritesFilter() {
        kd.bos.entity.userconfig.UserFavorite key = new kd.bos.entity.userconfig.UserFavorite();
        key.setUserId(kd.bos.context.RequestContext.get().getCurrUserId());
        key.setBinddingNum(getBillFormId());
        return new QFilter("id", "in", new kd.bos.userfavorite.UserFavoriteDAO().getUserFavoriteData(key));
    }

    /** A user clicks a row: it becomes the selection (or joins it, when many rows may be chosen), the listeners hear it,
     *  and unless one cancels, a lookup list that chooses one row hands it back. */
    public void clickRow(int index) {
        request(() -> {
            ListSelectedRow row = listRows.get(index);
            ListShowParameter parameter = (ListShowParameter) formShowParameter;
            if (!parameter.isMultiSelect()) {
                selectedRows.clear();
            }
            if (selectedRows.stream().noneMatch(r -> Objects.equals(r.getPrimaryKeyValue(), row.getPrimaryKeyValue()))) {
                selectedRows.add(row);
            }
            ListSelectedRowCollection rows = new ListSelectedRowCollection();
            rows.addAll(selectedRows);
            ListRowClickEvent e = new ListRowClickEvent(getControl("billlistap"), row, rows);
            for (ListRowClickListener l : rowClickListeners()) {
                l.listRowClick(e);
            }
            if (!e.isCancel() && parameter.isLookUp() && !parameter.isMultiSelect()) {
                returnLookupData();
            }
        });
    }
}
