/*
 * Serves as the base for bill operations run from a list or a bill form. beforeInvokeOperation
 * first finds the target key and main organization from the list's focused row, or from the first
 * selected row in card view. It then runs the inherited checks and releases any mutex lock it took
 * if the result failed. hasRight chains the checks in order: base permission, special data
 * permission, existence, then the data mutex, and the first failure stops the chain.
 * checkDataMutex records whether the lock was taken, and why not, in fields that hasRight and
 * beforeInvokeOperation read. initPkValue must run first because the later checks read pkValue.
 */
package kd.bos.form.operate;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.filter.PermissionFilterUtil;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.MutexValidateResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.operate.listop.Navigation;
import kd.bos.mutex.impl.MutexLockInfo;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.service.TimeService;
import kd.bos.servicehelper.user.UserService;

public class DefaultBillFormOperate extends DefaultDynamicFormOperate implements IFormOperate {

    private static final String BOS_FORM_BUSINESS = "bos-form-business";
    /**
     * Set by checkDataMutex; when true, a failed result in beforeInvokeOperation releases the
     * lock.
     */
    protected boolean isMutexLocked = false;
    /**
     * Failure text from the mutex service; hasRight uses a default message when it is null.
     */
    protected String lockInfoStr = null;
    /**
     * Set to false when the entity and operate key have no mutex group, meaning no lock was
     * needed.
     */
    protected boolean existMutexNetGroup = true;
    
    protected String viewBillFormId;

    List<Consumer<FormShowParameter>> beforeShowBillListeners = new ArrayList<>();

    boolean isCancelShowBill;

    /**
     * Stays null until initPkValue finds a focused or selected row.
     */
    protected Object pkValue = null;

    private String permissionEntityId;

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

    public void addBeforeShowBillListener(Consumer<FormShowParameter> beforeShowBillListener) {
        this.beforeShowBillListeners.add(beforeShowBillListener);
    }

    public boolean isCancelShowBill() {
        return isCancelShowBill;
    }

    public void setCancelShowBill(boolean isCancelShowBill) {
        this.isCancelShowBill = isCancelShowBill;
    }

    /**
     * 初始化PkValue
     */
    protected void initPkValue() {
        ListSelectedRow row = getListFocusRow();
        if(row != null){
            this.mainOrgId = row.getMainOrgId();
            this.pkValue = row.getPrimaryKeyValue();
        }else{
            // In card view with no focused row, the first selected row becomes the focused row and
            // supplies the key and organization.
            String selectview = getView().getPageCache().get("selectview");
            if(StringUtils.isNotBlank(selectview) && selectview.contains("cardview")){
                if(getListFocusRow() == null && getListSelectedData()!= null && !getListSelectedData().isEmpty()){
                    ListSelectedRow selectedRow = getListSelectedData().get(0);
                    this.setListFocusRow(selectedRow);
                    this.mainOrgId = selectedRow.getMainOrgId();
                    this.pkValue = selectedRow.getPrimaryKeyValue();
                }
            }
        }
    }
    
    /**
     * 获取当前操作ID
     */
    protected Object getPKValue(){
        return pkValue ;
    }

    /**
     * 检查当前ID值是否有效
     */
    protected boolean checkPKId(final Object pkValue){

        // Defers to the primary key comparator when the key is a PKFieldProp; with no view or
        // another key type, the result is true only for a null key.
        if(getView() != null && getView().getModel().getDataEntityType().getPrimaryKey() instanceof PKFieldProp){
            PKFieldProp pkProp = (PKFieldProp)getView().getModel().getDataEntityType().getPrimaryKey();
            return pkProp.getValueComparator().compareValue(pkValue) ;
        }
        return pkValue == null;
    }

    /**
     * 检查某个单据是否还存在
     */
    protected boolean existPKId(final Object pkValue){
        ORM orm = ORM.create();
        return orm.exists(getEntityId(), pkValue) ;
    }

    /**
     * 列表界面获取需要验证操作权限的数据，此方法数据一般和focusRow一致
     */
    protected List<ListSelectedRow> getCheckRightRowsInList(){
        // Holds at most one row, the focused one; it is empty when nothing has focus.
        List<ListSelectedRow> list = new ArrayList<>();
        if(getListFocusRow() != null){
            list.add(getListFocusRow());
        }
        return list;
    }

    /**
     * 初始化主键值后执行前置检查，检查失败时释放已申请的互斥锁
     */
    @Override
    protected boolean beforeInvokeOperation(OperationResult result) {
        // Must come first, since the permission, existence and mutex checks all read pkValue.
        initPkValue();
        OperateOption option = getOption();
        // An option tip.continue of false, in any letter case, stops the operation before any
        // check and leaves the result untouched; a missing option counts as true.
        if(option != null && "false".equalsIgnoreCase(option.getVariableValue("tip.continue", "true"))){
            return false;
        }
        try {
            return super.beforeInvokeOperation(result);
        } finally {
            // Runs even if the inherited checks throw. A failure after the lock was taken frees
            // it, keyed by entity, mutex operate key and key text.
            if (!result.isSuccess()) {
            	if (isMutexLocked) {
            		if(pkValue != null)
            			MutexHelper.release(getEntityId(), getMutexOperateKey(), pkValue.toString());	
            	}
            	
            }
        }
    }

    @Override
    protected int hasRight(OperationResult result) {
        // Returns 1 only when every check passes. A failing branch adds its own validation error
        // under its own key and returns 0.
        int ret = 0; 
        StringBuilder errorInfo = new StringBuilder();
        if(super.hasRight(result) == 0){
        }else if(!checkSpecialDataPerm(errorInfo)) {
        	
        	/*导航操作没有特殊数据权限时，改为查看状态*/
        	if(this instanceof Navigation) {
        		getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
		        getView().getPageCache().put(FormShowParameter.class.getSimpleName(), 
		        		FormShowParameter.toJsonString((getView().getFormShowParameter())));
        		return 1;
			}
        	
            // Error code 002 is filed under specialDataPermission, with the text filled from the
            // details that checkSpecialDataPerm collected.
            ValidateResult validateResult = new ValidateResult();   
            ValidationErrorInfo	info = new ValidationErrorInfo("", "", 0, 0, "002", "", 
            			ResManager.loadKDString("您没有特殊数据权限(%s)。","DefaultBillFormOperate_0",  BOS_FORM_BUSINESS, errorInfo), ErrorLevel.Error);
            validateResult.addErrorInfo(info);
            result.setSuccess(false);
            result.getValidateResult().addValidateError("specialDataPermission", validateResult);
        }else if (!existPKId(getPKValue())) {
            ValidateResult validateResult = new ValidateResult();
            ValidationErrorInfo	info = new ValidationErrorInfo("", "", 0, 0, "notexists", "",
                    ResManager.loadKDString("数据已不存在，请刷新页面。","DefaultBillFormOperate_1",  BOS_FORM_BUSINESS), ErrorLevel.Error);
            validateResult.addErrorInfo(info);
            result.setSuccess(false);
            result.getValidateResult().addValidateError("billExists", validateResult);
        } else if (!MutexHelper.isOpenIntentLocks() && !checkDataMutex()) {
        	MutexValidateResult mutexResult = new MutexValidateResult(false);
        	// Marks the result reentrant when the mutex service allows re-entry for this entity,
        	// key and operation.
        	if(enableReentrantMutex() ) {
        		mutexResult.setEnableReentrant(true);
        	}
        	if(lockInfoStr== null ) {
        		lockInfoStr = ResManager.loadKDString("该对象被用户锁定","DefaultBillFormOperate_2",  BOS_FORM_BUSINESS);
        	}
            ValidationErrorInfo info = new ValidationErrorInfo("", "", 0, 0, "003", "", lockInfoStr, ErrorLevel.Error);
            mutexResult.addErrorInfo(info);
            result.setSuccess(false);
            result.getValidateResult().addValidateError("dataMutex", mutexResult);
            
        }else{
            ret = 1;
        }
        return ret;
    }
    
    protected boolean checkSpecialDataPerm(StringBuilder errorInfo) {
    	    // Checks against the permission entity. When that entity does not control function
    	    // permission, the check passes at once.
    	    MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(getRealPermissionEntityId());
    	   //未设置特殊数据权限，直接返回
    	    if(!mainEntityType.getPermissionControlType().isControlFunction()) return true;    
    	    
			// The appid custom param wins; the show parameter's app id is the fallback when it is
			// empty.
			String appId = (String)getView().getFormShowParameter().getCustomParam("appid");
	    	if(StringUtils.isEmpty(appId)) {
	    		appId = getView().getFormShowParameter().getAppId();
	    	}

            String ctrlType = mainEntityType.getPermissionControlType().getDimension();
            Long orgId = null;
            // 如果是按组织字段取规则，需要取出组织id
            if (StringUtils.isNotBlank(ctrlType) && ctrlType.equalsIgnoreCase("DIM_ORG")) {
                String ctrlOrg = mainEntityType.getPermissionControlType().getDataDimensionField();
                if (StringUtils.isBlank(ctrlOrg)) {
                    ctrlOrg = mainEntityType.getMainOrg();
                }
                if (StringUtils.isNotBlank(ctrlOrg)) {
                    DynamicProperty dp = (DynamicProperty) mainEntityType.getProperty(ctrlOrg);
                    if (dp != null) {
                        String id = mainEntityType.getPrimaryKey().getName();
                        ORM orm = ORM.create();
                        QFilter q = new QFilter(id, "=", pkValue);
                        QFilter[] filters= {q};
                        String selectFields = id + "," + ctrlOrg;
                        DynamicObject org = orm.queryOne(getRealPermissionEntityId(), selectFields, filters);
                        if (org != null) {
                            Object orgObj = org.get(ctrlOrg);
                            if (orgObj instanceof String) {
                                orgId = Long.valueOf((String) orgObj);
                            } else {
                                orgId = (Long) orgObj;
                            }
                        }
                    }
                }
            }
    		String operateType = getType();
    		QFilter qFilter = PermissionFilterUtil.getSpecialDataPermissionFilter(appId,
    				getRealPermissionEntityId(), operateType, new TimeService(), new UserService(),errorInfo, orgId);
    		
    		// A null filter means no special restriction applies. Otherwise the filter is ANDed
    		// with the key, and the bill passes only if a matching row exists.
    		if (qFilter != null) {
    			String pkPropName = mainEntityType.getPrimaryKey().getName();
    			qFilter = qFilter.and(new QFilter(pkPropName,"=",pkValue));
    			ORM orm = ORM.create();
    			return orm.exists(getRealPermissionEntityId(), new QFilter[]{qFilter});
			}
    		return true;
	}
    
    /**
     * Key used for the mutex group and the lock; it defaults to the operate key and can be
     * overridden.
     */
    protected String getMutexOperateKey() {
    	return getOperateKey();
    }

    /**
     * 检查并申请数据互斥锁，申请成功返回true
     */
    protected boolean checkDataMutex() {
        String mutexOperateKey = getMutexOperateKey() ;
        isMutexLocked = false;
        // For View operations from a list with isListViewOp4Mutex true, an open page with the
        // generated id in the same global session counts as already locked, and no new lock is
        // taken.
        if (View.class.isAssignableFrom(getClass()) && getOption().getVariables().containsKey("isListViewOp4Mutex")
                && Boolean.parseBoolean(getOption().getVariableValue("isListViewOp4Mutex"))) {
            String pageId = generatePage4ListOp(getView(), getViewBillFormId(), getPKValue());
            FormShowParameter fs = SessionManager.getCurrent().getFormShowParameter(pageId);
            if (fs != null && fs.getSessionId().equals(RequestContext.get().getGlobalSessionId())) {
                isMutexLocked = true;
                return true;
            }
        }
        // With no mutex group configured, no lock is needed, so the check passes and
        // existMutexNetGroup records that.
        if (StringUtils.isBlank(MutexHelper.getMutexGroupId(getEntityId(), mutexOperateKey))) {
            isMutexLocked = true;
            existMutexNetGroup = false;
            return isMutexLocked;
        }
        boolean isStrict = true;
        // Strict locking is the default; an isStrict option overrides it.
        if (getOption() != null && getOption().containsVariable("isStrict")) {
            isStrict = Boolean.parseBoolean(getOption().getVariableValue("isStrict"));
        }
        StringBuilder failInfo = new StringBuilder();
        MutexLockInfo lockInfo = new MutexLockInfo(String.valueOf(pkValue), getBillNo(), null, getEntityId(),
                mutexOperateKey, isStrict, "default");
        isMutexLocked = MutexHelper.require(getView(), lockInfo, failInfo);
        // Keeps the service's failure text so hasRight can show why the lock was refused.
        if (!isMutexLocked) {
            lockInfoStr = failInfo.toString();
        }
        return isMutexLocked;
    }

    /**
     * Uses the bill number, else the number field, else the key as text. With nothing to go on
     * this gives "null", and it uses the same card-view fallback as initPkValue.
     */
    private String getBillNo() {
    	ListSelectedRow row = getListFocusRow();
    	String billNo = null;
        if(row != null){
        	billNo = StringUtils.isNotBlank(row.getBillNo()) ? row.getBillNo() : row.getNumber();
        }else{
            String selectview = getView().getPageCache().get("selectview");
            if(StringUtils.isNotBlank(selectview) && selectview.contains("cardview")){
                if(getListFocusRow() == null && getListSelectedData()!= null && !getListSelectedData().isEmpty()){
                    ListSelectedRow selectedRow = getListSelectedData().get(0);
                    this.setListFocusRow(selectedRow);
                    billNo = StringUtils.isNotBlank(selectedRow.getBillNo()) ? selectedRow.getBillNo() :selectedRow.getNumber();
                }
            }
        }
        return StringUtils.isNotBlank(billNo) ? billNo : String.valueOf(pkValue);
    }

    /**
     * 是否允许重入互斥锁
     */
    protected boolean enableReentrantMutex(){
        return MutexHelper.enableReentrant(getEntityId(),pkValue, getOperateKey());
    }
    
    
    public String getPermissionEntityId() {
		return permissionEntityId;
	}

	public void setPermissionEntityId(String permissionEntityId) {
		this.permissionEntityId = permissionEntityId;
	}

	/**
	 * Builds the page id from page, form and key. Slashes are stripped from text keys: page p1,
	 * form bill and key "a/b" give p1_bill_ab, while key 42 gives p1_bill_42.
	 */
	protected String generatePage4ListOp(IFormView currentView, String viewBillFormId, Object pkValue) {
    	if(pkValue instanceof String) {
    		pkValue = pkValue.toString().replace("/", "");
    	}
    	return currentView.getPageId() + "_" + viewBillFormId + "_" + pkValue;
    }
}
