/*
 * Edits per-field layout settings for one target form, such as display name, must-input, default
 * value, lock and visibility per status, on a bill tab and a list tab. The metadata comes from the
 * "formid" custom parameter; it is loaded once, cached, and then narrowed to the PC or mobile
 * layout. Each tab shows a working grid (billentry, listentry) and keeps its data in a companion
 * store collection (billentry_s, listentry_s). The bill store is grouped by tree node id and the
 * list store by layout type. Before a node, layout type or save changes what the grid shows, the
 * grid rows are copied into the store; the grid is then rebuilt from metadata merged with the
 * stored rows, keeping the stored order. The page cache holds the current tab, the last focused
 * tree node and one-time "already loaded" flags for each node and each layout type.
 */
package kd.bos.form.plugin.lightlayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.Consumer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.ListDcxmlBinder;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ListboxItem;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.ext.form.control.Listbox;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ListboxClickListener;
import kd.bos.form.control.events.ListboxEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.SetEntryBottom;
import kd.bos.form.operate.SetEntryTop;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.commonfield.TimeField;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.EntryFieldGroupAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.list.ListCardViewAp;
import kd.bos.metadata.list.ListColumnAp;
import kd.bos.metadata.list.ListGridViewAp;
import kd.bos.orm.util.CollectionUtils;

public class LightLayoutEditPlugin extends AbstractFormPlugin implements TreeNodeClickListener, TabSelectListener {
    /**
     * Resource project name passed to every ResManager.loadKDString call in this class.
     */
    private static final String BOS_FORM_BUSINESS = "bos-form-business";
    public static final String TREEVIEWAP = "treeviewap";
    public static final String LAYOUTTYPE = "layouttype";
    public static final String LISTLAYOUTTYPE = "listlayouttype";
    public static final String BILLENTRY = "billentry";
    public static final String LISTENTRY = "listentry";
    // 缓存的元数据
    private FormMetadata formMetadata;
    /**
     * Bill grid columns copied into billentry_s by buildStoreData, each stored under its name plus
     * "_s"; initBillEntry reads them back through the holders, so a column added to the grid must
     * also be added here to survive a node switch or save.
     */
    private static final Set<String> DISPLAY2STORE_BILL = new HashSet<String>();
    /**
     * List grid columns copied into listentry_s the same way, grouped by list layout type instead
     * of tree node.
     */
    private static final Set<String> DISPLAY2STORE_LIST = new HashSet<String>();
    
    static {
        DISPLAY2STORE_BILL.add("fieldkey");
        DISPLAY2STORE_BILL.add("fielddspname");
        DISPLAY2STORE_BILL.add("fieldmustinput");
        DISPLAY2STORE_BILL.add("fielddefvalue");
        DISPLAY2STORE_BILL.add("fielddefvaluedesign");
        
        DISPLAY2STORE_BILL.add("controlid");
        DISPLAY2STORE_BILL.add("fieldid");
        
        // initBillEntry finds these lock and visibility columns by cutting the last two characters
        // off the values in LightLayoutUtil.LOCK2STATUS and VISIBLE2STATUS, while the holders read
        // the store by the full values, so these names must stay in step with those maps.
        DISPLAY2STORE_BILL.add("locknew");
        DISPLAY2STORE_BILL.add("lockmodify");
        DISPLAY2STORE_BILL.add("locksubmit");
        DISPLAY2STORE_BILL.add("lockaudit");
        
        DISPLAY2STORE_BILL.add("viinit");
        DISPLAY2STORE_BILL.add("vinew");
        DISPLAY2STORE_BILL.add("vimodify");
        DISPLAY2STORE_BILL.add("viview");
        DISPLAY2STORE_BILL.add("visubmit");
        DISPLAY2STORE_BILL.add("viaudit");

        DISPLAY2STORE_LIST.add("listkey");
        DISPLAY2STORE_LIST.add("listcontrolid");
        DISPLAY2STORE_LIST.add("listdspname");
        DISPLAY2STORE_LIST.add("listviinit");
        DISPLAY2STORE_LIST.add("listvif7");
    }

    /**
     * Wires the tree, the default-value button, the tab, both toolbars and the side listbox; a
     * listbox click activates the tab whose key equals the item id, which is why afterBindData
     * gives the items the ids "tabbill" and "tablist".
     */
    @Override
    public void registerListener(EventObject e) {
        TreeView treeView = this.getControl(TREEVIEWAP);
        treeView.addTreeNodeClickListener(this);

        this.addClickListeners(new String[] {"fielddefvalue"});

        Tab tab = this.getControl("tabap");
        tab.addTabSelectListener(this);
        this.addItemClickListeners(new String[] {"billtool", "listtool"});

        Listbox listbox = this.getControl("listboxap");
        listbox.addListboxClickListener(new ListboxClickListener() {

            @Override
            public void listboxClick(ListboxEvent event) {
                String itemId = event.getItemId();
                Tab tab = LightLayoutEditPlugin.this.getControl("tabap");
                tab.activeTab(itemId);
            }
        });
    }
    
    /**
     * Toolbar actions apply to whichever grid belongs to the current tab; any cached tab value
     * other than "tabbill", including none, selects the list grid.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();
        final String entryKey;
        if ("tabbill".equals(this.getPageCache().get(CUR_TAB))) {
            entryKey = BILLENTRY;
        } else {
            entryKey = LISTENTRY;
        }
        switch(key) {
        case "listentrytop":
            setTop(entryKey);
            break;
        case "listentrybottom":
            setButtom(entryKey);
            break;
        // Row moves go through separate form operations for each grid rather than editing rows
        // here; beforeDoOperation then copies the moved order into the store when saving.
        case "btnmoveup": {
            String opKey = entryKey.equals("billentry") ? "moveentryupbill" : "moveentryuplist";
            this.getView().invokeOperation(opKey);
            break;
        }
        case "btnmovedown": {
            String opKey = entryKey.equals("billentry") ? "moveentrydownbill" : "moveentrydownlist";
            this.getView().invokeOperation(opKey);
            break;
        }
        }
    }

    /**
     * Loads the form metadata lazily and keeps it in formMetadata; a failed load leaves the field
     * null, so the next call tries again. For the bill tab it returns the mobile layout when
     * layouttype is "mobile", otherwise the whole form. For the list tab it returns the root's
     * mobile list or list metadata. Every non-null result is indexed before return so getItem(id)
     * can resolve control ids. It returns null when loading fails or the chosen layout is absent,
     * and callers treat null as "show nothing".
     */
    private FormMetadata getMetadata(boolean isBill) {
        if (this.formMetadata == null) {
            this.formMetadata = initMetadata();
        }
        if (this.formMetadata == null) {
            return null;
        }
        // 真正使用元数据的时候，需要构建index
        if (isBill) {
            String layoutType = (String)this.getModel().getValue(LAYOUTTYPE);
            if ("mobile".equals(layoutType)) {
                BillFormAp rootAp = (BillFormAp)this.formMetadata.getRootAp();
                if (rootAp.getMobMeta() != null) {
                    // The entity metadata is bound before indexing so the mobile layout resolves
                    // fields against the same entity as the full form.
                    rootAp.getMobMeta().bindEntityMetadata(this.formMetadata.getEntityMetadata());
                }
                return ensureCreateIndex(rootAp.getMobMeta());
            } else {
                return ensureCreateIndex(this.formMetadata);
            }
        } else {
            String layoutType = (String)this.getModel().getValue(LISTLAYOUTTYPE);
            BillFormAp rootAp = (BillFormAp)this.formMetadata.getRootAp();
            if ("mobile".equals(layoutType)) {
                return ensureCreateIndex(rootAp.getMobListMeta());
            } else {
                return ensureCreateIndex(rootAp.getListMeta());
            }
        }
    }
    /**
     * Indexes again on every call instead of caching the index, so callers always see an index
     * built for the metadata object they get back.
     */
    private FormMetadata ensureCreateIndex(FormMetadata formMetadata) {
        if (formMetadata != null) {
            formMetadata.createIndex();
        }
        return formMetadata;
    }
    /**
     * Only fields whose default value type is 2 open the separate default-value editor; for other
     * fields the button does nothing here. The control id stored in the current row's hidden
     * "controlid" cell finds the FieldAp in the layout the grid was built from.
     */
    @Override
    public void click(EventObject evt) {
        String btnKey = ((Control)evt.getSource()).getKey();
        if ("fielddefvalue".equals(btnKey)) {
            int row = this.getModel().getEntryCurrentRowIndex(BILLENTRY);
            String controlId = (String)this.getModel().getValue("controlid", row);

            FormMetadata metadata = getMetadata(true);
            if (metadata == null) {
                return;
            }
            FieldAp fieldAp = (FieldAp)metadata.getItem(controlId);
            if (fieldAp.getField().getDefValueType() == 2) {
                FormShowParameter parameter =
                        createDefValueEditFormShowParatemer(row, fieldAp.getField().getClass().getSimpleName());
                this.getView().showForm(parameter);
            }
        }
    }

    /**
     * Builds a modal ide_defaultvalueedit request whose "context" custom parameter is a
     * one-element list holding a map. The map carries the field class name, field key, form key
     * and the previously designed value, parsed from JSON when not blank. For basedata, datetime
     * and assistant properties it also adds data that narrows what the editor offers.
     */
    private FormShowParameter createDefValueEditFormShowParatemer(int row, String fieldType) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("ide_defaultvalueedit");
        parameter.getOpenStyle().setShowType(ShowType.Modal);

        Map<String, Object> mockContext = new HashMap<>();
        mockContext.put("_Type_", fieldType);

        String fieldKey = this.getModel().getValue("fieldkey", row).toString();
        mockContext.put("Key", fieldKey);
        mockContext.put("FormId", this.formMetadata.getKey());
        String defValueDesign = (String)this.getModel().getValue("fielddefvaluedesign");
        if (StringUtils.isNotBlank(defValueDesign)) {
            mockContext.put("DefValueDesign", SerializationUtils.fromJsonString(defValueDesign, Map.class));
        }

        // 锁定基础资料实体
        MainEntityType dt = EntityMetadataCache.getDataEntityType(this.formMetadata.getKey());
        IDataEntityProperty prop = dt.getAllFields().get(fieldKey);
        // A multi-select basedata field passes its base entity id as given, while the
        // single-select branch converts the base entity number into a metadata id through
        // MetadataDao.
        if (prop instanceof MulBasedataProp) {
            // 多选基础资料
            MulBasedataProp bdProp = (MulBasedataProp)prop;
            mockContext.put("BaseEntityId", bdProp.getBaseEntityId());
        } else if (prop instanceof BasedataProp) {
            // 基础资料 /树形基础资料
            BasedataProp bdProp = (BasedataProp)prop;
            String id = MetadataDao.getIdByNumber(bdProp.getBaseEntityId(), MetaCategory.Entity);;
            mockContext.put("BaseEntityId", id);

            // 获取基础资料字段过滤条件
            FilterCondition filterCondition =
                    EntityMetadataCache.getBaseDataFieldFilterMeta(this.formMetadata.getKey(), prop.getName());
            // A filter is sent only when the condition has at least one filter row; the serializer
            // is told the FilterCondition type so the condition turns into a plain map for the
            // context.
            if (filterCondition != null && filterCondition.getFilterRow() != null
                && !filterCondition.getFilterRow().isEmpty()) {
                List<IDataEntityType> dts = new ArrayList<IDataEntityType>();
                dts.add(OrmUtils.getDataEntityType(FilterCondition.class));
                Map<String, Object> condition = new DcJsonSerializer(new ListDcxmlBinder(false, dts)).
                        serializeToMap(filterCondition, null);
                mockContext.put("Filter", condition);
            }
            // Only the basedata and datetime branches tell the editor which property it edits.
            parameter.setCustomParam("propertyName", "DefValueDesign");
        } else if (prop instanceof DateTimeProp) {
            parameter.setCustomParam("propertyName", "DefValueDesign");
        }

        // Checked on its own, not as part of the chain above, so an assistant property also gets
        // whatever the earlier branches added, plus its assistant type id.
        if (prop instanceof AssistantProp) {
            AssistantProp assProp = (AssistantProp)prop;
            mockContext.put("AsstTypeId", assProp.getAsstTypeId());
        }

        parameter.setCustomParam("context", Collections.singletonList(mockContext));
        // The action id "fielddefvalue" is what closedCallBack matches to apply the result.
        parameter.setCloseCallBack(new CloseCallBack(this, "fielddefvalue"));
        return parameter;
    }
   
    /**
     * Writes the editor result into the bill grid's current row, so it assumes the current row did
     * not change while the modal form was open. A null return, such as a cancelled dialog, changes
     * nothing. The design value is replaced only when LightLayoutUtil put that key in the
     * converted map; otherwise the old design stays.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        if ("fielddefvalue".equals(evt.getActionId())) {
            Object returnData = evt.getReturnData();
            if (returnData != null) {

                @SuppressWarnings("unchecked")
                Map<String, Object> data = (Map<String, Object>)returnData;
                int entryCurrentRowIndex = this.getModel().getEntryCurrentRowIndex(BILLENTRY);
                Map<String, Object> defValueFromMap = LightLayoutUtil.getDefValueFromMap(data);
                this.getModel().setValue("fielddefvalue", defValueFromMap.get("fielddefvalue"), entryCurrentRowIndex);
                if (defValueFromMap.containsKey("fielddefvaluedesign")) {
                    this.getModel().setValue("fielddefvaluedesign", defValueFromMap.get("fielddefvaluedesign"),
                            entryCurrentRowIndex);
                }
            }
        }
    }

    /**
     * Switching the bill layout first stores the grid under the last focused node, because the
     * rebuild that follows deletes the grid rows. Switching the list layout stores the grid under
     * the old layout value taken from the change set, since the grid still shows that layout. The
     * combined "layouttype_d" selector simply copies its value into both layout fields.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        if (e.getProperty().getName().equals(LAYOUTTYPE)) {
            String nodeId = this.getView().getPageCache().get(PREV_FOCUS_NODEID);
            buildStoreData_Bill(nodeId);

            FormMetadata formMetadata = getMetadata(true);
            initTreeViewAndBillEntry(formMetadata);
        } else if (e.getProperty().getName().equals(LISTLAYOUTTYPE)) {
            buildStoreData_List((String)e.getChangeSet()[0].getOldValue());

            FormMetadata formMetadata = getMetadata(false);
            initListEntry(formMetadata);
        } else if (e.getProperty().getName().equals("layouttype_d")) {
            this.getModel().setValue(LAYOUTTYPE, this.getModel().getValue("layouttype_d"));
            this.getModel().setValue(LISTLAYOUTTYPE, this.getModel().getValue("layouttype_d"));
        }
    }

    /**
     * Clicking the node that is already focused does nothing. Otherwise the outgoing node's rows
     * go to the store before initBillEntry clears the grid, and only then is the new node recorded
     * as the previous focus.
     */
    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        String lastNodeId = this.getView().getPageCache().get(PREV_FOCUS_NODEID);
        String nodeId = (String)evt.getNodeId();
        if (!nodeId.equals(lastNodeId)) {
            buildStoreData_Bill(lastNodeId);

            FormMetadata formMetadata = getMetadata(true);
            initBillEntry(nodeId, formMetadata);
            this.getPageCache().put(PREV_FOCUS_NODEID, nodeId);
        }
    }

    /**
     * Visits the visible controls under a container depth first, calling the visitor on a
     * container before its children. Hidden or invisible controls are skipped together with
     * everything under them. Entry field groups are always entered; other containers are entered
     * only when includeChildContainer is true. For example, with false, the fields of a nested
     * panel are not visited.
     */
    private void fillFieldList(Consumer<ControlAp<?>> visitControl, ContainerAp<?> containerAp,
            boolean includeChildContainer) {
        for (ControlAp<?> controlAp : containerAp.getItems()) {
            if (isVisibleControl(controlAp)) {
                visitControl.accept(controlAp);
                if (controlAp instanceof EntryFieldGroupAp) {
                    // 分录也归为基本字段，其他的分组不归
                    fillFieldList(visitControl, (EntryFieldGroupAp)controlAp, includeChildContainer);
                } else if (controlAp instanceof ContainerAp) {
                    if (includeChildContainer)
                        fillFieldList(visitControl, (ContainerAp<?>)controlAp, includeChildContainer);
                }
            }
        }
    }

    /**
     * Fills the bill grid for one tree node. It collects the node's fields from metadata and reads
     * the node's stored rows. sortData merges the two so stored order is kept and new fields are
     * slotted in. Each row then gets its values, cells locked where metadata forbids a change,
     * and, on the first visit, lock and visibility flags reset from the light metadata.
     */
    private void initBillEntry(String nodeId, FormMetadata formMetadata) {
        // Clearing comes before the blank and null check so an empty or missing node leaves an
        // empty grid instead of the previous node's rows.
        this.getModel().deleteEntryData(BILLENTRY);
        if (StringUtils.isBlank(nodeId) || formMetadata == null) {
            return;
        }
        // Model change events stay suppressed from here until endInit, and both exits after this
        // point call endInit before refreshing the grid.
        this.getModel().beginInit();
        ContainerAp<?> item = (ContainerAp<?>)formMetadata.getItem(nodeId);

        List<FieldApHolder> fieldApList = new ArrayList<FieldApHolder>(16);
        fillFieldList((child) -> {
            if (child instanceof FieldAp) {
                // FieldAps without a bound field are left out, so every collected holder can
                // safely ask its field for must-input, default type and id.
                if (((FieldAp)child).getField() != null)
                fieldApList.add(new FieldApHolder((FieldAp)child, null, this));
            }
        }, item, false);

        if (fieldApList.isEmpty()) {
            this.getModel().endInit();
            this.getView().updateView(BILLENTRY);
            return;
        }

        // 现在一次把字段和其他属性都拿出来 通过字段比较 批量把字段放入分录
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        // The store holds rows for every node of the form; only rows whose treenodeid equals this
        // node are used, and their holders are built from store data alone.
        DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection(BILLENTRY + "_s");

        // 过滤不存在的字段，保持已有字段的顺序
        List<FieldApHolder> storeList = new ArrayList<FieldApHolder>(rows.size());
        rows.forEach((row) -> {
            if (row.getString("treenodeid").equals(nodeId))
                storeList.add(new FieldApHolder(null, row, this));
        });
        // resultList keeps only fields still present in metadata. Stored holders start without a
        // control, so the map keyed by fieldKey equality gives each of them the current FieldAp.
        // Holders with store data then read stored values, and new fields read metadata defaults.
        List<FieldApHolder> resultList = sortData(storeList, fieldApList);
        Map<FieldApHolder, FieldApHolder> map = new HashMap<FieldApHolder, FieldApHolder>(fieldApList.size());
        fieldApList.forEach(o1 -> {
            FieldApHolder holder = map.put(o1, o1);
        });
        resultList.forEach(o1 -> o1.setFieldAp(map.get(o1).getFieldAp()));

        // Creates one grid row for each field collected from metadata, and the loop below fills
        // them in merged order.
        this.getModel().batchCreateNewEntryRow(BILLENTRY, fieldApList.size());
        int i = 0;
        Map<String, Integer> controlMap = new HashMap<String, Integer>(16);
        for (FieldApHolder fieldApHolder : resultList) {
            this.getModel().setValue("fieldkey", fieldApHolder.getFieldKey(), i);
            this.getModel().setValue("fieldname", fieldApHolder.getName(), i);
            this.getModel().setValue("fielddspname", fieldApHolder.getDspName(), i);
            this.getModel().setValue("fieldmustinput", fieldApHolder.getMustInput(), i);

            this.getModel().setValue("controlid", fieldApHolder.getId(), i);
            this.getModel().setValue("fieldid", fieldApHolder.getFieldId(), i);

            // System-mandatory fields cannot be made optional, and layout forms cannot change
            // must-input at all.
            if (fieldApHolder.getSystemMustInput() || isLayout()) {
                lockCell("fieldmustinput", i);
            }

            // 默认值属性独立处理
            this.getModel().setValue("fielddefvalue", fieldApHolder.getDefValue(), i);
            this.getModel().setValue("fielddefvaluedesign", fieldApHolder.getDefValueDesign(), i);

            // 布局元数据没有默认值
            if (isLayout()) {
                lockCell("fielddefvalue",  i);
            }

            final int finalI = i;
            // The grid value comes from the store when there is one, but the cell is locked
            // whenever the field's own metadata lock set already contains the status, so system
            // locks cannot be undone here.
            LightLayoutUtil.LOCK2STATUS.forEach((key, value) -> {
                String propName = value.substring(0, value.length() - 2);
                this.getModel().setValue(propName, fieldApHolder.getLock(key), finalI);
                if (fieldApHolder.getSystemLock(key)) {
                    lockCell(propName, finalI);
                }
            });

            // Visibility cells are locked when the metadata does not make the field visible in
            // that status, so they cannot be switched on beyond what the metadata allows.
            LightLayoutUtil.VISIBLE2STATUS.forEach((key, value) -> {
                String propName = value.substring(0, value.length() - 2);
                this.getModel().setValue(propName, fieldApHolder.getVisible(key), finalI);
                if (!fieldApHolder.getSystemVisible(key)) {
                    lockCell(propName, finalI);
                }
            });

            // A default value type of 0, which TimeField always reports through getDefValueType,
            // locks the default-value cell.
            if (fieldApHolder.getDefValueType() == 0) {
                lockCell("fielddefvalue", finalI);
            }
            // Maps each control id to its grid row so the first-visit refresh below can find the
            // row for a light-metadata control.
            controlMap.put(fieldApHolder.getId(), i);
            i++;
        }

        // 每个节点首次打开时，按轻量级元数据刷新锁定性和可见性
        String s = this.getPageCache().get("loadnodeid_" + nodeId);
        if (StringUtils.isBlank(s)) {
            this.getPageCache().put("loadnodeid_" + nodeId, "1");
            FormMetadata metadata = iFormMetaUtil.getLightFormMetadata((String)this.getModel().getValue("number"));
            String layoutType = (String)this.getModel().getValue(LAYOUTTYPE);
            if (metadata != null && "mobile".equals(layoutType)) {
                BillFormAp rootAp = (BillFormAp)metadata.getRootAp();
                if (rootAp != null) {
                    metadata = rootAp.getMobMeta();
                }
            }
            if (metadata != null) {
                metadata.createIndex();
                for (Map.Entry<String, Integer> keyValue : controlMap.entrySet()) {
                    ControlAp<?> controlAp = metadata.getItem(keyValue.getKey());
                    if (controlAp != null) {

                        LightLayoutUtil.LOCK2STATUS.forEach((key, value) -> {
                            String propName = value.substring(0, value.length() - 2);
                            // These values only overwrite cell contents; which cells are enabled
                            // was decided in the loop above.
                            this.getModel().setValue(propName, controlAp.getLock().contains(key), keyValue.getValue());
                        });

                        LightLayoutUtil.VISIBLE2STATUS.forEach((key, value) -> {
                            String propName = value.substring(0, value.length() - 2);
                            this.getModel().setValue(propName, controlAp.getVisible().contains(key), keyValue.getValue());
                        });
                    }
                }
            }
        }

        this.getModel().endInit();
        this.getView().updateView(BILLENTRY);

    }

    /**
     * True when setHeader recorded "Layout" because the metadata id differs from its entity id.
     */
    private boolean isLayout() {
        return "Layout".equals(this.getModel().getValue("type"));
    }

    /**
     * Disables the cell of one column in one row only, leaving the same column editable in other
     * rows.
     */
    private void lockCell(String key, int row) {
        FieldEdit cellEdit = this.getView().getControl(key);
        cellEdit.setEnable("", false, row);
    }

    /**
     * Fills the list grid from the first top-level card view (mobile) or grid view (PC) of the
     * list metadata. It visits nested containers too and skips the sequence column, found by key
     * "seq" or list field id "fseq". Stored rows are matched by listlayouttype_s, and they are
     * merged and reattached to current columns just as initBillEntry does for fields.
     */
    private void initListEntry(FormMetadata formMetadata) {
        this.getModel().deleteEntryData(LISTENTRY);
        if (formMetadata == null || formMetadata.getItems().isEmpty()) {
            return;
        }

        String layoutType = (String)this.getModel().getValue(LISTLAYOUTTYPE);

        ContainerAp<?> containerAp = null;
        for (ControlAp<?> item : formMetadata.getItems()) {
            if ("mobile".equals(layoutType)) {
                if (item instanceof ListCardViewAp) {
                    containerAp = (ContainerAp<?>)item;
                    break;
                }
            } else {
                if (item instanceof ListGridViewAp) {
                    containerAp = (ContainerAp<?>)item;
                    break;
                }
            }
        }
        // With no matching view the grid stays empty; every early return here comes before
        // beginInit, so none of them needs endInit.
        if (containerAp == null) {
            return;
        }

        List<ListColumnApHolder> listColumnApList = new ArrayList<ListColumnApHolder>(16);
        fillFieldList((child) -> {
            if (child instanceof ListColumnAp && (!"seq".equals(child.getKey()))
                && (!"fseq".equals(((ListColumnAp)child).getListFieldId()))) {
                listColumnApList.add(new ListColumnApHolder((ListColumnAp)child, null, this));
            }
        }, containerAp, true);

        if (listColumnApList.isEmpty()) {
            return;
        }

        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection(LISTENTRY + "_s");
        List<ListColumnApHolder> storeList = new ArrayList<ListColumnApHolder>(rows.size());
        rows.forEach((row) -> {
            if (row.getString("listlayouttype_s").equals(layoutType))
                storeList.add(new ListColumnApHolder(null, row, this));
        });
        List<ListColumnApHolder> resultList = sortData(storeList, listColumnApList);

        // 现在一次把字段和其他属性都拿出来 通过字段比较 批量把字段放入分录

        Map<ListColumnApHolder, ListColumnApHolder> map =
            new HashMap<ListColumnApHolder, ListColumnApHolder>(listColumnApList.size());
        listColumnApList.forEach(o1 -> {
            ListColumnApHolder holder = map.put(o1, o1);
        });
        resultList.forEach(o1 -> o1.setFieldAp(map.get(o1).getFieldAp()));

        this.getModel().batchCreateNewEntryRow(LISTENTRY, listColumnApList.size());
        int i = 0;
        this.getModel().beginInit();
        Map<String, Integer> controlMap = new HashMap<String, Integer>(16);
        for (ListColumnApHolder item : resultList) {
            this.getModel().setValue("listkey", item.getListFieldId(), i);
            this.getModel().setValue("listcontrolid", item.getId(), i);
            this.getModel().setValue("listname", item.getName(), i);
            this.getModel().setValue("listdspname", item.getDspName(), i);
            // "default" and "lookup" are the visibility statuses shown as the grid's initial and
            // F7 columns; holders with store data read them through LISTVISIBLE2STATUS.
            this.getModel().setValue("listviinit", item.getVisible("default"), i);
            this.getModel().setValue("listvif7", item.getVisible("lookup"), i);
            controlMap.put(item.getId(), i);
            i++;
        }
        //初始化元数据
        String s = this.getPageCache().get("loadlayoutType_" + layoutType);
        if (StringUtils.isBlank(s)) {
            this.getPageCache().put("loadlayoutType_" +layoutType, "1");
            FormMetadata metadata = iFormMetaUtil.getLightFormMetadata((String)this.getModel().getValue("number"));
            if (metadata != null) {
                BillFormAp rootAp = (BillFormAp)metadata.getRootAp();
                if (rootAp != null) {
                    if ("mobile".equals(layoutType)) {
                        metadata = rootAp.getMobListMeta();
                    } else {
                        metadata = rootAp.getListMeta();
                    }
                }
            }
            if (metadata != null) {
                metadata.createIndex();
                for (Map.Entry<String, Integer> keyValue : controlMap.entrySet()) {
                    ControlAp<?> controlAp = metadata.getItem(keyValue.getKey());
                    if (controlAp != null) {
                        //默认显示布尔值
                        this.getModel().setValue("listviinit", controlAp.getVisible().contains("default"), keyValue.getValue());
                        this.getModel().setValue("listvif7", controlAp.getVisible().contains("lookup"), keyValue.getValue());
                    }
                }
            }
        }
        this.getModel().endInit();
        this.getView().updateView(LISTENTRY);
    }

    /**
     * The tab is reset to the bill tab first so toolbar actions and preview target the bill grid.
     * The header values come from the bill metadata, and setHeader must run before anything calls
     * isLayout.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        this.getPageCache().put(CUR_TAB, "tabbill");
        super.afterCreateNewData(e);

        FormMetadata metadata = getMetadata(true);
        setHeader(metadata);

        FormMetadata listMeatData = getMetadata(false);
        initListEntry(listMeatData);
    }

    /**
     * Rebuilds both grids from metadata and stored rows, then clears the changed flag so this
     * rebuild does not count as an unsaved edit. The listbox item ids match the tab keys used by
     * the click listener. The mobile layout option appears only when the form has mobile metadata;
     * the formMetadata field read here was loaded by the getMetadata calls above.
     */
    @Override
    public void afterBindData(EventObject e) {
        this.getPageCache().put(CUR_TAB, "tabbill");
        FormMetadata metadata = getMetadata(true);
        initTreeViewAndBillEntry(metadata);

        metadata = getMetadata(false);
        initListEntry(metadata);

        this.getModel().setValue("layouttype_d", this.getModel().getValue(LAYOUTTYPE));

        this.getModel().setDataChanged(false);

        showExtMetaNotice();

        Listbox listbox = this.getControl("listboxap");
        List<ListboxItem> list = new ArrayList<ListboxItem>();
        ListboxItem billTabItem = new ListboxItem();
        billTabItem.setId("tabbill");
        billTabItem.setContent(ResManager.loadKDString("表单设置", "LightLayoutEditPlugin_5", BOS_FORM_BUSINESS, new Object[0]));
        list.add(billTabItem);
        ListboxItem listTabItem = new ListboxItem();
        listTabItem.setId("tablist");
        listTabItem.setContent(ResManager.loadKDString("列表设置", "LightLayoutEditPlugin_6", BOS_FORM_BUSINESS, new Object[0]));
        list.add(listTabItem);
        listbox.addItems(list);
        
        ComboEdit layout = this.getControl("layouttype_d");
        List<ComboItem> itemList = new ArrayList<>(16);
        LocaleString caption =
            new LocaleString(ResManager.loadKDString("PC端", "LightLayoutEditPlugin_2", BOS_FORM_BUSINESS, new Object[0]));
        itemList.add(new ComboItem(caption, "pc"));
        BillFormAp rootAp = (BillFormAp)formMetadata.getRootAp();
        if (rootAp.getMobMeta() != null) {
            caption = new LocaleString(
                ResManager.loadKDString("移动端", "LightLayoutEditPlugin_3", BOS_FORM_BUSINESS, new Object[0]));
            itemList.add(new ComboItem(caption, "mobile"));
        }
        layout.setComboItems(itemList);

    }

    /**
     * Warns, but still allows editing, when isLastExtMetdata reports that newer extension metadata
     * exists for the form.
     */
    private void showExtMetaNotice() {
        String formId = (String)this.getModel().getValue("number");
        if (!iFormMetaUtil.isLastExtMetdata(formId)) {
            this.getView().showErrorNotification(
                ResManager.loadKDString("当前元数据存在新扩展，可能与轻量级扩展冲突，请删除轻量级扩展数据，重新扩展。", "LightLayoutEditPlugin_1",
                    BOS_FORM_BUSINESS, new Object[0]));
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        e.setSkipNoField(true);
    }

    /**
     * For the save operations the open node and the current list layout are copied into the store
     * first, so the grids' unsaved contents and row order go into the saved data. Save-and-preview
     * also runs a plain save.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        AbstractOperate source = (AbstractOperate)evt.getSource();
        if ("save".equals(source.getOperateKey()) || "saveandnew".equals(source.getOperateKey())
            || "subimt".equals(source.getOperateKey()) || "saveandpreview".equals(source.getOperateKey())) {
            // 保存前，把当前分录数据放到store里，不随行上下移而变化
            buildStoreData_Bill(this.getView().getPageCache().get(PREV_FOCUS_NODEID));
            buildStoreData_List((String)this.getModel().getValue(LISTLAYOUTTYPE));

            if ("saveandpreview".equals(source.getOperateKey())) {
                this.getView().invokeOperation("save");
            }
        }
    }

    /**
     * Save-and-preview waits a fixed second before opening the preview of the form number. After a
     * plain save, save-and-new or submit, both grids and the tree are rebuilt, which moves focus
     * back to the first node, and the changed flag is cleared.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        AbstractOperate source = (AbstractOperate)evt.getSource();
        if ("saveandpreview".equals(source.getOperateKey())) {
            // 这里只能阻塞停顿下了
            delay(1000);
            String number = (String)this.getModel().getValue("number");
            preview(number);
        }
        if ("save".equals(source.getOperateKey()) || "saveandnew".equals(source.getOperateKey())
            || "subimt".equals(source.getOperateKey())) {
            FormMetadata metadata = getMetadata(true);
            initTreeViewAndBillEntry(metadata);

            metadata = getMetadata(false);
            initListEntry(metadata);

            this.getModel().setDataChanged(false);
        }
    }

    /**
     * An interrupt ends the wait early and is swallowed, so the caller goes on to preview either
     * way.
     */
    private void delay(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Picks the preview kind from the current tab, defaulting to the bill tab, and that tab's
     * layout type. Any layout value other than "pc", including none, gives a mobile preview; when
     * LightLayoutUtil returns no parameter nothing opens.
     */
    private void preview(String number) {
        String curTab = this.getPageCache().get(CUR_TAB);
        if (StringUtils.isBlank(curTab)) {
            curTab = "tabbill";
        }

        LightLayoutUtil.PREVIEW_TYPE previewType;
        if ("tabbill".equals(curTab)) {
            String value = (String)this.getModel().getValue(LAYOUTTYPE);
            if ("pc".equals(value)) {
                previewType = LightLayoutUtil.PREVIEW_TYPE.billpreview;
            } else {
                previewType = LightLayoutUtil.PREVIEW_TYPE.mobilepreview;
            }
        } else {
            String value = (String)this.getModel().getValue(LISTLAYOUTTYPE);
            if ("pc".equals(value)) {
                previewType = LightLayoutUtil.PREVIEW_TYPE.listpreview;
            } else {
                previewType = LightLayoutUtil.PREVIEW_TYPE.mobilelistpreview;
            }
        }

        FormShowParameter parameter = LightLayoutUtil.preview(number, previewType);
        if (parameter != null) {
            this.getView().showForm(parameter);
        }
    }
    /**
     * A null result shows an error notification and is returned as is, so getMetadata will retry
     * on its next call.
     */
    private FormMetadata initMetadata() {
        String formId = (String)this.getView().getFormShowParameter().getCustomParam("formid");
        FormMetadata ret = iFormMetaUtil.getFormMetadata(formId);

        if (ret == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("参数错误，无法读取元数据。", "LightLayoutEditPlugin_0", BOS_FORM_BUSINESS, new Object[0]));
        }
        return ret;
    }



    /**
     * The type is the metadata's model type when its id equals its entity id, otherwise "Layout",
     * which isLayout tests to lock must-input and default-value cells.
     */
    private void setHeader(FormMetadata metadata) {
        if (metadata == null) {
            return;
        }

        this.getModel().setValue("number", metadata.getKey());
        this.getModel().setValue("name", metadata.getName());
        this.getModel().setValue("type", metadata.getId().equals(metadata.getEntityId()) ? metadata.getModelType() : "Layout");
    }

    /**
     * Clears the tree, the last focused node id and the bill grid before the null check, so
     * callers must have stored the grid already. It adds one flat node for each container found by
     * getLeafContainer, in discovery order, then focuses and loads the first node. Unnamed
     * containers show a localized placeholder text.
     */
    private void initTreeViewAndBillEntry(FormMetadata metadata) {
        // 初始化树
        TreeView treeView = this.getControl(TREEVIEWAP);
        treeView.deleteAllNodes();
        this.getView().getPageCache().put(PREV_FOCUS_NODEID, "");
        this.getModel().deleteEntryData(BILLENTRY);
        if (metadata == null) {
            return;
        }

        // Adds a container, keyed by id, when it is visible and directly holds at least one
        // visible FieldAp with a non-blank visible setting and a bound field. It then recurses
        // into child containers other than entry field groups, so an entry's fields stay with the
        // container that holds the entry. The LinkedHashMap keeps parents before their children: a
        // visible panel P1 with a field, holding a panel P2 with a field, yields P1 then P2. A
        // container without items returns an empty list, which recursive callers ignore.
        Collection<ContainerAp<?>> leafContainer = getLeafContainer(null, (ContainerAp<?>)metadata.getRootAp());
        if (leafContainer.isEmpty()) {
            return;
        }
        List<TreeNode> nodeList = new ArrayList<TreeNode>(16);
        for (ContainerAp<?> containerAp : leafContainer) {
            TreeNode node = new TreeNode();
            node.setId(containerAp.getId());
            node.setText(containerAp.getName() == null
                ? ResManager.loadKDString("未命名", "LightLayoutEditPlugin_4", BOS_FORM_BUSINESS, new Object[0])
                : containerAp.getName().toString());
            nodeList.add(node);
        }
        treeView.addNodes(nodeList);
        treeView.focusNode(nodeList.get(0));
        this.getView().getPageCache().put(PREV_FOCUS_NODEID, nodeList.get(0).getId());

        initBillEntry(nodeList.get(0).getId(), metadata);
    }

    private Collection<ContainerAp<?>> getLeafContainer(Map<String, ContainerAp<?>> mapContainer,
        ContainerAp<?> containerAp) {
        if (CollectionUtils.isEmpty(containerAp.getItems())) {
            return Collections.emptyList();
        }
        // 以容器id作为key，保持顺序一致
        if (mapContainer == null) {
            mapContainer = new LinkedHashMap<String, ContainerAp<?>>(16);
        }
        for (ControlAp<?> item : containerAp.getItems()) {
            if (item instanceof FieldAp && isVisibleControl(item)
                && (!StringUtils.isBlank(item.getVisible()) && ((FieldAp)item).getField() != null)) {
                if (isVisibleControl(containerAp)) {
                    mapContainer.put(containerAp.getId(), containerAp);
                    break;
                }
            }
        }
        for (ControlAp<?> item : containerAp.getItems()) {
            if (item instanceof ContainerAp && (!(item instanceof EntryFieldGroupAp))) {
                getLeafContainer(mapContainer, (ContainerAp<?>)item);
            }
        }

        return mapContainer.values();
    }

    private boolean isVisibleControl(ControlAp<?> controlAp) {
        return (!controlAp.isInvisible()) && (!controlAp.isHidden());
    }

    private void buildStoreData_Bill(String nodeId) {
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        buildStoreData(dataEntity, nodeId, "treenodeid", BILLENTRY, DISPLAY2STORE_BILL);
    }

    private void buildStoreData_List(String layoutType) {
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        buildStoreData(dataEntity, layoutType, "listlayouttype_s", LISTENTRY, DISPLAY2STORE_LIST);
    }

    /**
     * Replaces one group of store rows. Every row whose groupKey equals group is removed, then one
     * row is appended for each grid row in grid order with each listed column copied to its "_s"
     * name, and the whole store is renumbered. Example: a store with 2 rows for node A and 3 for
     * B; storing A from a 4-row grid removes 2 and appends 4, giving 7 rows with seq 1 to 7 and
     * A's rows last.
     */
    private void buildStoreData(DynamicObject dataEntity, String group, String groupKey, String rowsKey,
        Set<String> map2Store) {
        // 以group为分组识别，替换该分组的存储行
        DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection(rowsKey + "_s");
        rows.removeIf((row) -> {
            return group.equals(row.getString(groupKey));
        });
        DynamicObjectCollection entrys = dataEntity.getDynamicObjectCollection(rowsKey);

        for (DynamicObject entry : entrys) {
            DynamicObject newRow = rows.addNew();
            newRow.set(groupKey, group);
            for (String key : map2Store) {
                newRow.set(key + "_s", entry.get(key));
            }
        }
        setSeq(0, rows, rows.getDynamicObjectType());
    }

    /**
     * Numbers the rows start + 1 onward when the row type has a "seq" property; otherwise the rows
     * are left as they are.
     */
    private void setSeq(int start, DynamicObjectCollection cols, IDataEntityType dt) {
        IDataEntityProperty propSeq = dt.getProperties().get("seq");
        if (propSeq != null) {
            for (int i = 0; i < cols.size(); i++) {
                propSeq.setValueFast(cols.get(i), start + i + 1);
            }
        }
    }
    <T> List<T>sortData(List<T> storeList, List<T> sourceList) {

        Set<T> sourceSet = new HashSet<T>(sourceList.size());
        sourceSet.addAll(sourceList);
        // 过滤不存在的项
        List<T> resultList = new ArrayList<T>(storeList);
        resultList.removeIf((key) -> {
            return !sourceSet.contains(key);
        });

        // 得到两边交集，结果里有的项，就不用在往里加。没有的项，就往里加。
        Set<T> resultSet = new HashSet<T>(resultList.size());
        resultSet.addAll(resultList);
        Set<T> skipSet = new HashSet<T>(16);

        // resultList里出现过的项。不管是新增还是挪动，它都存在了。那这个项就不要动了。所以每次检查元素位置。
        int currentIndex = 0;
        for (T src : sourceList) {
            if (!resultSet.contains(src)) {
                resultList.add(currentIndex, src);
                currentIndex++;
            } else {
                // 检查元素的位置是否改变。途中抛弃的项就是排序后移动的项。
                if (!skipSet.contains(src)) {
                    for (int i = currentIndex; i < resultList.size(); i++) {
                        if (src.equals(resultList.get(i))) {
                            currentIndex = i + 1;
                            break;
                        } else {
                            skipSet.add(resultList.get(i));
                        }
                    }
                }
            }
        }
        return resultList;
    }

    /**
     * Wraps either a metadata control, a store row, or both once setFieldAp attaches the control;
     * the constructor rejects having neither. Equality and hash use only the class and the field
     * key, so a stored holder and a metadata holder for the same key match in sortData and in the
     * reattach map. Stored values win in getLock and getVisible, while the "System" getters always
     * read the control and so need it attached.
     */
    private abstract static class ControlApHolder {
        protected ControlAp<?> controlAp;

        public String getId() {
            return this.controlAp.getId();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            } else if (this.getClass() == obj.getClass()) {
                return getFieldKey().equals(((ControlApHolder)obj).getFieldKey());
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return Objects.hash(this.fieldKey);
        }

        public abstract ILocaleString getDspName();

        public String getFieldKey() {
            return fieldKey;
        }

        public LocaleString getName() {
            return controlAp.getName();
        }

        protected final DynamicObject storeData;
        protected final String fieldKey;

        protected ControlApHolder(ControlAp<?> fieldAp, DynamicObject storeData, LightLayoutEditPlugin parent,
            String fieldKey) {
            if (fieldAp == null && storeData == null)
                throw new IllegalArgumentException();

            this.controlAp = fieldAp;
            this.storeData = storeData;
            this.parent = parent;
            this.fieldKey = fieldKey;
        }

        protected LightLayoutEditPlugin parent;

        /**
         * Map a status key to the store column holding its flag; FieldApHolder sets both, while
         * ListColumnApHolder sets only visibleMap.
         */
        protected Map<String, String> visibleMap;
        protected Map<String, String> lockMap;

        public boolean getLock(String lock) {
            if (this.storeData == null) {
                return this.controlAp.getLock().contains(lock);
            } else {
                return this.storeData.getBoolean(lockMap.get(lock));
            }
        }

        public boolean getSystemLock(String lock) {
            return this.controlAp.getLock().contains(lock);
        }

        public boolean getSystemVisible(String visible) {
            return this.controlAp.getVisible().contains(visible);
        }

        public boolean getVisible(String visible) {
            if (this.storeData == null) {
                return this.controlAp.getVisible().contains(visible);
            } else {
                return this.storeData.getBoolean(visibleMap.get(visible));
            }
        }
    }

    private static class FieldApHolder extends ControlApHolder {
        private FieldAp fieldAp;

        public void setFieldAp(FieldAp fieldAp) {
            this.fieldAp = fieldAp;
            this.controlAp = fieldAp;
        }

        public FieldAp getFieldAp() {
            return fieldAp;
        }

        /**
         * The key comes from the FieldAp key for metadata holders and from the stored "fieldkey_s"
         * for store holders, which is what lets the two be matched.
         */
        public FieldApHolder(FieldAp fieldAp, DynamicObject storeData, LightLayoutEditPlugin parent) {
            super(fieldAp, storeData, parent, storeData == null ? fieldAp.getKey() : storeData.getString("fieldkey_s"));
            this.fieldAp = fieldAp;
            this.visibleMap = LightLayoutUtil.VISIBLE2STATUS;
            this.lockMap = LightLayoutUtil.LOCK2STATUS;
        }
        
        public boolean getSystemMustInput() {
            return fieldAp.getField().isMustInput();
        }

        /**
         * Layout forms always show the field's own must-input flag. Otherwise a mandatory field
         * always reports true, and the stored choice counts only for fields the metadata leaves
         * optional. Example: metadata mandatory and stored false gives true; metadata optional and
         * stored true gives true.
         */
        public boolean getMustInput() {
            if (parent.isLayout()) {
                return fieldAp.getField().isMustInput();
            }

            if (storeData != null && !fieldAp.getField().isMustInput()) {
                return storeData.getBoolean("fieldmustinput_s");
            } else {
                return fieldAp.getField().isMustInput();
            }
        }
        /**
         * Holders without a store row start with an empty default value and design.
         */
        public String getDefValue() {
            return this.storeData == null ? "" : this.storeData.getString("fielddefvalue_s");
        }

        public String getDefValueDesign() {
            return this.storeData == null ? "" : this.storeData.getString("fielddefvaluedesign_s");
        }
        public int getDefValueType() {
            // 时间字段不支持设置默认值
            return fieldAp.getField() instanceof TimeField ? 0 : fieldAp.getField().getDefValueType();
        }

        public String getFieldId() {
            return fieldAp.getField().getId();
        }

        @Override
        public ILocaleString getDspName() {
            // The user's stored display name wins; otherwise the control's own name is shown.
            return this.storeData == null ? this.controlAp.getName() : this.storeData.getLocaleString("fielddspname_s");
        }
    }

    private static class ListColumnApHolder extends ControlApHolder {
        private ListColumnAp fieldap;

        public ListColumnAp getFieldAp() {
            return fieldap;
        }

        public void setFieldAp(ListColumnAp fieldap) {
            this.fieldap = fieldap;
            this.controlAp = fieldap;
        }

        /**
         * Reads the attached column, so on a store holder it works only after setFieldAp.
         */
        public Object getListFieldId() {
            return fieldap.getListFieldId();
        }

        public ListColumnApHolder(ListColumnAp fieldAp, DynamicObject storeData, LightLayoutEditPlugin parent) {
            // The key is the column's list field id for metadata holders and the stored
            // "listkey_s" for store holders, matching what buildStoreData wrote from the "listkey"
            // cell.
            super(fieldAp, storeData, parent,
                (storeData == null ? fieldAp.getListFieldId() : storeData.getString("listkey_s")));
            this.fieldap = fieldAp;
            this.visibleMap = LightLayoutUtil.LISTVISIBLE2STATUS;
        }

        @Override
        public ILocaleString getDspName() {
            return this.storeData == null ? this.controlAp.getName() : this.storeData.getLocaleString("listdspname_s");
        }
    }

    @Override
    public void tabSelected(TabSelectEvent evt) {

        // The cached tab key decides which grid toolbar actions act on and which preview kind
        // opens.
        this.getPageCache().put(CUR_TAB, evt.getTabKey());
    }

    /**
     * Moves the grid's current row or rows to the top through the platform's entry operation.
     */
    private void setTop(String entryKey) {
        SetEntryTop setEntryTop = new SetEntryTop(entryKey, this.getView());
        setEntryTop.invokeOperation();
    }

    /**
     * The bottom counterpart of setTop, for the same grid.
     */
    private void setButtom(String entryKey) {
        SetEntryBottom setEntryBottom = new SetEntryBottom(entryKey, this.getView());
        setEntryBottom.invokeOperation();
    }

    /**
     * Gives access to the full metadata, the light metadata and the extension check used
     * throughout this plugin.
     */
    private IFormMetaUtil iFormMetaUtil = new FormMetaUtil();
    /**
     * Page cache keys: the last focused tree node id, which is the bill group stored on switches
     * and saves, and the current tab key.
     */
    private static final String PREV_FOCUS_NODEID = "prefocusnodeid";
    private static final String CUR_TAB = "curtab";

}
