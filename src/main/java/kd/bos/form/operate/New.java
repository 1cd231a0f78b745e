/*
 * Implements the "new" operation for a list view and for a form or bill view. From a list, it
 * builds a show parameter through OperateUtil.getShowParameter, adds organization, filter and
 * close-callback settings, and lets registered listeners and list plugins change or cancel it
 * before the form opens. Closing that form later refreshes the list. From a form or bill view, it
 * asks for confirmation when a bill loaded from the database has unsaved changes. Otherwise it
 * resets the cached show parameter to add-new and rebuilds the model's data, copying series-new
 * fields from the old record through model context variables. When bill-type layouts are on, a
 * differing default bill type can open another form in place instead.
 */
package kd.bos.form.operate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.base.BillLayoutScheme;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.LayoutControlInfo;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.bill.BillLayoutParameter;
import kd.bos.entity.bill.BillLayoutSchemeAssignEntity;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IDefValueProvider;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BillTypeProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ORMUtil;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.IListView;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.ListViewPluginProxy;
import kd.bos.mservice.attachment.IAttachmentService;
import kd.bos.mvc.bill.BillTypeDefValueProvider;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.list.ListController;
import kd.bos.service.ServiceFactory;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class New extends DefaultDynamicFormOperate implements ICloseCallBack,IFormOperate {

	
	public static final String SERIES_NEW_TOTE = "seriesnewtote";
	/**
	 * Option variable key; initListShowParameter passes its value on unchanged, as a custom
	 * parameter of the same name on the opened form.
	 */
	private static final String FILTERSELECTEDVALUES = "filterSelectedValues";
	
	/**
	 * Shared by all instances; setDefalutValue uses it to create attachment copies for the new
	 * record.
	 */
	private static final IAttachmentService iAttachmentService = ServiceFactory.getService(IAttachmentService.class);
	
	/**
	 * Form id of the form opened from a list; it becomes the show parameter's form id in
	 * OperateUtil.getShowParameter.
	 */
	protected String viewBillFormId;
	
    public String getViewBillFormId() {
		return viewBillFormId;
	}


	public void setViewBillFormId(String viewBillFormId) {
		this.viewBillFormId = viewBillFormId;
	}
	
	

	CloseCallBack closeCallBack;

	public CloseCallBack getCloseCallBack() {
		return closeCallBack;
	}


	public void setCloseCallBack(CloseCallBack closeCallBack) {
		this.closeCallBack = closeCallBack;
	}


	/**
	 * Run in registration order on the list path only. They run after initListShowParameter and
	 * before the list plugins' fireBeforeShowBill, so plugins see whatever the listeners changed.
	 */
	List<Consumer<FormShowParameter>> beforeShowBillListeners = new ArrayList<>();
	
	
	/**
	 * 添加显示单据界面前事件的监听器
	 */
	public void addBeforeShowBillListener(Consumer<FormShowParameter> beforeShowBillListener) {
		beforeShowBillListeners.add(beforeShowBillListener);
	}
	
	
	boolean isCancelShowBill;
	

	


	/**
	 * 是否取消打开单据页面
	 */
	public boolean isCancelShowBill() {
		return isCancelShowBill;
	}


	/**
	 * 设置是否取消打开单据页面
	 * @param isCancelShowBill
	 */
	public void setCancelShowBill(boolean isCancelShowBill) {
		this.isCancelShowBill = isCancelShowBill;
	}


	public boolean needSelectData() {
		return false;
	}
	
	private OperationStatus getOperationStatus() {
		return OperationStatus.ADDNEW;
	}

	/**
	 * The steps run in a fixed order. The status is reset first, then carry values are read from
	 * the current entity, and only after that is the entity replaced by createNewData. The bill
	 * type is adjusted before creation so the default-value provider already holds the chosen type
	 * when defaults are filled.
	 */
	protected void createNewData(IFormView formView) {
		resetStatus();

		MutexHelper.release(getView());
		IDataModel model = formView.getService(IDataModel.class);
		// A true result means another form was opened in the current frame, so this view is not
		// refilled.
		if (resolveLayout(model)) {
			return;
		}
		// Must run before model.createNewData, because it reads the record being replaced and
		// leaves its values in context variables for the new one.
		setDefalutValue(model);
		
		if (LayoutControlInfo.isBillTypeLayout()) {
			handleBillType(model);
		}
		
		if (formView instanceof IBillView) {
			((BillShowParameter) formView.getFormShowParameter()).setCachePageId(null);
		}
		model.beginInit();
		model.createNewData();
		model.endInit();
		// The layout scheme is applied only for bill models, and updateBillLayout does nothing
		// when bill-type layouts are on.
		if (model instanceof IBillModel) {
			updateBillLayout((IBillModel) model);
		}

		formView.updateView();
		
		// Tells the client to clear field tips for this page id after the view has been refreshed.
		Map<String, String> map = new HashMap<>();
		map.put("pageId", formView.getPageId());
		IClientViewProxy clientViewProxy = formView.getService(IClientViewProxy.class);
		clientViewProxy.addAction("cleanFieldTips", map);
	}


	/**
	 * Turns a bill type id string into a Long and falls back to 0 instead of failing. For example,
	 * "123" gives 123, while null, "" and "abc" all give 0. A value with spaces such as " 12" also
	 * gives 0, because Long.valueOf throws on it.
	 */
	private Long getSafeBillTypeId(String billType) {
	
		if(StringUtils.isBlank(billType)) {
			return 0L;
		}
		Long billTypeId = 0L;
		try {
			
			  billTypeId = Long.valueOf(billType);
			
		} catch (Exception e) {
			billTypeId = 0L;
		}
		
		return billTypeId;
	}

	/**
	 * Decides which bill type the new record gets and stores it in both the show parameter and the
	 * default-value provider. Without series-new, a non-blank requested type that differs from the
	 * default is replaced by the default. With series-new, the type carried from the previous
	 * record is reused if it is still enabled. Otherwise the default is used, or the type is
	 * cleared when there is no default, and the stale context value is removed.
	 */
	private void handleBillType(IDataModel model) {
		BillEntityType type = (BillEntityType) model.getDataEntityType();
		BillShowParameter showParam = (BillShowParameter) getView().getFormShowParameter();
		String billType = type.getBillType();
		if (billType != null) {
			BillTypeDefValueProvider pro = (BillTypeDefValueProvider) getView().getService(IDefValueProvider.class);
			BillTypeProp billTypeProp = (BillTypeProp) type.getProperty(billType);
			Long billTypeId = billTypeProp.queryDefaultBillType(type.getName());
			
			String showParamBillType = showParam.getBillTypeId();
		
			Long showParamBillTypeId = getSafeBillTypeId(showParamBillType);
			
			// The provider fetched on the line above is the one updated here; the series-new
			// branch below fetches it again before each update.
			if (!billTypeProp.isSeriesNewTote() && billTypeId != null && StringUtils.isNotBlank(showParamBillType) && !billTypeId.equals(showParamBillTypeId)) {
				String defaultId = String.valueOf(billTypeId);
				showParam.setBillTypeId(defaultId);
				pro.setBilltypePk(billTypeId);
			}
			//读取系列化新增时记录到上下文的单据类型ID
			Object vBillTypeId = model.getContextVariable("DEFAULT_BILLTYPE_ID");
			if (billTypeProp.isSeriesNewTote()&& vBillTypeId != null) {
				String vDefaultId = String.valueOf(vBillTypeId);
				// Going through String.valueOf turns a stored key of any numeric type into a Long;
				// a non-numeric key would throw NumberFormatException here.
				Long lBillTypeId = Long.valueOf(vDefaultId);
				boolean billTypeValid = billTypeProp.queryBillTypeEnable(lBillTypeId);
				if (billTypeValid) {
					showParam.setBillTypeId(vDefaultId);
					pro = (BillTypeDefValueProvider) getView().getService(IDefValueProvider.class);
					pro.setBilltypePk(lBillTypeId);
				}else if(billTypeId != null) {
					showParam.setBillTypeId(String.valueOf(billTypeId));
					pro = (BillTypeDefValueProvider) getView().getService(IDefValueProvider.class);
					pro.setBilltypePk(billTypeId);
					model.putContextVariable("DEFAULT_BILLTYPE_ID", null);
				} else {
					showParam.setBillTypeId(null);
					pro = (BillTypeDefValueProvider) getView().getService(IDefValueProvider.class);
					pro.setBilltypePk(null);
					model.putContextVariable("DEFAULT_BILLTYPE_ID", null);
				}
			}
			
		}
	}

	/**
	 * Returns true only when bill-type layouts are on, the entity has a bill type field with a
	 * default, series-new is off, and the requested type is non-blank and differs from the
	 * default. An unparsable requested type counts as 0, so "abc" differs from any non-zero
	 * default and triggers the switch.
	 */
	private boolean resolveLayout(IDataModel model) {
		if (!LayoutControlInfo.isBillTypeLayout()) {
			return false;
		}
		BillEntityType type = (BillEntityType) model.getDataEntityType();
		BillShowParameter showParam = (BillShowParameter) getView().getFormShowParameter();
		String billType = type.getBillType();
		if (billType != null) {
			BillTypeProp billTypeProp = (BillTypeProp) type.getProperty(billType);
			Long billTypeId = billTypeProp.queryDefaultBillType(type.getName());
			if (billTypeId == null) {
				return false;
			}
			String showParamBillType = showParam.getBillTypeId();
		
			Long showParamBillTypeId = getSafeBillTypeId(showParamBillType);
			
			if (!billTypeProp.isSeriesNewTote() && StringUtils.isNotBlank(showParamBillType) && !billTypeId.equals(showParamBillTypeId)) {
				doShowLayout(model, billTypeId);
				return true;
			}
		}
		return false;
	}


	/**
	 * Opens the default bill type's form in the current frame, under the same parent page as this
	 * view. The entity id and any series-new values go with it as custom parameters. The form id
	 * lookup is told whether the view is mobile.
	 */
	private void doShowLayout(IDataModel model, Long billTypeId) {
		Map<String, Object> map = new HashMap<>();
		Map<String, String> resultMap = ORMUtil.getFormIdByBillTypeId(billTypeId, getView() instanceof IMobileView);
		map.put("formId", resultMap.get("formId"));
		BillShowParameter showParam = (BillShowParameter) BillShowParameter.createFormShowParameter(map);
		showParam.getOpenStyle().setShowType(ShowType.InCurrentForm);
		showParam.setParentPageId(getView().getFormShowParameter().getParentPageId());
		Map<String, Object> value = getCarryValue(model);
		// The "dataEntity" parameter is left out entirely when there is nothing to carry.
		if (!value.isEmpty()) {
			showParam.setCustomParam("dataEntity", value);
		}
		showParam.setCustomParam("entityId", getEntityId());
		getView().showForm(showParam);
	}
	
	/**
	 * 获取带出值
	 * @param model
	 * @return
	 */
	private Map<String, Object> getCarryValue(IDataModel model) {
		Map<String, Object> carryValue = new HashMap<>();
		MainEntityType entityType = EntityMetadataCache.getDataEntityType(getEntityId());
		DynamicObject oldObject = model.getDataEntity();
		DynamicProperty proterty = null;
		Map<String, IDataEntityProperty> headFields = entityType.getFields();
		for (Map.Entry<String, IDataEntityProperty> item : headFields.entrySet()) {
			proterty = (DynamicProperty) item.getValue();
			if (proterty instanceof IFieldHandle) {
				if (((IFieldHandle) proterty).isSeriesNewTote()) {
					if (proterty instanceof FieldProp) {
						carryValue.put(proterty.getName(), proterty.getValue(oldObject));
					} else if (proterty instanceof BasedataProp) {
						Object refId = null;
						DynamicObject fldValue = (DynamicObject) proterty.getValue(oldObject);
						refId = fldValue == null ? null : fldValue.getPkValue();
						//单据类型属性处理
						if (proterty instanceof BillTypeProp) {
							continue;
						}
						carryValue.put(((BasedataProp) proterty).getName(), refId);
					} else if (proterty instanceof MulBasedataProp) {
						DynamicObjectCollection fldValue = (DynamicObjectCollection) proterty.getValue(oldObject);
						List<String> pks = new ArrayList<>();
						for (DynamicObject obj : fldValue) {
							Object o = ((MulBasedataProp) proterty).getRefBaseProp().getValue(obj);
							Object pkId = ((DynamicObject) o).getPkValue();
							if (pkId instanceof Long) {
								pks.add(String.valueOf(pkId));
							} else {
								pks.add((String) pkId);
							}
						}
						carryValue.put(proterty.getName(), String.join(",", pks));
					}
				}
			} 
		}
		return carryValue;
	}

	/**
	 * Applies an organization and bill-type layout scheme, but only when bill-type layouts are
	 * off. The layout is updated only if the scheme resolves to an assignment.
	 */
	private void updateBillLayout(IBillModel model) {

		if (LayoutControlInfo.isBillTypeLayout()) {
			return;
		}
		BillLayoutScheme bls = getLayoutScheme(model);
		BillLayoutSchemeAssignEntity blsa = bls.getLayoutScheme();
		if (blsa != null) {
			bls.updateBillLayout(getView());
		}

	}

	/**
	 * A missing layout organization becomes 0, and the bill type id is parsed with
	 * getSafeBillTypeId, so a blank or unparsable id also becomes 0.
	 */
	private BillLayoutScheme getLayoutScheme(IBillModel model) {

		BillLayoutParameter blp = new BillLayoutParameter();
		BillShowParameter billShowParameter = (BillShowParameter) getView().getFormShowParameter();
		Long newOrgValue = billShowParameter.getLayoutMainOrgId();
		long orgId = 0;
		if( newOrgValue != null) {
			orgId = (long)newOrgValue;
		}
		
		blp.setOrgId(orgId);
		String billType = billShowParameter.getBillTypeId();
		long billTypeId = getSafeBillTypeId(billType);
		
		blp.setBillTypeId(billTypeId);
		
		BillLayoutScheme blayoutScheme = new BillLayoutScheme(model, billShowParameter, blp);
		return blayoutScheme;
	}
	/**
	 * 设置默认值
	 * @param model
	 */
	private void setDefalutValue(IDataModel model) {
		MainEntityType entityType = EntityMetadataCache.getDataEntityType(getEntityId());
		DynamicObject oldObject = model.getDataEntity();
		DynamicProperty proterty = null;
		Map<String, IDataEntityProperty> headFields = entityType.getFields();
		for (Map.Entry<String, IDataEntityProperty> item : headFields.entrySet()) {
			proterty = (DynamicProperty) item.getValue();
			if (proterty instanceof IFieldHandle) {
				if (((IFieldHandle) proterty).isSeriesNewTote()) {
					if (proterty instanceof FieldProp) {
						model.putContextVariable(proterty.getName(), proterty.getValue(oldObject));
					} else if (proterty instanceof BasedataProp) {
						Object refId = null;
						DynamicObject fldValue = (DynamicObject) proterty.getValue(oldObject);
						refId = fldValue == null ? null : fldValue.getPkValue();
						//单据类型属性处理
						if (proterty instanceof BillTypeProp) {
							model.putContextVariable("DEFAULT_BILLTYPE_ID", refId);
							continue;
						}
						model.putContextVariable(((BasedataProp) proterty).getName(), refId);
					} else if (proterty instanceof MulBasedataProp) {
						//附件属性处理
						if (proterty instanceof AttachmentProp) {
							List<Object> ids = iAttachmentService.newAndCarryAttachmentField(oldObject, proterty, getPageId());
							model.putContextVariable(proterty.getName(), ids);
							continue;
						}
						DynamicObjectCollection fldValue = (DynamicObjectCollection) proterty.getValue(oldObject);
						List<Object> pks = new ArrayList<>();
						for (DynamicObject obj : fldValue) {
							Object o = ((MulBasedataProp) proterty).getRefBaseProp().getValue(obj);
							pks.add(((DynamicObject)o).getPkValue());
						}
						model.putContextVariable(proterty.getName(), pks);
					}
				}
			} 
		}
	}
	/**
	 * Returns null on every path, including when a list plugin cancels the opening.
	 */
	@Override
	public OperationResult invokeOperation() {
		if (getView() instanceof IListView) {
			FormShowParameter parameter = OperateUtil.getShowParameter(getEntityId(), getViewBillFormId(), getPermissionEntityId(), getOperationStatus(),getView());
			// Route and archive keys are copied only onto bill parameters, and only when the
			// option holds routeKey.
			if (parameter instanceof BillShowParameter && getOption().containsVariable("routeKey")) {
				BillShowParameter billShowParameter = (BillShowParameter) parameter;
				billShowParameter.setRouteKey(getOption().getVariableValue("routeKey"));
				billShowParameter.setArchiveKey(getOption().getVariableValue("ArchiveKey"));
			}
			initListShowParameter(parameter);
			for (Consumer<FormShowParameter> beforeShowBillListener : beforeShowBillListeners) {
				beforeShowBillListener.accept(parameter);
			}
			FormViewPluginProxy proxy = getView().getService(FormViewPluginProxy.class);
			if(proxy instanceof ListViewPluginProxy) {
				BeforeShowBillFormEvent e = new BeforeShowBillFormEvent(getView(), (BillShowParameter) parameter);
				((ListViewPluginProxy)proxy).fireBeforeShowBill(e);
				// A plugin that cancels the event stops the form from opening; setHasRight and
				// showForm are then skipped.
				if (e.isCancel()) {
					return null;
				}
			}
			parameter.setHasRight(true);
			getView().showForm(parameter);
		} else {
			// When sourceName is "MessageCallBackType", no confirmation is asked and a new record
			// is created directly.
			boolean isConfirm =  "MessageCallBackType".equals(getOption().getVariableValue("sourceName", "")) ;
			
			IDataModel model = getView().getService(IDataModel.class);
			// The prompt appears only for a bill view whose record came from the database and has
			// changes. New unsaved records and unchanged records go straight to creation. The
			// answer is routed back to this operation under the key "contentChange".
			if (!isConfirm && getView() instanceof IBillView && model.getDataEntity().getDataEntityState().getFromDatabase() && model.getDataChanged() ) {
 				ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("contentChange", this);
                getView().showConfirm(ResManager.loadKDString("数据已经改变，是否继续？", "New_0", "bos-form-business", new Object[0]), MessageBoxOptions.YesNo, confirmCallBacks);
			} else {
				getView().setStatus(OperationStatus.ADDNEW);
				createNewData(getView());
			}
		}
		return null;
	}


	/**
	 * SELECT_ORG_ID is set only when exactly one main organization is selected. For example, a
	 * selection of [5] sends "5", while [5, 6] or no selection sends nothing. The close callback
	 * names this class with key "listoperation", so closedCallBack runs when the opened form
	 * closes.
	 */
	protected void initListShowParameter(FormShowParameter parameter) {
		IListView listView = (IListView) getView();
		List<Long> selectedMainOrgIds = listView.getSelectedMainOrgIds();
		if (selectedMainOrgIds != null && selectedMainOrgIds.size() == 1) {
			parameter.setCustomParam("SELECT_ORG_ID", selectedMainOrgIds.get(0).toString());
		}
		OperateOption operateOption = this.getOption();
		if (operateOption.containsVariable(FILTERSELECTEDVALUES)) {
			parameter.setCustomParam(FILTERSELECTEDVALUES, operateOption.getVariableValue(FILTERSELECTEDVALUES));
		}
		CloseCallBack closeCallBack = new CloseCallBack(this.getClass().getName(),"listoperation");
		parameter.setCloseCallBack(closeCallBack);
	}

	@Override
	protected int hasRight(OperationResult e) {
		return super.hasRight(e);
	}

	/**
	 * Refreshes the list, keeping its selection, only when the closing event comes from a
	 * ListController.
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent closedcallbackevent) {
		if (closedcallbackevent.getSource() instanceof ListController) {
			((IListView) ((ListController) closedcallbackevent.getSource()).getView()).refreshWithSelected();
		}
	}

	/**
	 * Puts the show parameter into add-new status and, for a BillView, clears the primary key and
	 * bill status. It then caches the parameter so later requests on the page see the new state.
	 */
	private void resetStatus() {
		FormShowParameter formShowParameter = getView().getFormShowParameter();
		formShowParameter.setStatus(OperationStatus.ADDNEW);
		if (getView() instanceof BillView) {
			BillShowParameter billShowParameter = (BillShowParameter)formShowParameter;
			billShowParameter.setBillStatus(BillOperationStatus.ADDNEW);
			billShowParameter.setPkId(null);
		}
		
		getView().cacheFormShowParameter();
	}


	/**
	 * Passed to OperateUtil.getShowParameter, which sets it only on bill show parameters.
	 */
	public String getPermissionEntityId() {
		return permissionEntityId;
	}


	public void setPermissionEntityId(String permissionEntityId) {
		this.permissionEntityId = permissionEntityId;
	}
	
	/**
	 * Clears the view's duplicate-submit state before the base class runs the operation.
	 */
	@Override
	public OperationResult execute() {
		DuplicateSubmitHelper.clean(getView());
        return super.execute();
    }
	
	
	private String permissionEntityId;
}
