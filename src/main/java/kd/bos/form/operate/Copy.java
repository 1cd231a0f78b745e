/*
 * Copies one bill into a new bill in add-new status, working from either a list view or an open
 * bill. On a list, invokeListOperation checks that exactly one selected row still exists and
 * builds a show parameter with copy flags and the source key. It then runs the registered
 * listeners and the list plugin's before-show event before opening the form, and closedCallBack
 * refreshes the list afterwards. On a bill form, invokeBillOperation releases the current mutex
 * lock, rewrites the form's own show parameter to add-new with the source key, and reloads the
 * data. updateAttachment rewrites each attachment field as a list of its nonzero attachment ids.
 */
package kd.bos.form.operate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.IValidatorHanlder;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.ListViewPluginProxy;
import kd.bos.mservice.svc.attach.IAttachmentProp;
import kd.bos.mvc.form.IFormController;
import kd.bos.mvc.list.ListController;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.sdk.annotation.SdkPublic;

/**
 * 复制操作
 */
@SdkPublic
public class Copy extends DefaultDynamicFormOperate implements ICloseCallBack,IFormOperate {

    /**
     * Resource project name passed to every ResManager.loadKDString call for the localized
     * messages.
     */
    private static final String BOS_FORM_BUSINESS = "bos-form-business";
    /**
     * 操作结果
     */
    protected OperationResult operationResult = new OperationResult();

    /**
     * 单据标识
     */
    protected String viewBillFormId;

    public String getViewBillFormId() {
		return viewBillFormId;
	}

	public void setViewBillFormId(String viewBillFormId) {
		this.viewBillFormId = viewBillFormId;
	}


	public CloseCallBack getCloseCallBack() {
		return closeCallBack;
	}

	public void setCloseCallBack(CloseCallBack closeCallBack) {
		this.closeCallBack = closeCallBack;
	}

	CloseCallBack closeCallBack;

	/**
	 * Each listener gets the finished list-path show parameter, in order of registration, after
	 * the copy flags and key are set and before the plugin event, so it can still change what gets
	 * opened.
	 */
	List<Consumer<FormShowParameter>> beforeShowBillListeners = new ArrayList<>();

	boolean isCancelShowBill;

	public void addBeforeShowBillListener(Consumer<FormShowParameter> beforeShowBillListener) {
		this.beforeShowBillListeners.add(beforeShowBillListener);
	}

	public boolean isCancelShowBill() {
		return isCancelShowBill;
	}

	public void setCancelShowBill(boolean isCancelShowBill) {
		this.isCancelShowBill = isCancelShowBill;
	}

	private String permissionEntityId;

    /**
     * 返回操作状态
     */
    private OperationStatus getOperationStatus() {
        // The opened or reloaded form must create a new bill rather than edit the source, so the
        // status is always ADDNEW.
        return OperationStatus.ADDNEW;
    }

    @Override
    public OperationResult invokeOperation() {
        // A list view copies the selected row into a newly opened form; any other view copies the
        // bill it is showing.
        if (getView() instanceof IListView) {
            invokeListOperation();
        } else {
            invokeBillOperation();
        }
        return operationResult;
    }


    /**
     * 列表界面操作
     */
    private void invokeListOperation() {
        BillList list = getView().getControl("billlistap");
        ListSelectedRowCollection selectedRows = list.getSelectedRows();
        // With no selection collection, the user gets an error and the result is marked failed.
        if (selectedRows == null) {
            getView().showErrorNotification(ResManager.loadKDString("没有选择任何数据，请先选择数据！","Copy_0", BOS_FORM_BUSINESS));
            operationResult.setSuccess(false);
        } else {
            Object[] pks = selectedRows.getPrimaryKeyValues();
			// Only one key is allowed: zero keys gives an error and two or more gives a tip, and
			// both mark the result failed.
			if (pks.length <= 0) {
                getView().showErrorNotification(ResManager.loadKDString("没有选择任何数据，请先选择数据！","Copy_0", BOS_FORM_BUSINESS));
                operationResult.setSuccess(false);
                return;
            }else if (pks.length > 1) {
                getView().showTipNotification(ResManager.loadKDString("不支持批量复制，请重新选择数据。","Copy_1", BOS_FORM_BUSINESS));
                operationResult.setSuccess(false);
                return;
            }
			// Checks the database before opening, so a row deleted since the list loaded gives a
			// message instead of an empty form.
			if(!QueryServiceHelper.exists(getEntityId(), pks[0])){
                getView().showErrorNotification(ResManager.loadKDString("数据已经不存在，可能被其他人删除了。","Copy_2", BOS_FORM_BUSINESS));
                operationResult.setSuccess(false);
                return;
            }
			
			// Built in ADDNEW status from the list's entity, the optional target form id and the
			// optional permission entity.
			FormShowParameter parameter = OperateUtil.getShowParameter(getEntityId(), getViewBillFormId(), getPermissionEntityId(),
					getOperationStatus(), getView());

            // These custom params, together with the source key set below, tell the opened form
            // that it is a copy. The two options come from the operation parameters and default to
            // false.
            parameter.getCustomParams().put("iscopy", true);
            // 是否复制关联实体，默认为false
            parameter.getCustomParams().put("isCopyRelateEntity", isCopyRelateEntity());
            // 是否复制空行
            parameter.getCustomParams().put("CopyEmptyRow", isCopyEmptyRow());
            
            // Route and archive keys are passed on only for bill parameters when the option
            // carries routeKey. ArchiveKey is read even if it was never set.
            if(parameter instanceof BillShowParameter && getOption().containsVariable("routeKey")) {
            	BillShowParameter billShowParameter = (BillShowParameter)parameter;
            	billShowParameter.setRouteKey(getOption().getVariableValue("routeKey"));
                billShowParameter.setArchiveKey(getOption().getVariableValue("ArchiveKey"));
            }
            ((BillShowParameter)parameter).setPkId(pks[0]);
		    // Uses a new callback naming this class with action listoperation, not the
		    // closeCallBack field, so closedCallBack can refresh the list.
		    CloseCallBack closeCallBack = new CloseCallBack(this.getClass().getName(), "listoperation");
        	parameter.setCloseCallBack(closeCallBack);
        	for (Consumer<FormShowParameter> beforeShowBillListener : beforeShowBillListeners) {
        		beforeShowBillListener.accept(parameter);
        	}
        	// The plugin event fires only when the view's proxy is a list plugin proxy. If a
        	// plugin cancels, nothing opens and the result stays successful.
        	FormViewPluginProxy proxy = getView().getService(FormViewPluginProxy.class);
            if(proxy instanceof ListViewPluginProxy){
                BeforeShowBillFormEvent e = new BeforeShowBillFormEvent(getView(), (BillShowParameter)parameter);
                ((ListViewPluginProxy)proxy).fireBeforeShowBill(e);
                if (e.isCancel()) {
                    return;
                }
            }
            // Permission is marked as already granted for the opened form.
            parameter.setHasRight(true);
            getView().showForm(parameter);
        }

    }


    /**
     * 单据界面操作
     */
    private void invokeBillOperation() {

        // Without a bill model or a form controller the method returns without marking failure.
        IDataModel model = this.getView().getService(IDataModel.class);
        if (!(model instanceof IBillModel)) {
            return;
        }

        IFormController formController = this.getView().getService(IFormController.class);
        if (formController == null) {
            return;
        }

        //释放当前单据的互斥锁
        MutexHelper.release(getView());

        // Source key, taken before the show parameter is changed to add-new.
        Object pkId = ((IBillModel) this.getView().getModel()).getPKValue();
        BillShowParameter billShowParameter = (BillShowParameter) this.getView().getFormShowParameter();
        IValidatorHanlder pkProp = (IValidatorHanlder)this.getView().getModel().getDataEntityType().getPrimaryKey();
        // Copy goes ahead only if the bill is not already in add-new status and the primary key
        // comparator's compareValue rejects the current key; otherwise an error is shown.
        if (billShowParameter.getBillStatus() != BillOperationStatus.ADDNEW && 
        	!pkProp.getValueComparator().compareValue(pkId)) {
            // The view's own show parameter is changed in place; these settings must be in place
            // before loadData, which reloads the form from them.
            billShowParameter.setStatus(OperationStatus.ADDNEW);
            billShowParameter.setBillStatus(BillOperationStatus.ADDNEW);
            billShowParameter.setPkId(pkId);
            billShowParameter.getCustomParams().put("iscopy", true);
	        // 是否复制关联实体，默认为false
	        billShowParameter.getCustomParams().put("isCopyRelateEntity", isCopyRelateEntity());
	        // 是否复制空行
	        billShowParameter.getCustomParams().put("CopyEmptyRow", isCopyEmptyRow());
	        if(this.getOption().containsVariable("routeKey")) {
            	billShowParameter.setRouteKey(this.getOption().getVariableValue("routeKey"));
                billShowParameter.setArchiveKey(this.getOption().getVariableValue("ArchiveKey"));
            }
	        formController.loadData();
        } else {
            this.getView().showErrorNotification(ResManager.loadKDString("不允许在新增状态下执行复制操作。","Copy_4", BOS_FORM_BUSINESS));
            operationResult.setSuccess(false);
        }
    }

    /**
     * Reads the flag from the operation parameter map; a missing map or key gives false.
     */
    private boolean isCopyRelateEntity() {
        if(getParameter() != null&& getParameter().containsKey("isCopyRelateEntity")){
            return (Boolean)getParameter().get("isCopyRelateEntity");
        }
        return false;
    }

    private boolean isCopyEmptyRow(){
        if(getParameter() != null&& getParameter().containsKey("CopyEmptyRow")){
            return (Boolean)getParameter().get("CopyEmptyRow");
        }
        return false;
    }

    @Override
	public void closedCallBack(ClosedCallBackEvent closedcallbackevent) {
		// Only a close coming from a list controller refreshes that list and keeps its selection.
		if(closedcallbackevent.getSource() instanceof ListController) {
			ListController fromListController = (ListController)closedcallbackevent.getSource();
			((IListView) fromListController.getView()).refreshWithSelected();
		}
	}

	public String getPermissionEntityId() {
		return permissionEntityId;
	}

	public void setPermissionEntityId(String permissionEntityId) {
		this.permissionEntityId = permissionEntityId;
	}

	/**
	 * 更新复制后附件的数据
	 */
	protected void updateAttachment() {
		// Walks every field of the entity and rewrites only the attachment fields.
		Map<String, IDataEntityProperty> propCollections = getView().getModel().getDataEntityType().getAllFields();
		for(Map.Entry<String, IDataEntityProperty> propMap:propCollections.entrySet()) {
			if(propMap.getValue() instanceof IAttachmentProp) {
				String attachmentKey = propMap.getValue().getName();
				updateAttachmentProp(attachmentKey);
			}
		}
	}
	/**
	 * 更新某附件字段
	 * @param attachmentKey 附件字段标识
	 */
	private void updateAttachmentProp(String attachmentKey) {
		MainEntityType mainType = getView().getModel().getDataEntityType();
		IDataEntityProperty property = mainType.findProperty(attachmentKey);
		// A header-level attachment field is rewritten once; a field inside an entry is rewritten
		// row by row below.
		if(property.getParent() instanceof MainEntityType) {
			DynamicObjectCollection attEntryRows = (DynamicObjectCollection)getView().getModel().getValue(attachmentKey);
			List<Long> attPKIds = new ArrayList<>();
			for(DynamicObject row: attEntryRows) {
				// Ids that are null or 0 are dropped, so rows with ids 12, 0 and 34 become [12,
				// 34].
				Long attPKId = row.getLong("fbasedataid_id");
				//附件ID为空或0的数据需要过滤掉
				if(attPKId != null && Long.compare(0L, attPKId)!= 0) {
					attPKIds.add(attPKId);
				}
			}
			// The whole value is replaced with the id array, and the control is refreshed so the
			// view shows it.
			getView().getModel().setValue(attachmentKey, attPKIds.toArray(new Long[attPKIds.size()]));
			getView().updateView(attachmentKey);

		}else if(property.getParent() instanceof EntryType) {
			// The row count of the entry that owns the field sets how many per-row rewrites
			// happen.
			int entryRowCount = getView().getModel().getEntryRowCount(property.getParent().getName());
			for(int i = 0; i < entryRowCount; i++) {
				DynamicObjectCollection attEntryRows = (DynamicObjectCollection)getView().getModel().getValue(attachmentKey, i);
				List<Long> attPKIds = new ArrayList<>();
				for(DynamicObject row: attEntryRows) {
					Long attPKId = row.getLong("fbasedataid_id");
					if(attPKId != null && Long.compare(0L, attPKId)!= 0) {
						attPKIds.add(attPKId);
					}
				}
				// Each row's value and view are updated with that row's index, so one row's ids
				// never mix with another's.
				getView().getModel().setValue(attachmentKey, attPKIds.toArray(new Long[attPKIds.size()]), i);
				getView().updateView(attachmentKey, i);
			}
		}

	}
}
