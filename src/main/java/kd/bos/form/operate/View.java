/*
 * Opens a bill for viewing, either from a list row or by switching the bill form that is already
 * open. initPkValue runs first and captures the target primary key, the main org and, for list
 * rows, a bill operation status. invokeOperation then takes one of two paths. From a list, it
 * builds a show parameter, lets the beforeShowBill listeners adjust it, and keeps or releases the
 * mutex lock. It may then swap the form id by bill type and shows the form. From a bill, it
 * changes the form's status and reloads the data, asking for confirmation first when there are
 * unsaved edits; confirmCallBack resumes that flow.
 */
package kd.bos.form.operate;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.BillViewPluginProxy;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.LayoutControlInfo;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BillTypeEdit;
import kd.bos.form.field.ORMUtil;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.IListView;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.bill.BillView;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class View extends DefaultBillFormOperate implements IConfirmCallBack {
	private static final Log log = LogFactory.getLog(View.class);

	private static final String SPAN_TYPE_OPERATE = "operate";
	
	private static final String ACTID_CONTENTCHANGE = "contentChange";
	private static final String BILL_STATUS = "billstatus";

	/**
	 * Stays VIEW unless initPkValue reads a list row's status while getOperationStatus returns
	 * something other than VIEW. That is only possible in a subclass, since this class returns
	 * VIEW.
	 */
	protected BillOperationStatus billStatus = BillOperationStatus.VIEW;

	/**
	 * Subclasses override this. The value is written into the form's show parameter and is
	 * compared with the current form status to skip reloading a bill that is already in this
	 * status.
	 */
	protected OperationStatus getOperationStatus() {
		return OperationStatus.VIEW;
	}

	/**
	 * For a list view, the superclass resolves the key from the list selection, and this method
	 * adds the bill status of the focus row. For a bill view, it reads the key and main org
	 * straight from the loaded data entity.
	 */
	protected void initPkValue() {
		if (getView() instanceof IListView) {
			super.initPkValue();
			ListSelectedRow row = getListFocusRow();
			// Status value "B" maps to SUBMIT and "C" to AUDIT. Any other value leaves billStatus
			// unchanged.
			if (row != null && getOperationStatus() != OperationStatus.VIEW) {
				String value = getBillStatus(row);
				if ("B".equals(value)) {
					this.billStatus = BillOperationStatus.SUBMIT;
				} else if ("C".equals(value)) {
					this.billStatus = BillOperationStatus.AUDIT;
				}
				// Trace spans are created only when realtime tracing is on, so normal runs pay
				// nothing here.
				if (EntityTracer.isRealtime()) {
					try (
							EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_OPERATE, "View.initPkValue", EntityTraceHint.getHintDisLinkAPM()
					)){
						span.addLocaleTag("statusField.value", value);
						span.addLocaleTag("billStatus", this.billStatus);
					}
				}
			} else if (row == null) {
				// 未取到焦点行但存在选中行时，提示只能选中一条记录，并中止后续处理
				ListSelectedRowCollection selectedRows = getListSelectedData();
				if (selectedRows != null && selectedRows.size() > 0) {
					getView().showTipNotification(
							ResManager.loadKDString("请选中一条记录。", "View_1", "bos-form-business", new Object[0]));
					// Records "false" in the option variable "tip.continue" before returning,
					// after the tip has been shown.
					getOption().setVariableValue("tip.continue", "false");
					return;
				}
			}
		} else {
			IDataModel model = getView().getModel();
			DynamicObject entityData = model.getDataEntity();
			// With no main-org field, or an empty org reference, mainOrgId becomes 0. Otherwise
			// the org's primary key must be a Long, or the cast fails.
			String orgKey = getView().getModel().getDataEntityType().getMainOrg();
			if (StringUtils.isNotBlank(orgKey)) {
				DynamicObject orgObject = (DynamicObject) entityData.get(orgKey);
				this.mainOrgId = (orgObject == null) ? 0L : ((Long) orgObject.getPkValue()).longValue();
			} else {
				this.mainOrgId = 0L;
			}
			this.pkValue = entityData.getPkValue();
			if (EntityTracer.isRealtime()) {
				try (
						EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_OPERATE, "View.initPkValue", EntityTraceHint.getHintDisLinkAPM()
						)){
					span.addLocaleTag("mainOrgId", this.mainOrgId);
					span.addLocaleTag("pkValue", this.pkValue);
				}
			}
		}
	}

	/**
	 * Always returns a new, empty result. A view that is neither a list nor a bill does nothing.
	 */
	public OperationResult invokeOperation() {
		if (getView() instanceof IListView) {
			invokeListOperation();
		} else if (getView() instanceof IBillView) {
			invokeBillOperation();
		}
		return new OperationResult();
	}

	/**
	 * Only the unsaved-changes prompt is handled. The key is re-read first, and with No the form
	 * keeps its status and data.
	 */
	public void confirmCallBack(MessageBoxClosedEvent e) {
		if (StringUtils.equals(e.getCallBackId(), ACTID_CONTENTCHANGE)) {
			initPkValue();
			if (e.getResult() == MessageBoxResult.Yes) {
				setFormStatus();
				reloadBill();
			}
		}
	}

	private void invokeListOperation() {
		FormShowParameter parameter = OperateUtil.getShowParameter(getEntityId(), getViewBillFormId(),
				getPermissionEntityId(), getOperationStatus(), getView());
		// String.valueOf yields "null" for a null key, and that string is then used as the lock
		// object id.
		String objId = String.valueOf(this.pkValue);
		parameter.setCloseCallBack(this.closeCallBack);
		((BillShowParameter) parameter).setPkId(this.pkValue);
		((BillShowParameter) parameter).setBillStatus(this.billStatus);
		for (Consumer<FormShowParameter> consumer : this.beforeShowBillListeners) {
			consumer.accept(parameter);
		}
		// A listener cancelled the show, so the lock is released, but only when this operation
		// holds it and a mutex net group exists.
		if (isCancelShowBill()) {
			if (isMutexLocked && existMutexNetGroup) {
				MutexHelper.release(getEntityId(), getMutexOperateKey(), objId);
			}
			return;
		} else {
			// 在新浏览器页面打开时，释放互斥锁
			if (parameter.getOpenStyle().getShowType() == ShowType.NewBrowserPage) {
				MutexHelper.release(getEntityId(), getMutexOperateKey(), objId);
			}
			if (isMutexLocked && existMutexNetGroup) {
				// 参数未变化时保留互斥锁，并把锁的相关参数传给打开的页面
				if (checkParameterChange((BillShowParameter) parameter)) {
					parameter.setCustomParam("MUTEX_ENTITY_KEY", getEntityId());
					parameter.setCustomParam("MUTEX_OBJ_ID", objId);
					parameter.setCustomParam("MUTEX_OPER_KEY", getMutexOperateKey());
				} else {
					// 释放互斥锁
					MutexHelper.release(getEntityId(), getMutexOperateKey(), objId);
				}
			}
		}

		// 传递路由参数
		if (parameter instanceof BillShowParameter && this.getOption().containsVariable("routeKey")) {
			BillShowParameter billShowParameter = (BillShowParameter) parameter;
			billShowParameter.setRouteKey(this.getOption().getVariableValue("routeKey"));
			billShowParameter.setArchiveKey(this.getOption().getVariableValue("ArchiveKey"));
		}
		changeFormIdByBillType((BillShowParameter) parameter);

		// Without a show type, the form is opened by URL carrying only the form id, so the key and
		// other parameters are not passed.
		if (parameter.getOpenStyle().getShowType() == null) {
			getView().openUrl("?formId=" + parameter.getFormId());
		} else {
			showForm(parameter);
		}
	}
    
	/**
	 * Each guard below returns early and leaves the form id as given. The id changes only when the
	 * record's bill type maps to a different, non-blank form id.
	 */
	private void changeFormIdByBillType(BillShowParameter parameter) {
		// 按单据类型切换要打开的表单
		String formId = parameter.getFormId();
		//不开启布局 不用特殊处理
		if(!LayoutControlInfo.isBillTypeLayout()){
			return;
		}
		MainEntityType entityType = EntityMetadataCache.getDataEntityType(getEntityId());
		//不是单据类型也不需要处理
		if(!(entityType instanceof BillEntityType)){
			return;
		}

		String billTypeKey = ((BillEntityType) entityType).getBillType();

		if (StringUtils.isBlank(billTypeKey)) {
			return;
		}
		// 禁用布局方案时，不切换表单Id
		if (parameter.isDisableLayoutScheme()) {
			return;
		}
		// 参数禁用单据类型时，不切换表单Id
		Boolean disableBillType = parameter.getCustomParam("disableBillType") == null ? false
				: (Boolean) parameter.getCustomParam("disableBillType");
		if (disableBillType) {
			return;
		}

		FormRoot root = FormMetadataCache.getRootControl(formId);
		// The lookup runs over the target form's layout, not the current view's, because the
		// switch only applies when that form holds the bill type field.
		Control billTypeEdit = findBillType(billTypeKey, root.getItems());
		//单据类型字段不在表单中时不处理
		if(null==billTypeEdit){
			return;
		}
		if (this.pkValue != null) {
			// Only the bill type field is loaded for this key, which is enough to look up the form
			// id.
			DynamicObject billObj = BusinessDataReader.loadSingle(this.pkValue, entityType.getName(), billTypeKey);
			if (billObj != null && billObj.get(billTypeKey) instanceof DynamicObject) {
				DynamicObject billTypeId = (DynamicObject) billObj.get(billTypeKey);
				if(null==billTypeId) {
					return;
				}
				if (billTypeId.getPkValue() instanceof Long) {
					boolean isMob = getView() instanceof IMobileView;
					Map<String, String> resultMap = ORMUtil.getFormIdByBillTypeId((Long) billTypeId.getPkValue(), isMob);
					String billTypeFormId = resultMap.get("formId");
					if (StringUtils.isNotBlank(billTypeFormId) && (!formId.equals(billTypeFormId))) {
						// 移动端只在取到的是移动表单时才切换
						if (isMob && !Boolean.parseBoolean(resultMap.get("isMobFormId"))) {
							return;
						}
						parameter.setFormId(billTypeFormId);
					}
				}

			}
		}
	}

	/**
	 * Depth-first search through nested containers that returns the first bill type edit bound to
	 * the given field key, or null.
	 */
	private Control findBillType(String billTypeKey, List<Control> items) {
		for (Control ctl : items) {
			if ((ctl instanceof BillTypeEdit) && StringUtils.equals(billTypeKey, ((BillTypeEdit) ctl).getFieldKey())) {
				return ctl;
			}
			if (ctl instanceof Container) {
				Control subCtl = findBillType(billTypeKey, ((Container) ctl).getItems());
				if (subCtl != null) {
					return subCtl;
				}
			}
		}
		return null;
	}

	/**
	 * Returns true when the listeners have not changed the key or the form id, which is the case
	 * where the lock is kept.
	 */
	private boolean checkParameterChange(BillShowParameter parameter) {
		return Objects.equals(parameter.getPkId(), this.pkValue)
				&& Objects.equals(parameter.getFormId(), getViewBillFormId());
	}

    /**
     * Does nothing when the key is null or the key comparator's compareValue accepts it, or when
     * the form is already in the target status.
     */
    private void invokeBillOperation() {
		PKFieldProp pkProp = (PKFieldProp) getView().getModel().getDataEntityType()
				.getPrimaryKey();
		if (this.pkValue == null || pkProp.getValueComparator().compareValue(this.pkValue)) {
			return;
		}
		if (getView().getFormShowParameter().getStatus() == getOperationStatus()) {
			return;
		}
		IBillModel model = (IBillModel) getView().getModel();
		// Only an edit-status form with changed data asks first. The reply arrives later in
		// confirmCallBack under ACTID_CONTENTCHANGE.
		if (getView().getFormShowParameter().getStatus() == OperationStatus.EDIT && model.getDataChanged()) {
			ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(ACTID_CONTENTCHANGE, this);
			getView().showConfirm(
					ResManager.loadKDString("数据已经改变，是否继续？", "View_0", "bos-form-business", new Object[0]),
					MessageBoxOptions.YesNo, confirmCallBacks);
		} else {
			setFormStatus();
			reloadBill();
		}
	}

	/**
	 * The page id is derived from the form id and the key, so reopening the same bill reuses its
	 * page. When a loaded page with that id holds a different record, another id is built from
	 * that record's key, or from this class's simple name when that key is empty or the Long 0.
	 * For example, a page showing new unsaved data with key 0 gets the id built from "View".
	 */
	protected void showForm(FormShowParameter parameter) {
		String pageId = generatePage4ListOp(getView(), parameter.getFormId(), getPKValue());
		IFormView formView = getView().getViewNoPlugin(pageId);
		if (formView != null && formView.getModel().isDataLoaded()) {
			Object currPKValue = formView.getModel().getDataEntity().getPkValue();
			if (!currPKValue.equals(getPKValue())) {
				if (StringUtils.isEmpty(currPKValue.toString())
						|| (currPKValue instanceof Long && Long.parseLong(currPKValue.toString()) == 0L)) {
					pageId = generatePage4ListOp(getView(), parameter.getFormId(), getClass().getSimpleName());
				} else {
					pageId = generatePage4ListOp(getView(), parameter.getFormId(), currPKValue);
				}
			}
		}
		parameter.setPageId(pageId);
		parameter.setHasRight(true);
		getView().showForm(parameter);
		// When the session has no view under the page id after showing, doFailShowForm is called.
		if(!SessionManager.getCurrent().existView(pageId)) {
			doFailShowForm(parameter);
		}
	}

	/**
	 * The new status is written into the view's own show parameter and then cached, so later reads
	 * of the form's status see it. The bill status is set only for BillView instances.
	 */
	private void setFormStatus() {
		FormShowParameter formShowParameter = getView().getFormShowParameter();
		formShowParameter.setStatus(getOperationStatus());
		if (getView() instanceof BillView) {
			BillShowParameter billShowParameter = (BillShowParameter) formShowParameter;
			billShowParameter.setBillStatus(this.billStatus);
		}
		getView().cacheFormShowParameter();
	}

	/**
	 * Loading happens between beginInit and endInit, and plugins get afterLoadData before endInit.
	 * updateView then pushes the reloaded data to the client.
	 */
	private void reloadBill() {
		IBillModel billModel = (IBillModel) getView().getModel();
		billModel.beginInit();
		billModel.setPKValue(getPKValue());
		billModel.load(getPKValue());
		((BillViewPluginProxy) getView().getService(FormViewPluginProxy.class))
				.fireAfterLoadData(new EventObject(getView()));
		billModel.endInit();
		getView().updateView();
	}

	protected String getLogOperateName() {
		return ResManager.loadKDString("打开页面", "View_2", "bos-form-business", new Object[0]);
	}

	/**
	 * Names the logged operation "打开页面" in every language the bridge supports, keyed by this
	 * operation.
	 */
	protected OpLogAppInfo buildOpLogInfo(Long orgId, String msg) {
		OpLogAppInfo logInfo = super.buildOpLogInfo(orgId, msg);
		logInfo.setOpName(getOperateKey(), new MultiLangEnumBridge("打开页面", "View_2", "bos-form-business"));
		return logInfo;
	}

	/**
	 * Starts from the status carried on the list row. It replaces that with a fresh read of the
	 * bill's status field only when the entity is a bill type with a non-blank, existing status
	 * property. Any exception is logged, and the last value obtained is returned.
	 */
	private String getBillStatus(ListSelectedRow row) {
		String statusFieldValue = row.getBillStatus();
		try (
				EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_OPERATE, "View.getBillStatus", EntityTraceHint.getHintDisLinkAPM());
				){
			String entityId = getEntityId();
			span.addLocaleTag("entityId", getEntityId());
			if (!StringUtils.isNotBlank(entityId)) {
				return statusFieldValue;
			}
			MainEntityType type = EntityMetadataCache.getDataEntityType(entityId);
			if (!(type instanceof BillEntityType)) {
				return statusFieldValue;
			}
			String statusField = ((BillEntityType) type).getBillStatus();
			IDataEntityProperty statusProp = type.getProperty(statusField);
			span.addLocaleTag("statusField", statusField);
			span.addLocaleTag("statusProp", statusProp);
			if (!StringUtils.isNotBlank(statusField) || statusProp == null) {
				return statusFieldValue;
			}
			DynamicObject data = BusinessDataReader.loadSingle(row.getPrimaryKeyValue(), entityId, statusField);
			statusFieldValue = data.getString(statusField);
			span.addLocaleTag("statusFieldValue", statusFieldValue);
		} catch (Exception e) {
			log.error("获取单据状态失败", e);
		}
		return statusFieldValue;
	}

	/**
	 * Empty hook with package access, called by showForm when the opened page is not registered in
	 * the session.
	 */
	void doFailShowForm(FormShowParameter param) {
	}
}
