/*
 * Backs the edit form for a bill type, which holds per-field display and control settings layered
 * over a bill form's own field rules. When a bill form is chosen, or data is created, loaded or
 * copied, it fills the layout combo and rebuilds the display entry from the baseline control info
 * of the chosen layout. It then locks cells the baseline forbids changing, embeds the bill's
 * parameter form in a container and refills the print-template combo. Before save or submit, only
 * display rows that differ from the baseline are copied into the stored entry, and the mobile
 * widget builds its own rows. After a successful operation it updates the bill status, saves the
 * parameter form through a dispatched custom event, and locks that form once submitted or audited.
 * The baseline map is cached in a field on first use, so later lookups return it whatever form ids
 * they are given.
 */
package kd.bos.form.plugin.billtype;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillTypeParameterPlugin;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.BillTypeControlInfo;
import kd.bos.entity.DifferentialControlInfo;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IParameterModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.parameter.ParameterShowParameter;
import kd.bos.service.DispatchService;
import kd.bos.service.lookup.ServiceLookup;
import kd.bos.servicehelper.BillTypeDifferentialHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.billtype.BillTypeServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;

import org.apache.commons.beanutils.MethodUtils;

/**
 * <pre>
 * 单据类型编辑界面插件
 * 仅供编辑界面使用
 * </pre>
 */
public class BillTypeEdit_new extends AbstractBillPlugIn implements ICloseCallBack, BeforeF7SelectListener {
    /**
     * Flag field marking this bill type as its bill form's default; beforeDoOperation and
     * ensureDefaultBilltypeUnique read it to keep a single default per bill form.
     */
    private static final String KEY_ISDEFAULT = "isdefault";
    private static final Log log = LogFactory.getLog(BillTypeEdit_new.class);

    /**
     * PC 默认值专项字段key
     */
    private static final String KEY_DEFAULTVALUE = "defaultvalue_d";
    /**
     * 移动默认值按钮
     */
    private static final String MOB_KEY_DEFAULTVALUE = "mob_defaultvalue_d";
    /**
     * Display column holding each row's field type; it is passed to the default-value editor as
     * "_Type_" and checked against UNSUPPORTED_FIELDS.
     */
    private static final String KEY_DEFAULTFUNCPARAM = "defaultfuncparam_d";
    /**
     * Entity queried by ensureDefaultBilltypeUnique to find other default bill types of the same
     * bill form.
     */
    private static final String FORMID_BOS_BILLTYPE = "bos_billtype";
    private static final String KEY_FIELDKEY = "fieldkey_d";
    private static final String KEY_ENTITYFIELDKEY = "entityfieldkey_d";
    private static final String KEY_FIELD_NAME = "fieldname_d";
    /**
     * Reference to the bill form this type belongs to; the same key is also read as a custom
     * parameter of the show parameter when the form is opened from elsewhere.
     */
    private static final String KEY_BILLFORMID = "billformid";
    private static final String KEY_LAYOUT_SCHEME = "layoutsolution";
    /**
     * 单据类型字段控制信息分录展示标识，保存时将值复制过去
     */
    private static final String KEY_FIELD_CONTROL_ENTRY_DISPLAY = "fieldcontrolentry_d";
    /**
     * 单据类型字段控制信息分录存储标识
     */
    private static final String KEY_FIELD_CONTROL_ENTRY_STORE = "fieldcontrolentry";

    /**
     * Page cache key for the page id of the embedded parameter form; save, submit, the lock
     * decision and the parameter-save dispatch all find that child view through it.
     */
    private static final String PARAMETER_PAGE_ID = "parameterPageId";

    // 手机端移动布局方案
    private static final String KEY_MOB_LAYOUT_SCHEME = "mob_layoutsolution";
    // 同步PC端设置标记
    private static final String KEY_SYNC_PCSETTING_BUTTON = "syncpcsettingbutton";

    /**
     * Page cache key for the JSON list of layouts written by bindLayout; getCurrentLayoutFormId
     * needs it to turn the selected layout id into a layout number in later requests.
     */
    private static final String CACHE_KEY_LAYOUTS = "cache_layouts";
    private static final String KEY_SAVE = "save";
    private static final String KEY_SUBMIT = "submit";

    private static final String KEY_ADUIT = "audit";

    private static final String KEY_MUSTINPUT_D = "mustinput_d";
    private static final String KEY_NUMBER = "number";

    /**
     * Resource project name passed to every ResManager.loadKDString call here.
     */
    private static final String BOS_FORM_BUSINESS = "bos-form-business";
    /**
     * Event name that fireCustomEventParametersave dispatches back to this page and that
     * customEvent matches to trigger the parameter save.
     */
    private static final String APPCACHE_PARAMSETTING = "bos_billtype_params";
    /**
     * Page cache key for the source bill type's pk when copying; getBindBillTypeId prefers it so
     * the parameter form shows the source's parameters.
     */
    private static final String PAGECACHE_COPYPKVALUE = "bos.copypkvalue";
    /**
     * Mobile counterpart of the display entry, created in initialize and used by every mobile
     * draw, lock, sync and default-value step.
     */
    private BillTypeControlEntryMobWidget mobControlEntry;
    /**
     * Field types whose default-value cell lockLimitEditCell always locks, whatever their
     * default-value type.
     */
    private static final List<String> UNSUPPORTED_FIELDS = Arrays.asList("TimeField", "TimeRangeField");

    /**
     * Baseline control info keyed by field key, filled lazily by getBillTypeControlInfos and
     * shared by the build, lock, click and save paths; row i of the display entry corresponds to
     * the i-th entry of this map.
     */
    private Map<String, BillTypeControlInfo> billTypeControlInfoMap = null;

    /**
     * 单据类型分录，可见态key和状态映射
     */
    private static Map<String, String> VISIBLE2STATUS = new HashMap<>();

    /**
     * 单据类型分录，锁定态key和状态映射
     */
    private static Map<String, String> LOCK2STATUS = new HashMap<>();
    /**
     * 差异化数据存储显示和存储映射
     */
    private static Map<String, String> DISPLAY2STORE = new HashMap<>();
    static {
        // Visibility columns mapped to the status names passed to isVisible and used as keys of a
        // differential info's visible map.
        VISIBLE2STATUS.put("vinit_d", "init");
        VISIBLE2STATUS.put("vnew_d", "new");
        VISIBLE2STATUS.put("vedit_d", "edit");
        VISIBLE2STATUS.put("vview_d", "view");
        VISIBLE2STATUS.put("vsubmit_d", "submit");
        VISIBLE2STATUS.put("vaudit_d", "audit");

        // Lock columns mapped to status names for isLock and the differential lock map; there is
        // no lock column for init or view.
        LOCK2STATUS.put("enabled_d", "new");
        LOCK2STATUS.put("editenabled_d", "edit");
        LOCK2STATUS.put("submitenabled_d", "submit");
        LOCK2STATUS.put("auditenabled_d", "audit");

        // Columns copied from a changed display row into the stored entry; the field keys are
        // included so each stored row names its field, while fieldname_d, defaultfuncparam_d and
        // sysmustinput_d are not stored.
        DISPLAY2STORE.put("fieldkey_d", "fieldkey");
        DISPLAY2STORE.put("entityfieldkey_d", "entityfieldkey");
        DISPLAY2STORE.put("vinit_d", "vinit");
        DISPLAY2STORE.put("vnew_d", "vnew");
        DISPLAY2STORE.put("vedit_d", "vedit");
        DISPLAY2STORE.put("vview_d", "vview");
        DISPLAY2STORE.put("vsubmit_d", "vsubmit");
        DISPLAY2STORE.put("vaudit_d", "vaudit");
        DISPLAY2STORE.put("enabled_d", "enabled");
        DISPLAY2STORE.put("editenabled_d", "editenabled");
        DISPLAY2STORE.put("submitenabled_d", "submitenabled");
        DISPLAY2STORE.put("auditenabled_d", "auditenabled");
        DISPLAY2STORE.put("mustinput_d", "mustinput");
        DISPLAY2STORE.put("defaultvalue_d", "defaultvalue");
    }

    @Override
    public void registerListener(EventObject e) {
        // All three buttons are dispatched by key in click.
        this.addClickListeners(new String[] {KEY_DEFAULTVALUE});
        this.addClickListeners(new String[] {MOB_KEY_DEFAULTVALUE});
        this.addClickListeners(new String[] {KEY_SYNC_PCSETTING_BUTTON});

        // Both template pickers share beforeF7Select; each is hooked only if the control exists on
        // the form.
        BasedataEdit tpl = (BasedataEdit)this.getView().getControl("importtpl");
        if (tpl != null) {
            tpl.addBeforeF7SelectListener(this);
        }

        tpl = (BasedataEdit)this.getView().getControl("exporttpl");
        if (tpl != null) {
            tpl.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void initialize() {
        // Built here so drawMobPage and the other mobile calls in later events have a widget bound
        // to this view and model.
        mobControlEntry = new BillTypeControlEntryMobWidget(getView(), getModel());
    }

    @Override
    public void click(EventObject evt) {
        String btnKey = ((Control)evt.getSource()).getKey();
        if (KEY_DEFAULTVALUE.equals(btnKey)) {
            // The PC default-value button acts on the focused row of the display entry, whose
            // field type and key feed the editor.
            int row = getModel().getEntryCurrentRowIndex(KEY_FIELD_CONTROL_ENTRY_DISPLAY);
            String fieldType = (String)getModel().getValue(KEY_DEFAULTFUNCPARAM, row);

            String fieldKey = (String)getModel().getValue(KEY_FIELDKEY, row);
            Map<String, BillTypeControlInfo> billTypeControlInfos =
                getBillTypeControlInfos(getCurrentLayoutFormId(), getCurrentFormId());

            BillTypeControlInfo billTypeControlInfo = billTypeControlInfos.get(fieldKey);
            // Only fields whose baseline default-value type is 2 open the editor; for any other
            // type the click does nothing.
            if (billTypeControlInfo.getDefValueType() == 2) {
                FormShowParameter parameter = createDefValueEditFormShowParatemer(row, fieldType);
                this.getView().showForm(parameter);
            }

        } else if (MOB_KEY_DEFAULTVALUE.equals(btnKey)) {
            // The mobile widget opens its own editor, and the callback id routes its result to the
            // mobile branch of closedCallBack.
            mobControlEntry.showDefaultValueEditForm("", new CloseCallBack(this, MOB_KEY_DEFAULTVALUE));
        } else if (KEY_SYNC_PCSETTING_BUTTON.equals(btnKey)) {
            mobControlEntry.syncPCSetting();
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // A null return value means nothing was confirmed, so the cell keeps its value; otherwise
        // the "value" entry is written to whichever display row is current when the editor closes.
        if (KEY_DEFAULTVALUE.equals(closedCallBackEvent.getActionId())) {
            Object returnData = closedCallBackEvent.getReturnData();
            if (returnData != null) {
                Map<String, Object> data = (Map<String, Object>)returnData;
                int entryCurrentRowIndex = getModel().getEntryCurrentRowIndex(KEY_FIELD_CONTROL_ENTRY_DISPLAY);
                getModel().setValue(KEY_DEFAULTVALUE, data.get("value"), entryCurrentRowIndex);
            }
        } else if (MOB_KEY_DEFAULTVALUE.equals(closedCallBackEvent.getActionId())) {
            Object returnData = closedCallBackEvent.getReturnData();
            if (returnData != null) {
                Map<String, Object> data = (Map<String, Object>)returnData;
                // The mobile widget decides which of its rows receives the returned value.
                mobControlEntry.postBackDefaultValue(data.get("value"));
            }
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        BaseShowParameter baseShowParameter = (BaseShowParameter)this.getView().getFormShowParameter();
        Object billformid = baseShowParameter.getCustomParam(KEY_BILLFORMID);
        // Only a new record opened with a bill form passed in takes that bill form; the parameter
        // is then cleared and the show parameter re-cached so a later refresh does not apply it
        // again.
        if (billformid != null && baseShowParameter.getBillStatus() == BillOperationStatus.ADDNEW) {
            getModel().setValue(KEY_BILLFORMID, billformid);
            // 将billformid设空，保证清除缓存后直接回到列表。
            this.getView().getFormShowParameter().setCustomParam(KEY_BILLFORMID, null);
            this.getView().cacheFormShowParameter();
        }

        // 设置默认编码
        setDefaultNumber();
        // The number must be set before drawing, and both draws read the bill form just set; with
        // no bill form all three steps do nothing.
        drawPage();
        drawMobPage();

    }

    /**
     * 设置默认编码
     */
    private void setDefaultNumber() {
        // Derives the number from the bill form's number plus a suffix, e.g. bill form "sal_order"
        // gives "sal_order_BT", or "sal_order_BT_S" when the developer info matches the one code
        // checked here; with no bill form the number is left as is.
        DynamicObject dataEntity = (DynamicObject)this.getModel().getValue(KEY_BILLFORMID);
        if (dataEntity != null) {
            String currentIsv = AppMetaServiceHelper.getDeveloperInfo();
            if ("kingdee".equals(currentIsv)) {
                this.getModel().setValue(KEY_NUMBER, dataEntity.get(KEY_NUMBER) + "_BT_S");
            } else {
                this.getModel().setValue(KEY_NUMBER, dataEntity.get(KEY_NUMBER) + "_BT");
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        // 绑定完数据之后，判断并锁定单元格
        lockLimitEditCell();
        // Cell locks are reapplied after binding since binding can reset the enabled state of
        // entry cells.
        mobControlEntry.lockDisplayFields();
        decideParameterViewLock();
        lockItemButton();

    }

    private void lockItemButton() {
        // In view status the new and submit bar buttons are hidden.
        if (this.getView().getFormShowParameter().getStatus() == OperationStatus.VIEW) {
            // 查看状态，隐藏不需要的单据按钮
            this.getView().setVisible(false, "bar_new", "bar_submit");
        }
    }

    @Override
    public void afterLoadData(EventObject e) {
        // The baseline is drawn first and this bill type's stored differences are overlaid on it;
        // the changed flag is cleared last so these programmatic writes do not mark the record
        // dirty.
        drawPage();
        drawMobPage();
        drawDifferentialInfo(getCurrentFormId(), (Long)getModel().getDataEntity().getPkValue());
        getModel().setDataChanged(false);
    }

    @Override
    public void afterCopyData(EventObject e) {
        // A missing copy source becomes "0", which is not cached; otherwise the source pk is
        // cached for getBindBillTypeId.
        Object copyPkValue = ((BillShowParameter)this.getView().getFormShowParameter()).getPkId();
        String copyPkStr = copyPkValue == null ? "0" : copyPkValue.toString();
        if (StringUtils.isNotEmpty(copyPkStr) && !"0".equals(copyPkStr)) {
            IPageCache pageCache = this.getView().getPageCache();
            pageCache.put(PAGECACHE_COPYPKVALUE, copyPkStr);
        }
        // 设置默认编码
        setDefaultNumber();

        drawPage();
        drawMobPage();

        // Overlays the source bill type's differences onto the copy's rows, so the next save
        // stores them as differences of the new record.
        drawDifferentialInfo(getCurrentFormId(), Long.parseLong(copyPkStr));

        getModel().setDataChanged(false);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);
        AbstractOperate source = (AbstractOperate)evt.getSource();
        // Saving or submitting rebuilds the stored difference rows unless this record would become
        // a second default for its bill form, in which case the operation is cancelled with both a
        // message and a tip.
        if (KEY_SAVE.equals(source.getOperateKey()) || "saveandnew".equals(source.getOperateKey())
            || KEY_SUBMIT.equals(source.getOperateKey())) {
            Boolean isDefault = (Boolean)getModel().getValue(KEY_ISDEFAULT);
            if (isDefault && !ensureDefaultBilltypeUnique()) { // 先校验是否是单据类型是否只有一个默认
                evt.setCancel(true);
                evt.setCancelMessage(ResManager.loadKDString("对一张单据而言，不能存在两个默认单据类型,本次操作取消。",
                    "BillTypeEdit_new_0", BOS_FORM_BUSINESS, new Object[0]));
                this.getView().showTipNotification(
                    ResManager.loadKDString("一个单据实体只能有一个默认单据类型。", "BillTypeEdit_new_1", BOS_FORM_BUSINESS, new Object[0]));
            } else {
                buildDifferentialControlInfo(evt);
                // 构建移动写入差异化数据
                mobControlEntry.buildDifferentialControlInfo();
            }
        }
        // The parameter form's check runs only for save and submit, not for saveandnew, and a
        // failure aborts by throwing KDBizException with the plugin's message.
        if (KEY_SAVE.equals(source.getOperateKey()) || KEY_SUBMIT.equals(source.getOperateKey())) {
            billTypeParameterCheck();
        }

    }

    /**
     * 校验单据类型插件
     */
    private void billTypeParameterCheck() {
        // Nothing is checked when no parameter form was shown or its view is gone, or when none of
        // its plugins implements IBillTypeParameterPlugin.
        String parameterPageId = this.getPageCache().get(PARAMETER_PAGE_ID);
        if (StringUtils.isNotBlank(parameterPageId)) {
            IFormView parameterView = this.getView().getView(parameterPageId);
            if (parameterView != null) {
                IBillTypeParameterPlugin plugin = getBillTypeParaPlug(parameterView);
                if (plugin != null) {
                    StringBuilder sBuilder = new StringBuilder();
                    // The plugin writes its failure text into the builder, which becomes the
                    // exception message.
                    if (!plugin.check(sBuilder)) {
                        throw new KDBizException(sBuilder.toString());
                    }
                }
            }
        }
    }

    /**
     * 获取单据类型参数设置插件
     * 
     * @param view
     * @return
     */
    private IBillTypeParameterPlugin getBillTypeParaPlug(IFormView view) {
        if (view == null) {
            return null;
        }
        // Returns the first plugin of the view that implements IBillTypeParameterPlugin, or null
        // when there is no plugin proxy or no match.
        FormViewPluginProxy proxy = view.getService(FormViewPluginProxy.class);
        if (proxy != null) {
            for (IFormPlugin plugin : proxy.getPlugIns()) {
                if (plugin instanceof IBillTypeParameterPlugin) {
                    return (IBillTypeParameterPlugin)plugin;
                }
            }
        }
        return null;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        // Failed or result-less operations change nothing here.
        if (evt.getOperationResult() == null || !evt.getOperationResult().isSuccess()) {
            return;
        }

        String operateKey = evt.getOperateKey();
        BillShowParameter billShowParameter = (BillShowParameter)this.getView().getFormShowParameter();
        if (KEY_SAVE.equals(operateKey) || KEY_SUBMIT.equals(operateKey)) {
            // After save or submit the parameter form is saved through a custom event dispatched
            // to this page, so customEvent runs with the bill type's pk available.
            String parameterPageId = this.getPageCache().get(PARAMETER_PAGE_ID);
            if (StringUtils.isNotBlank(parameterPageId)) {
                fireCustomEventParametersave(parameterPageId);
            }

            if (KEY_SUBMIT.equals(operateKey)) {
                // Submit is recorded in the show parameter because decideParameterViewLock reads
                // the status from there.
                billShowParameter.setBillStatus(BillOperationStatus.SUBMIT);
            }
            getModel().setDataChanged(false);
            this.getView().updateView();
        } else if (KEY_ADUIT.equals(operateKey)) {
            // 审核后，单据类型自动为审核态
            billShowParameter.setBillStatus(BillOperationStatus.AUDIT);

            // 审核后，固化差异数据
            String billNumber = getCurrentFormId();
            // After audit the current differential control infos are read and stored again for
            // this bill form and bill type.
            Long billtypeId = (Long)getModel().getDataEntity().getPkValue();
            List<DifferentialControlInfo> differentialControlInfos =
                BillTypeDifferentialHelper.getDifferentialControlInfos(billNumber, billtypeId);

            BillTypeDifferentialHelper.storeDifferentialControlInfos(billNumber, billtypeId, differentialControlInfos);

        } else if ("unsubmit".equals(operateKey) || "unaudit".equals(operateKey)) {
            // 反提交，反审核均为编辑态
            billShowParameter.setBillStatus(BillOperationStatus.EDIT);
            // Unsubmit or unaudit returns to edit status, so the baseline locks on PC and mobile
            // rows are reapplied.
            lockLimitEditCell();
            mobControlEntry.lockDisplayFields();
        }
        // Each successful operation re-decides the parameter form lock and caches the show
        // parameter so the status set above is kept in later requests.
        decideParameterViewLock();
        this.getView().cacheFormShowParameter();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        switch (e.getProperty().getName()) {
            case KEY_BILLFORMID: {
                ChangeData[] changeData = e.getChangeSet();
                // Only the first change of the set is examined; a different, non-null bill form
                // clears the layout so bindLayout picks the new form's first layout.
                Object newValue = changeData[0].getNewValue();
                Object oldValue = changeData[0].getOldValue();
                if (newValue != null && !newValue.equals(oldValue)) {
                    getModel().setValue(KEY_LAYOUT_SCHEME, null);
                }
                // 设置默认编码
                setDefaultNumber();
                drawPage();
                drawMobPage();
                break;
            }
            case KEY_LAYOUT_SCHEME:
                drawPage();
                // Differences are overlaid on a layout change only when the form was opened with a
                // bill form parameter in edit status; otherwise the redraw shows just the
                // baseline.
                BaseShowParameter baseShowParameter = (BaseShowParameter)this.getView().getFormShowParameter();
                Object billformid = baseShowParameter.getCustomParam(KEY_BILLFORMID);
                if (billformid != null && baseShowParameter.getBillStatus() == BillOperationStatus.EDIT) {
                    drawDifferentialInfo(getCurrentFormId(), (Long)getModel().getDataEntity().getPkValue());
                }
                decideParameterViewLock();
                break;
            case KEY_MOB_LAYOUT_SCHEME:
                // A mobile layout change redraws only the mobile part, then re-decides the
                // parameter form lock.
                drawMobPage();
                decideParameterViewLock();
                break;
            default:
                break;
        }
    }

    /**
     * 绘制单据类型编辑界面
     */
    private void drawPage() {
        // Nothing is drawn without a bill form; the layout is bound first because the build and
        // locking resolve the layout number from the cache it writes.
        String formId = getCurrentFormId();
        if (StringUtils.isNotBlank(formId)) {
            String layoutFormId = bindLayout(formId);
            buildDisplayFieldControlEntry(layoutFormId, formId);
            // 单据类型参数设置
            drawBillTypeParameterPage();
            // Locks are applied after the entry is rebuilt because they address rows by the same
            // index the build used.
            updatePrintTemplateComboItem();
            lockLimitEditCell();
        }
    }

    /**
     * 绘制移动端
     */
    private void drawMobPage() {
        String formId = getCurrentFormId();
        if (StringUtils.isNotBlank(formId)) {
            // The widget binds its own layout combo and initialises its rows from the returned
            // layout number.
            String layoutMobFormId = mobControlEntry.bindLayout(formId);
            mobControlEntry.init(formId, layoutMobFormId, true);
        }
    }

    /**
     * 绑定表单对应的布局方案到combo控件上
     * 
     * @param formId 单据类型对应的表单标识
     * @return 当前布局方案修改的标识
     */
    private String bindLayout(String formId) {
        // Each layout map carries "id", "name" and "number"; the combo shows the localized name
        // and stores the id.
        List<Map<String, Object>> layouts = BillTypeServiceHelper.getBillLayoutByFormId(formId);
        ComboEdit edit = (ComboEdit)getControl(KEY_LAYOUT_SCHEME);
        List<ComboItem> items =
            layouts.stream().map(item -> new ComboItem(new LocaleString(((ILocaleString)item.get("name")).getLocaleValue()), item.get("id")))
                .collect(Collectors.toList());
        // The full list is cached, not just the items, so getCurrentLayoutFormId can map id to
        // number later.
        getPageCache().put(CACHE_KEY_LAYOUTS, SerializationUtils.toJsonString(layouts));
        edit.setComboItems(items);
        Object val = getModel().getValue(KEY_LAYOUT_SCHEME);
        // A blank value or the literal text "null" counts as no selection, and the first layout is
        // chosen.
        if (StringUtils.isBlank(val) || "null".equalsIgnoreCase(String.valueOf(val))) {
            getModel().setValue(KEY_LAYOUT_SCHEME, layouts.get(0).get("id")); // 默认选中第一个
        }
        // Returns the selected layout's number, e.g. selection "a1" among
        // [{id:"a1",number:"bill_lay1"}] gives "bill_lay1"; an id not in the list falls back to
        // formId.
        Optional<Map<String, Object>> op =
            layouts.stream().filter(item -> item.get("id").equals(getModel().getValue(KEY_LAYOUT_SCHEME))).findFirst();
        return op.isPresent() ? (String)op.get().get("number") : formId;
    }

    // 构建单据类型和元数据需要保存的单据类型单据类型控制信息分录实体
    private void buildDifferentialControlInfo(BeforeDoOperationEventArgs evt) {
        // Without a resolvable layout the operation is cancelled and the stored entry is left
        // untouched.
        String layoutFormId = getCurrentLayoutFormId();
        if (StringUtils.isBlank(layoutFormId)) {
            getView().showErrorNotification(
                ResManager.loadKDString("请选择单据布局方案。", "BillTypeEdit_new_2", BOS_FORM_BUSINESS, new Object[0]));
            evt.setCancelMessage(
                ResManager.loadKDString("请选择单据布局方案。", "BillTypeEdit_new_2", BOS_FORM_BUSINESS, new Object[0]));
            evt.setCancel(true);
            return;
        }
        Map<String, BillTypeControlInfo> fieldControlInfos =
            getBillTypeControlInfos(layoutFormId, getCurrentFormId());
        // 判断启用状态
        Set<Integer> changeFields = new HashSet<>();
        DynamicObjectCollection displayEntry = getModel().getEntryEntity(KEY_FIELD_CONTROL_ENTRY_DISPLAY);
        for (int i = 0; i < displayEntry.size(); i++) {
            DynamicObject rowObj = displayEntry.get(i);
            String fieldKey = rowObj.getString(KEY_FIELDKEY);
            BillTypeControlInfo ctlInfo = fieldControlInfos.get(fieldKey);

            // A non-blank default value counts as a difference on its own; the later checks are
            // skipped once a row is known to differ.
            if (StringUtils.isNotBlank(rowObj.getString(KEY_DEFAULTVALUE))) {
                changeFields.add(i);
                continue;
            }
            // Must-input is compared with the baseline using Objects.equals, so a null cell also
            // counts as differing from a boolean baseline.
            if (!Objects.equals(rowObj.get(KEY_MUSTINPUT_D), ctlInfo.isMustInput())) {// 必录
                changeFields.add(i);
                continue;
            }
            boolean isChanged = false;
            // Any one visibility status that differs from isVisible for that status marks the row.
            for (Map.Entry<String, String> entry : VISIBLE2STATUS.entrySet()) {
                if (!Objects.equals(rowObj.get(entry.getKey()), ctlInfo.isVisible(entry.getValue()))) {// 可见态
                    isChanged = true;
                    break;
                }
            }
            if (isChanged) {
                changeFields.add(i);
                continue;
            }
            // Checked only when no visibility status differed, since isChanged is still false
            // here.
            for (Map.Entry<String, String> entry : LOCK2STATUS.entrySet()) {
                if (!Objects.equals(rowObj.get(entry.getKey()), ctlInfo.isLock(entry.getValue()))) {// 锁定态
                    isChanged = true;
                    break;
                }
            }
            if (isChanged) {
                changeFields.add(i);
                continue;
            }
        }
        // The stored entry is rebuilt from scratch on every save, so rows that now match the
        // baseline are dropped, e.g. of five display rows with rows 1 and 3 changed, exactly two
        // stored rows remain.
        if (getModel().getEntryRowCount(KEY_FIELD_CONTROL_ENTRY_STORE) > 0) {
            // 移除差异化数据分录
            getModel().deleteEntryData(KEY_FIELD_CONTROL_ENTRY_STORE);
        }
        if (!changeFields.isEmpty()) {
            getModel().batchCreateNewEntryRow(KEY_FIELD_CONTROL_ENTRY_STORE, changeFields.size());
            int i = 0;
            for (int changeFieldIdx : changeFields) {
                DynamicObject displayRowObj = displayEntry.get(changeFieldIdx);
                for (Map.Entry<String, String> entry : DISPLAY2STORE.entrySet()) {
                    // Store row i receives every mapped column of the i-th changed display row.
                    getModel().setValue(entry.getValue(), displayRowObj.get(entry.getKey()), i);
                }
                i++;
            }
        }
    }

    /**
     * For each display row the first differential info with the same field key is overlaid; only
     * statuses present in its maps are written, and a null must-input or blank default keeps the
     * baseline value, e.g. a lock map {"edit": true} sets only editenabled_d.
     */
    private void drawDifferentialInfo(String formId, long billTypeId) {
        List<DifferentialControlInfo> difInfos =
            BillTypeDifferentialHelper.getDifferentialControlInfos(formId, billTypeId);
        int rows = getModel().getEntryRowCount(KEY_FIELD_CONTROL_ENTRY_DISPLAY);
        for (int i = 0; i < rows; i++) {
            String fieldKey = (String)getModel().getValue(KEY_FIELDKEY, i);
            // A copy of the loop index is needed because the lambdas below require an effectively
            // final variable.
            int rowIdex = i;
            Optional<DifferentialControlInfo> difInfo =
                difInfos.stream().filter(info -> info.getFieldKey().equals(fieldKey)).findFirst();
            if (difInfo.isPresent()) {
                if (!difInfo.get().getLock().isEmpty()) {
                    LOCK2STATUS.forEach((statusKey, status) -> {
                        if (difInfo.get().getLock().containsKey(status)) {
                            getModel().setValue(statusKey, difInfo.get().getLock().get(status), rowIdex);
                        }
                    });
                }
                if (!difInfo.get().getVisible().isEmpty()) {
                    VISIBLE2STATUS.forEach((statusKey, status) -> {
                        if (difInfo.get().getVisible().containsKey(status)) {
                            getModel().setValue(statusKey, difInfo.get().getVisible().get(status), rowIdex);
                        }
                    });
                }
                if (difInfo.get().isMustInput() != null) {
                    getModel().setValue(KEY_MUSTINPUT_D, difInfo.get().isMustInput(), rowIdex);
                }

                if (StringUtils.isNotBlank(difInfo.get().getDefaultValue())) {
                    // 默认值
                    getModel().setValue(KEY_DEFAULTVALUE, difInfo.get().getDefaultValue(), rowIdex);
                }

            }
        }
    }

    /**
     * Queries every bill type of the same bill form flagged default; any id other than this
     * record's pk means the flag would not be unique, while the record finding only itself, or no
     * rows, passes.
     */
    private boolean ensureDefaultBilltypeUnique() {
        Boolean isDefault = (Boolean)getModel().getValue(KEY_ISDEFAULT);
        if (isDefault) {
            DynamicObject billform = (DynamicObject)getModel().getValue(KEY_BILLFORMID);
            Object pkValue = billform.getPkValue();
            QFilter[] filters = new QFilter[2];
            filters[0] = new QFilter(KEY_BILLFORMID, "=", pkValue);
            filters[1] = new QFilter(KEY_ISDEFAULT, "=", Boolean.TRUE);
            DynamicObjectCollection col = ORM.create().query(FORMID_BOS_BILLTYPE, "id", filters);
            if (!col.isEmpty()) {
                Object modelPKId = getModel().getDataEntity().getPkValue();
                for (DynamicObject billtypeObj : col) {
                    if (!Objects.equals(billtypeObj.get("id"), modelPKId)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * 单据参数设置界面
     */
    private void drawBillTypeParameterPage() {
        // The parameter form id comes from the bill entity's billTypePara; when it is blank
        // nothing is shown and the cached parameter page id is left as it was.
        DynamicObject billObj = (DynamicObject)getModel().getValue(KEY_BILLFORMID);
        String formId = billObj.getPkValue().toString();
        BillEntityType dt = (BillEntityType)EntityMetadataCache.getDataEntityType(formId);
        String billTypePara = dt.getBillTypePara();
        if (StringUtils.isNotBlank(billTypePara)) {
            // The container is shown and the "zwsjpanelap" panel hidden when a parameter form
            // exists.
            getView().setVisible(Boolean.TRUE, "parametercontainor");
            getView().setVisible(Boolean.FALSE, "zwsjpanelap");
            ParameterShowParameter parameterShowParam = new ParameterShowParameter();
            parameterShowParam.getOpenStyle().setShowType(ShowType.InContainer);
            parameterShowParam.getOpenStyle().setTargetKey("parametercontainor");
            parameterShowParam.setFormId(billTypePara);
            // A saved record, or the copy source, binds the parameter form to its parameters and
            // opens it in view status; a new record with pk 0 opens it unbound.
            Object pkValue = getBindBillTypeId();
            if (pkValue != null && !pkValue.equals(0L)) {
                parameterShowParam.setCustomParam("bindformid", formId);
                parameterShowParam.setCustomParam("bindbilltypeid", pkValue);
                parameterShowParam.setStatus(OperationStatus.VIEW);
            }
            // 参数设置界面不自动关闭
            parameterShowParam.setCustomParam("notNeedClose", "true");
            getView().showForm(parameterShowParam);
            // The page id is cached so save, submit and lock handling can later find the embedded
            // view.
            getPageCache().put(PARAMETER_PAGE_ID, parameterShowParam.getPageId());
        }
        log.info("drawBillTypeParameterPage end, formId :{}, billTypePara :{}", formId, billTypePara);

    }

    /**
     * 专项默认值编辑界面
     * 
     * @param row
     * @param fieldType 字段类型
     */
    private FormShowParameter createDefValueEditFormShowParatemer(int row, String fieldType) {

        // Opens the default-value editor modally with a one-element list describing the field, and
        // routes its result to closedCallBack under KEY_DEFAULTVALUE.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("ide_defaultvalueedit");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // 字段属性信息
        Map<String, Object> mockContext = new HashMap<>();
        // 字段类型
        mockContext.put("_Type_", fieldType);
        // 字段标识
        mockContext.put("Key", getModel().getValue(KEY_FIELDKEY, row));

        DynamicObject bizObj = (DynamicObject)getModel().getValue(KEY_BILLFORMID);
        String fieldKey = getModel().getValue(KEY_FIELDKEY, row).toString();
        // 表单标识
        mockContext.put("FormId", bizObj.getPkValue());
        // The field's property is looked up on the bill entity to add the base entity for basedata
        // fields and the assistant type for assistant fields.
        MainEntityType dt = EntityMetadataCache.getDataEntityType(bizObj.getPkValue().toString());
        IDataEntityProperty prop = dt.getAllFields().get(fieldKey);
        // Multi-basedata passes its base entity id as is, while single basedata resolves it to an
        // entity metadata id through MetadataDao.
        if (prop instanceof MulBasedataProp) {
            // 多基础资料字段基础资料实体标识，而且实体标识是number
            mockContext.put("BaseEntityId", ((MulBasedataProp)prop).getBaseEntityId());
        } else if (prop instanceof BasedataProp) {
            String id = MetadataDao.getIdByNumber(((BasedataProp)prop).getBaseEntityId(), MetaCategory.Entity);
            mockContext.put("BaseEntityId", id);
        }

        if (prop instanceof AssistantProp) {
            // 辅助资料
            mockContext.put("AsstTypeId", ((AssistantProp)prop).getAsstTypeId());
        }

        parameter.setCustomParam("context", Collections.singletonList(mockContext));
        parameter.setCloseCallBack(new CloseCallBack(this, KEY_DEFAULTVALUE));

        return parameter;

    }

    /**
     * 打印模板下拉框
     */
    private void updatePrintTemplateComboItem() {
        String billNumber = getCurrentFormId();
        // A per-tenant system property, "false" when unset, switches between the reflective
        // service and the form metadata query.
        boolean isIsolated =
            Boolean.parseBoolean(System.getProperty(RequestContext.get().getTenantId() + "_printtpl.org.enable", "false"));
        ComboEdit combo = (ComboEdit)this.getControl("defprinttemplate");
        List<ComboItem> templateList = new ArrayList<ComboItem>(10);
        List<Map<String, String>> templates = isIsolated ? getTemplates(billNumber) : getTemplatesByNumber(billNumber);
        for (Map<String, String> template : templates) {
            String templateNumber = template.get("templateNumber");
            Object templateNo;
            // In the isolated mode a non-blank "templateNo" replaces "templateNumber" as the combo
            // value.
            if (isIsolated && StringUtils.isNotBlank(templateNo = template.get("templateNo"))) {
                templateNumber = templateNo.toString();
            }
            // The "tempalteName" key is spelled the same way in getTemplatesByNumber, and both
            // spellings must match for the label to appear.
            templateList.add(new ComboItem(new LocaleString(template.get("tempalteName")), templateNumber));
        }
        combo.setComboItems(templateList);
    }

    /**
     * Loads the template service reflectively and calls getUserPermPrintTemplates; any exception
     * is logged and yields an empty list, so the combo becomes empty.
     */
    private List<Map<String, String>> getTemplates(String billNumber) {
        String className = "kd.bos.template.orgctrl.service.PrintTemplateServiceImpl";
        try {
            Class<?> factory = TypesContainer.getOrRegister(className);
            return (List<Map<String, String>>)MethodUtils.invokeMethod(factory.newInstance(), "getUserPermPrintTemplates",
                    new Object[] {billNumber});
        } catch (Exception e) {
            log.error("套打模版组织隔离反射类失败", e);
            return Collections.emptyList();
        }
    }

    /**
     * 获取当前单据类型对应的表单标识
     * 
     * @return
     */
    private String getCurrentFormId() {
        // Returns the bill form's number through its entity type's number property, or null when
        // no bill form is set.
        DynamicObject curBill = (DynamicObject)this.getModel().getValue(KEY_BILLFORMID);
        if (curBill == null) {
            return null;
        }
        // 单据标识
        RefEntityType rdType = (RefEntityType)curBill.getDataEntityType();
        return curBill.get(rdType.getNumberProperty()).toString();
    }

    /**
     * 获取当前方案设置的表单标识
     * 
     * @return
     */
    private String getCurrentLayoutFormId() {
        // Resolves the selected layout id to a layout number through the list cached by
        // bindLayout; a blank selection or an id not in the list gives null.
        String id = (String)getModel().getValue(KEY_LAYOUT_SCHEME);
        if (StringUtils.isBlank(id)) {
            return null;
        }
        String layoutCache = getPageCache().get(CACHE_KEY_LAYOUTS);
        List<Map<String, Object>> layouts = SerializationUtils.fromJsonStringToList(layoutCache, Map.class);
        Optional<Map<String, Object>> op = layouts.stream().filter(item -> item.get("id").equals(id)).findFirst();
        return op.isPresent() ? (String)op.get().get("number") : null;
    }

    private List<Map<String, String>> getTemplatesByNumber(String billNumber) {

        QFilter[] qFilters = new QFilter[2];
        // Finds print-model form metadata whose base data number is the bill number, returning
        // each one's number and name.
        qFilters[0] = new QFilter("basedatafield.number", "=", billNumber);
        qFilters[1] = new QFilter("modeltype", "=", "PrintModel");
        DynamicObjectCollection templates =
            QueryServiceHelper.query("bos_formmeta", "number,name", qFilters);
        List<Map<String, String>> templateDatas = new ArrayList<>();
        templates.forEach(template -> {
            Map<String, String> singleTemplate = new HashMap<>();
            singleTemplate.put("templateNumber", template.getString("number"));
            String name = template.getString("name");
            singleTemplate.put("tempalteName", name);
            templateDatas.add(singleTemplate);
        });

        return templateDatas;
    }

    /**
     * 构建单据类型字段控制信息显示分录
     * 
     * @param formId
     */
    private void buildDisplayFieldControlEntry(String formId, String orginalFormId) {
        // Clears and recreates the display rows, one per baseline entry, inside beginInit and
        // endInit, then refreshes the entry control; the map's iteration order sets the row order
        // that lockLimitEditCell relies on.
        getModel().beginInit();
        Map<String, BillTypeControlInfo> ctlInfos = getBillTypeControlInfos(formId, orginalFormId);
        int size = ctlInfos.size();
        // 移除数据
        if (getModel().getEntryRowCount(KEY_FIELD_CONTROL_ENTRY_DISPLAY) > 0) {
            getModel().deleteEntryData(KEY_FIELD_CONTROL_ENTRY_DISPLAY);
        }
        if (size > 0) {
            getModel().batchCreateNewEntryRow(KEY_FIELD_CONTROL_ENTRY_DISPLAY, size);
        }
        // 装载数据
        int i = 0;
        for (Map.Entry<String, BillTypeControlInfo> ctlInfo : ctlInfos.entrySet()) {
            buildDisplayFieldControlRow(ctlInfo.getValue(), i++);
        }
        getModel().endInit();
        getView().updateView(KEY_FIELD_CONTROL_ENTRY_DISPLAY);
    }

    /**
     * The first call fixes the map; later calls return it even when given different form ids.
     */
    private Map<String, BillTypeControlInfo> getBillTypeControlInfos(String formId, String orginalFormId) {
        if (billTypeControlInfoMap == null) {
            this.billTypeControlInfoMap = BillTypeDifferentialHelper.getFullControlInfos(formId, orginalFormId);
        }
        return billTypeControlInfoMap;
    }

    private void buildDisplayFieldControlRow(BillTypeControlInfo ctlInfo, int i) {
        IDataModel model = this.getModel();
        model.setValue(KEY_FIELDKEY, ctlInfo.getFieldKey(), i);
        model.setValue(KEY_ENTITYFIELDKEY, ctlInfo.getEntityFieldKey(), i);
        model.setValue(KEY_FIELD_NAME, ctlInfo.getFieldName(), i);
        model.setValue(KEY_DEFAULTFUNCPARAM, ctlInfo.getFieldType(), i);
        // sysmustinput_d keeps the baseline must-input value next to the editable mustinput_d.
        model.setValue("sysmustinput_d", ctlInfo.isMustInput(), i);
        model.setValue(KEY_MUSTINPUT_D, ctlInfo.isMustInput(), i);
        LOCK2STATUS.forEach((statusKey, status) -> {
            model.setValue(statusKey, ctlInfo.isLock(status), i);
        });
        VISIBLE2STATUS.forEach((statusKey, status) -> {
            model.setValue(statusKey, ctlInfo.isVisible(status), i);
        });
    }

    /**
     * Walks the same cached map in the same order as the build, so the i-th entry locks cells of
     * display row i; without a bill form or a resolved layout nothing is locked.
     */
    private void lockLimitEditCell() {
        String formId = getCurrentFormId();
        String layoutFormId = getCurrentLayoutFormId();
        if (StringUtils.isBlank(formId) || StringUtils.isBlank(layoutFormId)) {
            return;
        }
        Map<String, BillTypeControlInfo> ctlInfos = getBillTypeControlInfos(layoutFormId, formId);
        int i = 0;
        for (Map.Entry<String, BillTypeControlInfo> entry : ctlInfos.entrySet()) {
            BillTypeControlInfo ctlInfo = entry.getValue();
            int rowIndex = i++;
            // A field the baseline already requires cannot have must-input turned off.
            if (ctlInfo.isMustInput()) {
                lockCell(KEY_MUSTINPUT_D, rowIndex);
            }

            LOCK2STATUS.forEach((statusKey, status) -> {
                if (ctlInfo.isLock(status)) {
                    lockCell(statusKey, rowIndex);
                }
            });

            // Statuses in which the baseline hides a field cannot be made visible.
            VISIBLE2STATUS.forEach((statusKey, status) -> {
                if (!ctlInfo.isVisible(status)) {
                    lockCell(statusKey, rowIndex);
                }
            });

            // 如果默认值不存储值，则表示不支持专项默认值
            if (ctlInfo.getDefValueType() == 0
                || UNSUPPORTED_FIELDS.contains(ctlInfo.getFieldType())) {
                lockCell(KEY_DEFAULTVALUE, rowIndex);
            }

            // A must-input type of 0 locks the must-input cell whatever the baseline value.
            if (ctlInfo.getMustInputType() == 0) {
                lockCell(KEY_MUSTINPUT_D, rowIndex);
            }

        }
    }

    /**
     * 锁定编辑元
     * 
     * @param key
     * @param row
     */
    private void lockCell(String key, int row) {
        // The entry key is set before disabling so setEnable applies to that row of the display
        // entry.
        FieldEdit cellEdit = (FieldEdit)this.getView().getControl(key);
        cellEdit.setEntryKey(KEY_FIELD_CONTROL_ENTRY_DISPLAY);
        cellEdit.setEnable("", false, row);
    }

    /**
     * 设置参数界面的锁定状态
     */
    private void decideParameterViewLock() {
        // The parameter form is locked when the show parameter is in submit or audit status or the
        // bill status field holds "B" or "C", and set to edit otherwise; nothing happens without a
        // cached page id or a live view.
        String parameterPageId = this.getPageCache().get(PARAMETER_PAGE_ID);
        if (StringUtils.isNotBlank(parameterPageId)) {
            IFormView parameterView = this.getView().getViewNoPlugin(parameterPageId);
            if (parameterView == null) {
                return;
            }
            BillShowParameter billshowParameter = (BillShowParameter)this.getView().getFormShowParameter();

            BillEntityType dt = (BillEntityType)getModel().getDataEntityType();
            String billStatusKey = dt.getBillStatus();
            String billStatus = (String)getModel().getValue(billStatusKey);
            // 提交态、审核态时锁定参数界面，否则可操作
            if (BillOperationStatus.SUBMIT == billshowParameter.getBillStatus()
                || BillOperationStatus.AUDIT == billshowParameter.getBillStatus() || "B".equalsIgnoreCase(billStatus)
                || "C".equalsIgnoreCase(billStatus)) {
                // 锁定参数设置界面
                parameterView.setStatus(OperationStatus.VIEW);
            } else {
                parameterView.setStatus(OperationStatus.EDIT);
            }
            // 同步状态
            this.getView().sendFormAction(parameterView);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        // Both template pickers list only templates whose bizobject equals the current bill form
        // id.
        IDataEntityProperty prop = e.getProperty();
        if ("importtpl".equalsIgnoreCase(prop.getName()) || "exporttpl".equalsIgnoreCase(prop.getName())) {
            ListShowParameter lsp = (ListShowParameter)e.getFormShowParameter();
            lsp.getListFilterParameter().getQFilters()
                .add(new QFilter("bizobject", "=", this.getModel().getValue("billformid_id")));
        }
    }

    @Override
    public void customEvent(CustomEventArgs e) {
        super.customEvent(e);
        // Reached through fireCustomEventParametersave: the event arguments hold the parameter
        // page id, whose model is bound to this bill form and bill type before parametersave runs.
        if (StringUtils.equals(e.getEventName(), APPCACHE_PARAMSETTING)) {
            String parameterPageId = e.getEventArgs();
            if (StringUtils.isNotBlank(parameterPageId)) {
                IFormView parameterView = this.getView().getView(parameterPageId);
                if (parameterView != null) {
                    IParameterModel parameterModel = (IParameterModel)parameterView.getModel();
                    parameterModel
                        .setBindFormId(((DynamicObject)getModel().getValue(KEY_BILLFORMID)).getPkValue().toString());
                    parameterModel.setBindBillTypeId((Long)getModel().getDataEntity().getPkValue());
                    parameterView.invokeOperation("parametersave");
                }
            }
        }
    }

    private void fireCustomEventParametersave(String parameterPageId) {
        // Builds one customEvent call with the arguments "", the event name and the page id, and
        // dispatches it through the form service of the child view's service app against this
        // page.
        IFormView childView = this.getView().getViewNoPlugin(parameterPageId);
        if (childView == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>(3);
        params.put("methodName", "customEvent");
        List<Object> args = new ArrayList<>(3);
        args.add("");
        args.add(APPCACHE_PARAMSETTING);
        args.add(parameterPageId);
        params.put("args", args);
        List<Map<String, Object>> paramsList = new ArrayList<>(1);
        paramsList.add(params);

        String paramsStr = SerializationUtils.toJsonString(paramsList);
        String appId = childView.getFormShowParameter().getServiceAppId();
        String serviceAppId = ServiceLookup.getServiceAppId(appId);
        DispatchService service = ServiceLookup.lookup(DispatchService.class, serviceAppId);
        service.invoke("kd.bos.service.ServiceFactory", "FormService", "batchInvokeAction",
            new Object[] {this.getView().getPageId(), paramsStr});
    }

    /**
     * Prefers the copy source pk cached in afterCopyData, so a copied bill type shows its source's
     * parameters; otherwise the current record's pk.
     */
    private Object getBindBillTypeId() {
        IPageCache pageCache = getView().getPageCache();
        Object copyPkValue = pageCache.get(PAGECACHE_COPYPKVALUE) == null ? null
            : Long.valueOf(pageCache.get(PAGECACHE_COPYPKVALUE));
        if (copyPkValue == null) {
            copyPkValue = getModel().getDataEntity().getPkValue();
        }
        return copyPkValue;
    }

}
