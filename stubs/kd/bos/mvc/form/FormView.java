// Stand-in for the platform's FormView: a page opened by the host from its metadata. It raises the plug-ins' events, runs operations, keeps its controls, and records what it is asked to show so a test or a try can read it.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterMoveEntryEventArgs;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.IDataModelChangeListener;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.Plugin;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.TreeEntryProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormConfig;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.container.FormRoot;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.cache.PageCache;
import kd.bos.service.ServiceFactory;

public class FormView implements IFormView {
    private static final String[] CONTROL_PACKAGES = {"kd.bos.form.control.", "kd.bos.form.container.", "kd.bos.form.field.",
        "kd.bos.list.", "kd.bos.ext.form.control.", "kd.bos.form.cardentry.", "kd.bos.report."};

    protected FormShowParameter formShowParameter;
    protected FormConfig config;
    protected IFormView parentView;
    protected AbstractFormDataModel model;
    protected final FormViewPluginProxy pluginProxy = createPluginProxy();
    protected PageCache pageCache;
    protected final Map<String, Control> controls = new HashMap<>();
    protected final ClientViewProxy clientViewProxy = new ClientViewProxy(this);
    private final Map<String, List<Object[]>> records = new LinkedHashMap<>();
    private final Map<String, Boolean> visibleStates = new HashMap<>();
    private final Map<String, Boolean> enableStates = new HashMap<>();
    private Object returnData;
    private boolean closed;
    private static int requestDepth;
    private static int requestCount;
    private int pluginsRequest;
    private final java.util.Set<String> pluginControls = new java.util.HashSet<>();

    /** Binds the page to its parameter, metadata and parent, and makes its model and plug-ins. */
    public void init(FormShowParameter parameter, FormConfig config, IFormView parentView) {
        this.formShowParameter = parameter;
        this.config = config;
        this.parentView = parentView;
        this.pageCache = new PageCache(parameter.getPageId());
        this.model = createModel(entityType());
        model.addDataModelChangeListener(modelListener);
    }

    /**
     * Runs one request from outside (a user's action, a confirm answer, a child page's close, a timer tick): as on the platform, the
     * page's first event in a request gets new plug-in instances; the events raised inside the request share them.
     */
    public <T> T request(Supplier<T> call) {
        if (requestDepth++ == 0) {
            requestCount++;
        }
        try {
            if (pluginsRequest != requestCount) {
                createPlugins();
            }
            return call.get();
        } finally {
            requestDepth--;
        }
    }

    public void request(Runnable call) {
        request(() -> {
            call.run();
            return null;
        });
    }

    /** Makes the plug-ins the metadata names; made anew for a later request, they are raised initialize and registerListener, and the controls forget the listeners of the old ones. */
    private void createPlugins() {
        boolean renew = pluginsRequest != 0;
        pluginsRequest = requestCount;
        pluginProxy.getPlugIns().clear();
        controls.keySet().removeAll(pluginControls);
        controls.values().forEach(Control::clearListeners);
        for (Plugin p : plugins()) {
            try {
                IFormPlugin plugin = (IFormPlugin) Class.forName(p.getClassName()).getDeclaredConstructor().newInstance();
                plugin.setView(this);
                pluginProxy.registerPlugin(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create the plug-in " + p.getClassName(), e);
            }
        }
        if (renew) {
            EventObject e = new EventObject(this);
            pluginProxy.fire(IFormPlugin.class, IFormPlugin::initialize);
            pluginProxy.fire(IFormPlugin.class, p -> p.registerListener(e));
        }
    }

    /** The model's changes reach the plug-ins of the request they are raised in (a value a user enters is a request of its own). */
    private final IDataModelChangeListener modelListener = new IDataModelChangeListener() {
        public void propertyChanged(PropertyChangedArgs e) {
            fireModel(l -> l.propertyChanged(e));
        }

        public void afterMoveEntryUp(AfterMoveEntryEventArgs e) {
            fireModel(l -> l.afterMoveEntryUp(e));
        }

        public void afterMoveEntryDown(AfterMoveEntryEventArgs e) {
            fireModel(l -> l.afterMoveEntryDown(e));
        }

        public void afterSetEntryTop(AfterMoveEntryEventArgs e) {
            fireModel(l -> l.afterSetEntryTop(e));
        }

        public void afterSetEntryBottom(AfterMoveEntryEventArgs e) {
            fireModel(l -> l.afterSetEntryBottom(e));
        }
    };

    private void fireModel(Consumer<IDataModelChangeListener> event) {
        request(() -> pluginProxy.fire(IDataModelChangeListener.class, event));
    }

    /** The plug-in instance of the current request that stands for an owner given in an earlier one (of the same class). */
    private Object currentPlugin(Object owner) {
        IFormPlugin current = owner instanceof IFormPlugin ? pluginOfClass(owner.getClass().getName()) : null;
        return current != null ? current : owner;
    }

    /** The page's plug-in of the current request whose class has the given name, or null. */
    public IFormPlugin pluginOfClass(String className) {
        for (IFormPlugin p : pluginProxy.getPlugIns()) {
            if (p.getClass().getName().equals(className)) {
                return p;
            }
        }
        return null;
    }

    protected List<Plugin> plugins() {
        return config == null ? Collections.emptyList() : config.getPlugins();
    }

    protected MainEntityType entityType() {
        return config == null ? new MainEntityType(formShowParameter.getFormId()) : EntityMetadataCache.getDataEntityType(config.getEntityTypeId());
    }

    protected AbstractFormDataModel createModel(MainEntityType type) {
        return new AbstractFormDataModel(type);
    }

    /** Raises the events of opening, in the platform's order, up to the data being bound. */
    public void open() {
        EventObject e = new EventObject(this);
        pluginProxy.fire(IFormPlugin.class, IFormPlugin::initialize);
        pluginProxy.fire(IFormPlugin.class, p -> p.registerListener(e));
        LoadCustomControlMetasArgs metas = new LoadCustomControlMetasArgs(formShowParameter);
        pluginProxy.fire(IFormPlugin.class, p -> p.loadCustomControlMetas(metas));
        if (!metas.getItems().isEmpty()) {
            record("loadCustomControlMetas", metas.getItems());
        }
        if (!metas.getInvisibleInstructions().isEmpty()) {
            record("invisibleInstructions", metas.getInvisibleInstructions());
        }
        GetEntityTypeEventArgs types = new GetEntityTypeEventArgs(model.getDataEntityType());
        pluginProxy.fire(IFormPlugin.class, p -> p.getEntityType(types));
        if (types.getNewEntityType() != null) {
            model.setEntityType(types.getNewEntityType());
        }
        loadData();
        pluginProxy.fire(IFormPlugin.class, p -> p.beforeBindData(e));
        pluginProxy.fire(IFormPlugin.class, p -> p.afterBindData(e));
    }

    /** Makes the page's data: a new data entity, unless a plug-in gives one. */
    protected void loadData() {
        BizDataEventArgs args = new BizDataEventArgs();
        pluginProxy.fire(IFormPlugin.class, p -> p.createNewData(args));
        model.beginInit();
        if (args.getDataEntity() != null) {
            model.createNewData(args.getDataEntity());
        } else {
            model.createNewData();
        }
        model.endInit();
        pluginProxy.fire(IFormPlugin.class, p -> p.afterCreateNewData(new EventObject(this)));
        model.setDataChanged(false);
    }

    // ---- what the view was asked to show ----

    public void record(String what, Object... args) {
        records.computeIfAbsent(what, k -> new ArrayList<>()).add(args);
    }

    /** Every call of one kind the view recorded (showTipNotification, showForm, addAction, ...), each with its arguments. */
    public List<Object[]> recorded(String what) {
        return records.getOrDefault(what, Collections.emptyList());
    }

    /** The first argument of the last call of one kind, or null. */
    public Object lastShown(String what) {
        List<Object[]> list = recorded(what);
        return list.isEmpty() || list.get(list.size() - 1).length == 0 ? null : list.get(list.size() - 1)[0];
    }

    /** The visibility last set on a control, or null when none was set. */
    public Boolean getVisibleState(String key) {
        return visibleStates.get(key.toLowerCase());
    }

    public Boolean getEnableState(String key) {
        return enableStates.get(key.toLowerCase());
    }

    public boolean isClosed() {
        return closed;
    }

    public Object getReturnData() {
        return returnData;
    }

    // ---- what a user does ----

    public void click(String key) {
        request(() -> {
            Control c = getControl(key);
            BeforeClickEvent before = new BeforeClickEvent(c);
            c.fire(ClickListener.class, l -> l.beforeClick(before));
            if (!before.isCancel()) {
                c.fire(ClickListener.class, l -> l.click(new EventObject(c)));
                invokeBoundOperation(key);
            }
        });
    }

    public void itemClick(String toolbarKey, String itemKey) {
        request(() -> {
            Control c = getControl(toolbarKey);
            BeforeItemClickEvent before = new BeforeItemClickEvent(c, itemKey, null);
            c.fire(ItemClickListener.class, l -> l.beforeItemClick(before));
            if (!before.isCancel()) {
                c.fire(ItemClickListener.class, l -> l.itemClick(new ItemClickEvent(c, itemKey, null)));
                invokeBoundOperation(itemKey);
            }
        });
    }

    /** A control (a button, a toolbar item) whose metadata binds it to an operation runs it after its click. */
    private void invokeBoundOperation(String key) {
        String operationKey = config == null ? null : config.getControlOperationKey(key);
        if (operationKey != null) {
            invokeOperation(operationKey);
        }
    }

    /** Answers the last confirm box: its owner is called back; an operation that owns it and has no callback of its own runs again. */
    public void answerConfirm(MessageBoxResult result) {
        request(() -> {
            List<Object[]> confirms = recorded("showConfirm");
            Object[] confirm = confirms.get(confirms.size() - 1);
            ConfirmCallBackListener listener = (ConfirmCallBackListener) confirm[4];
            // the OK button of an OK/Cancel box is handed back as Yes
            MessageBoxResult answer = result == MessageBoxResult.OK && confirm[2] == MessageBoxOptions.OKCancel ? MessageBoxResult.Yes : result;
            MessageBoxClosedEvent e = new MessageBoxClosedEvent(this, listener == null ? null : listener.getCallBackId(), answer, (String) confirm[6]);
            Object owner = listener == null ? null : currentPlugin(listener.getOwner());
            if (owner instanceof IConfirmCallBack) {
                ((IConfirmCallBack) owner).confirmCallBack(e);
            } else if (owner instanceof IFormPlugin) {
                ((IFormPlugin) owner).confirmCallBack(e);
            } else if (owner instanceof AbstractOperate) {
                if (result == MessageBoxResult.Yes || result == MessageBoxResult.OK) {
                    AbstractOperate op = (AbstractOperate) owner;
                    OperateOption option = op.getOption();
                    option.setVariableValue("sourceName", "MessageCallBackType");
                    invokeOperation(op.getOperateKey(), option);
                }
            } else {
                pluginProxy.fire(IFormPlugin.class, p -> p.confirmCallBack(e));
            }
        });
    }

    // ---- IFormView ----

    public String getPageId() {
        return formShowParameter.getPageId();
    }

    public String getEntityId() {
        return model.getDataEntityType().getName();
    }

    public String getFormId() {
        return formShowParameter.getFormId();
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public IDataModel getModel() {
        return model;
    }

    public IPageCache getPageCache() {
        return pageCache;
    }

    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control c = controls.get(key.toLowerCase());
        if (c == null) {
            c = controlOfPlugins(key);
            if (c != null) {
                pluginControls.add(key.toLowerCase());
            } else {
                c = createControl(key);
                if (c == null) {
                    return null;
                }
                c.setKey(key);
                c.setView(this);
            }
            controls.put(key.toLowerCase(), c);
        }
        return (T) c;
    }

    protected String controlType(String key) {
        return config == null ? null : config.getControlType(key, false);
    }

    protected Control createControl(String key) {
        String type = controlType(key);
        if (type == null && "reportlistap".equalsIgnoreCase(key)) {
            return null;
        }
        if (type != null) {
            for (String pkg : type.contains(".") ? new String[] {""} : CONTROL_PACKAGES) {
                try {
                    return (Control) Class.forName(pkg + type).getDeclaredConstructor().newInstance();
                } catch (ClassNotFoundException e) {
                    continue;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
            throw new IllegalArgumentException("Unknown control type " + type);
        }
        Object p = model.getDataEntityType().findProperty(key);
        if (p instanceof EntryProp) {
            return p instanceof TreeEntryProp ? new TreeEntryGrid() : new EntryGrid();
        }
        return p != null ? new FieldEdit() : new Control();
    }

    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        if (type.isInstance(model)) {
            return (T) model;
        }
        if (type.isInstance(this)) {
            return (T) this;
        }
        if (type == IPageCache.class) {
            return (T) pageCache;
        }
        if (type == IClientViewProxy.class) {
            return (T) clientViewProxy;
        }
        if (type == IFormController.class) {
            return (T) createController();
        }
        if (type == FormViewPluginProxy.class) {
            return (T) pluginProxy;
        }
        return ServiceFactory.getService(type);
    }

    public IFormView getParentView() {
        return parentView;
    }

    public IFormView getView(String pageId) {
        return SessionManager.getCurrent().getView(pageId);
    }

    public IFormView getViewNoPlugin(String pageId) {
        return getView(pageId);
    }

    public void setVisible(Boolean visible, String... keys) {
        record("setVisible", visible, keys);
        for (String key : keys) {
            visibleStates.put(key.toLowerCase(), visible);
        }
    }

    public void setEnable(Boolean enable, String... keys) {
        record("setEnable", enable, keys);
        for (String key : keys) {
            enableStates.put(key.toLowerCase(), enable);
        }
    }

    /**
     * Only recorded. There is no client to refresh, unlike the platform, where updateView sends
     * the page's current data to the client.
     */
    public void updateView() {
        record("updateView");
    }

    public void updateView(String key) {
        record("updateView", key);
        bindEntryGrid(key);
    }

    public void updateView(String key, int row) {
        record("updateView", key, row);
    }

    public void updateControlMetadata(String key, Map<String, Object> props) {
        record("updateControlMetadata", key, props);
    }

    /** Records the parameter and opens the form as a child page (a new browser page is the browser's to open); its custom parameters pass through JSON. */
    public void showForm(FormShowParameter parameter) {
        record("showForm", parameter);
        parameter.setParentPageId(getPageId());
        parameter.setParentFormId(getFormId());
        parameter.setCustomParams(JSON.parseObject(JSON.toJSONString(parameter.getCustomParams())));
        if (parameter.getOpenStyle().getShowType() == kd.bos.form.ShowType.NewBrowserPage) {
            return;
        }
        SessionManager.getCurrent().open(parameter, this);
    }

    public void showMessage(String message) {
        record("showMessage", message);
    }

    public void showTipNotification(String message) {
        record("showTipNotification", message);
    }

    public void showTipNotification(String message, Integer delay) {
        record("showTipNotification", message, delay);
    }

    public void showErrorNotification(String message) {
        record("showErrorNotification", message);
    }

    public void showSuccessNotification(String message) {
        record("showSuccessNotification", message);
    }

    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener callBack) {
        showConfirm(message, null, options, ConfirmTypes.Default, callBack, null, null);
    }

    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener callBack) {
        showConfirm(message, detail, options, types, callBack, null, null);
    }

    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener callBack,
            Map<Integer, String> btnNameMaps, String callBackValue) {
        record("showConfirm", message, detail, options, types, callBack, btnNameMaps, callBackValue);
    }

    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, OperateOption.create());
    }

    /** Runs the operation the metadata maps to the key, with the plug-ins' beforeDoOperation and afterDoOperation around it. */
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        return request(() -> {
            record("invokeOperation", operateKey, option);
            Map<String, Object> meta = operationMeta(operateKey);
            if (meta == null) {
                return null;
            }
            AbstractOperate op;
            try {
                op = (AbstractOperate) Class.forName((String) meta.get("class")).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            op.setView(this);
            op.setEntityId(getEntityId());
            op.initialize(plain(meta));
            op.setOption(option);
            if (option != null && option.containsVariable("sourceName")) {
                op.getParameter().put("sourceName", option.getVariableValue("sourceName"));
            }
            prepareOperation(op);
            OperationResult refused = refuseOperation(op);
            if (refused != null) {
                return refused;
            }
            BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(op);
            pluginProxy.fire(IFormPlugin.class, p -> p.beforeDoOperation(before));
            if (before.isCancel()) {
                return null;
            }
            OperationResult result = op.execute();
            pluginProxy.fire(IFormPlugin.class, p -> p.afterDoOperation(new AfterDoOperationEventArgs(op, operateKey, result)));
            return result;
        });
    }

    protected Map<String, Object> operationMeta(String key) {
        return config == null ? null : config.getOperation(key);
    }

    public void returnDataToParent(Object data) {
        record("returnDataToParent", data);
        returnData = data;
    }

    /** Closes the page (unless a plug-in cancels) and calls back the owner named by the parameter's CloseCallBack on the parent. */
    public void close() {
        request(() -> {
            BeforeClosedEvent before = new BeforeClosedEvent(this);
            pluginProxy.fire(IFormPlugin.class, p -> p.beforeClosed(before));
            if (before.isCancel() || closed) {
                return;
            }
            closed = true;
            record("close");
            SessionManager.getCurrent().remove(getPageId());
            CloseCallBack callBack = formShowParameter.getCloseCallBack();
            if (parentView instanceof FormView && callBack != null) {
                ((FormView) parentView).closedCallBack(callBack, this, returnData);
            }
        });
    }

    protected void closedCallBack(CloseCallBack callBack, IFormView child, Object data) {
        request(() -> {
            ClosedCallBackEvent e = new ClosedCallBackEvent(getService(IFormController.class), callBack.getActionId(), data);
            e.setView(child);
            Object owner = currentPlugin(callBack.getPlugin());
            if (owner == null) {
                owner = pluginOfClass(callBack.getClassName());
            }
            if (owner == null && callBack.getClassName() != null) {
                try {
                    owner = Class.forName(callBack.getClassName()).getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException(ex);
                }
                if (owner instanceof AbstractOperate) {
                    ((AbstractOperate) owner).setView(this);
                }
            }
            if (owner instanceof ICloseCallBack) {
                ((ICloseCallBack) owner).closedCallBack(e);
            } else if (owner instanceof IFormPlugin) {
                ((IFormPlugin) owner).closedCallBack(e);
            }
        });
    }

    public void sendFormAction(IFormView view) {
        record("sendFormAction", view);
    }

    public void setStatus(OperationStatus status) {
        record("setStatus", status);
        formShowParameter.setStatus(status);
    }

    public void cacheFormShowParameter() {
        record("cacheFormShowParameter");
        pageCache.put(FormShowParameter.class.getSimpleName(), FormShowParameter.toJsonString(formShowParameter));
    }

    public void showLoading(LocaleString text) {
        record("showLoading", text);
    }

    public void hideLoading() {
        record("hideLoading");
    }

    /**
     * Only recorded. No page is opened, unlike the platform, where the client opens the url.
     */
    public void openUrl(String url) {
        record("openUrl", url);
    }

    /**
     * Only recorded. Nothing is fetched, unlike the platform, where the client downloads the file
     * at the url.
     */
    public void download(String url) {
        record("download", url);
    }

    protected FormViewPluginProxy createPluginProxy() {
        return new FormViewPluginProxy();
    }

    /** The controller of the page: it loads the page's data again. */
    protected IFormController createController() {
        return new FormController(this);
    }

    /** Hands an operation what the page knows before it runs: the form its bills open in. */
    protected void prepareOperation(AbstractOperate op) {
        setViewBillFormId(op, getFormId());
    }

    /** The failed result of an operation the page does not run, or null: a form runs every operation. */
    protected OperationResult refuseOperation(AbstractOperate op) {
        return null;
    }

    protected static void setViewBillFormId(AbstractOperate op, String formId) {
        try {
            if (org.apache.commons.beanutils.PropertyUtils.isWriteable(op, "viewBillFormId")) {
                org.apache.commons.beanutils.PropertyUtils.setProperty(op, "viewBillFormId", formId);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void showOperationResult(OperationResult result) {
        record("showOperationResult", result);
    }

    public void showOperationResult(OperationResult result, String operateName) {
        record("showOperationResult", result, operateName);
    }

    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener callBack,
            Map<Integer, String> btnNameMaps) {
        showConfirm(message, detail, options, types, callBack, btnNameMaps, null);
    }

    /** The form's controls: those its metadata declares, then its head fields and entries. */
    public FormRoot getRootControl() {
        FormRoot root = new FormRoot();
        java.util.Set<String> keys = new java.util.LinkedHashSet<>();
        if (config != null && config.getMeta().getJSONObject("controls") != null) {
            keys.addAll(config.getMeta().getJSONObject("controls").keySet());
        }
        for (kd.bos.dataentity.metadata.IDataEntityProperty p : model.getDataEntityType().getProperties()) {
            if (p != model.getDataEntityType().getPrimaryKey()) {
                keys.add(p.getName());
            }
        }
        for (String key : keys) {
            root.getItems().add(getControl(key));
        }
        return root;
    }

    /** Loads the page's data again, as its controller does. */
    void reloadData() {
        loadData();
        updateView();
    }

    /** An updated entry grid is bound to its rows again, which raises its data-bind event. */
    private void bindEntryGrid(String key) {
        if (key != null && controls.get(key.toLowerCase()) instanceof EntryGrid) {
            ((EntryGrid) controls.get(key.toLowerCase())).bindData();
        }
    }

    /** A user clicks a row of an entry grid. */
    public void entryRowClick(String entryKey, int row) {
        ((EntryGrid) getControl(entryKey)).entryRowClick(row);
    }

    public void showErrMessage(String message, String detail) {
        record("showErrMessage", message, detail);
    }

    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener callBack) {
        showConfirm(message, null, options, types, callBack, null, null);
    }

    /** The client raises a custom event of a control (a link or a button of a custom control). */
    public void customEvent(String key, String eventName, String eventArgs) {
        request(() -> {
            CustomEventArgs e = new CustomEventArgs(this, key, eventName, eventArgs);
            pluginProxy.fire(IFormPlugin.class, p -> p.customEvent(e));
        });
    }

    /** The control a plug-in gives for a key (onGetControl), or null. */
    protected Control controlOfPlugins(String key) {
        kd.bos.form.events.OnGetControlArgs e = new kd.bos.form.events.OnGetControlArgs(this, key);
        pluginProxy.fire(IFormPlugin.class, p -> p.onGetControl(e));
        return e.getControl();
    }

    /**
     * The form service's batch of client calls on this page ([{key, methodName, args}]): each is raised to the plug-ins as a custom
     * event (methodName "customEvent": its args are key, event name and event args; otherwise the method name is the event name and
     * the args go as JSON). The reply is the client actions the plug-ins added meanwhile, as JSON [{a, p}].
     */
    public String batchInvokeAction(String requests) {
        return request(() -> {
            int before = recorded("addAction").size();
            for (Object o : JSON.parseArray(requests)) {
                com.alibaba.fastjson.JSONObject request = (com.alibaba.fastjson.JSONObject) o;
                com.alibaba.fastjson.JSONArray args = request.getJSONArray("args");
                if ("customEvent".equals(request.getString("methodName"))) {
                    customEvent(args.getString(0), args.getString(1), args.getString(2));
                } else {
                    customEvent(request.getString("key"), request.getString("methodName"), args == null ? null : args.toJSONString());
                }
            }
            List<Map<String, Object>> actions = new ArrayList<>();
            List<Object[]> added = recorded("addAction");
            for (Object[] action : added.subList(before, added.size())) {
                Map<String, Object> a = new LinkedHashMap<>();
                a.put("a", action[0]);
                a.put("p", action[1]);
                actions.add(a);
            }
            return JSON.toJSONString(actions);
        });
    }

    /** A user enters a value in a field (of an entry row, or -1): the plug-ins may refuse it before it is posted to the model. */
    public void postBack(String key, Object value, int row) {
        request(() -> {
            if (row >= 0) {
                model.setEntryCurrentRowIndex(model.getProperty(key).getParent().getName(), row);
            }
            kd.bos.form.events.BeforeFieldPostBackEvent e = new kd.bos.form.events.BeforeFieldPostBackEvent(getControl(key), row, value);
            pluginProxy.fire(IFormPlugin.class, p -> p.beforeFieldPostBack(e));
            if (!e.isCancel()) {
                model.setValue(key, value, row);
            }
        });
    }

    /** The operation's metadata as plain maps and lists, as the platform hands it over. */
    @SuppressWarnings("unchecked")
    protected static <T> T plain(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            ((Map<String, Object>) value).forEach((k, v) -> map.put(k, plain(v)));
            return (T) map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            ((List<Object>) value).forEach(v -> list.add(plain(v)));
            return (T) list;
        }
        return (T) value;
    }
}
