/*
 * Drives the edit form of a layout scheme bill through two helper widgets that share this
 * plug-in's view and model: basicInfo holds the chosen form and layout, and controlEntry builds
 * the control entry from the form and layout ids that basicInfo supplies. Create, load and copy
 * events initialise basicInfo before controlEntry, and edits to the form or layout number refresh
 * them in the same order. Before a save, the differential control info is built. Save, enable and
 * disable then clear the cached scheme assignments, and allocation opens a modal dialog only for a
 * chosen, saved and enabled scheme.
 */
package kd.bos.form.plugin.layoutscheme.scheme;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillTypeControlInfo;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.bill.BillLayoutSchemeAssignEntity;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.metadata.FieldApInfoUtils;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.devportal.BizCloudServiceHelp;

public class LayoutSchemeEditPlugin extends AbstractBillPlugIn implements ICloseCallBack {

	private static final String KEY_DEFAULT_VALUE = "defaultvalue_d";
	private static final String OPERATION_ALLOCATION = "allocation";

	private LayoutSchemeBasicInfoWidget basicInfo;

	private LayoutSchemeControlEntryWidget controlEntry;

	/**
	 * Removes the cached BillLayoutSchemeAssignEntity entries by their data type, so later reads
	 * of scheme assignments do not reuse entries cached before the change.
	 */
	public static void removeCache() {
		IDataEntityType type = OrmUtils.getDataEntityType(BillLayoutSchemeAssignEntity.class);
		DataEntityCacheManager cacheManager = new DataEntityCacheManager(type);
		cacheManager.removeByDt();
	}

	/**
	 * Both widgets are built over the same view and model, so a value one writes is visible to the
	 * other.
	 */
	public void initialize() {

		this.basicInfo = new LayoutSchemeBasicInfoWidget(this.getView(), this.getModel());

		this.controlEntry = new LayoutSchemeControlEntryWidget(this.getView(), this.getModel());
	}

	public void registerListener(EventObject e) {
		this.addClickListeners(new String[] { KEY_DEFAULT_VALUE });
		this.addItemClickListeners(new String[] { "tbmain" });
	}

	/**
	 * Only the default-value button is handled; its edit form is opened for the current form id
	 * and answers through closedCallBack under the same key.
	 */
	public void click(EventObject e) {
		Control control = (Control) e.getSource();
		String btnKey = control.getKey();
		if (KEY_DEFAULT_VALUE.equals(btnKey)) {
			this.controlEntry.showDefaultValueEditForm(this.basicInfo.getFormId(),
					new CloseCallBack(this, KEY_DEFAULT_VALUE));
		}
	}

	@SuppressWarnings({ "unused", "unchecked" })
	public void closedCallBack(ClosedCallBackEvent e) {
		String actionId = e.getActionId();
		Object returnData = e.getReturnData();
		// Null return data means the default-value form closed without a result, so nothing is
		// posted back; otherwise the map's value entry goes to controlEntry.
		if (KEY_DEFAULT_VALUE.equals(actionId) && null != returnData) {
			Map<String, Object> data = (Map<String, Object>) returnData;
			this.controlEntry.postBackDefaultValue(data.get("value"));
			return;
		}
	}

	public void afterCreateNewData(EventObject e) {

		this.basicInfo.init();

		// controlEntry needs the form and layout ids, so basicInfo must be initialised first.
		this.controlEntry.init(this.basicInfo.getFormId(), this.basicInfo.getLayoutId(), true);

	}

	public void afterLoadData(EventObject e) {

		this.basicInfo.init();

		this.controlEntry.init(this.basicInfo.getFormId(), this.basicInfo.getLayoutId(), true);

		// Clears the changed flag after the widgets initialise, so the loaded scheme starts out
		// unmodified.
		this.getModel().setDataChanged(false);
	}

	public void afterCopyData(EventObject e) {
		this.basicInfo.init();

		this.controlEntry.init(this.basicInfo.getFormId(), this.basicInfo.getLayoutId(), true);

		this.getModel().setDataChanged(false);
	}

	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// Once a form number is set, the field is locked so the target form can't be switched;
		// beforeDoOperation unlocks it again for the new operation.
		if (this.getModel().getValue("formnumber") != null) {
			this.getView().setEnable(Boolean.FALSE, new String[] { "formnumber" });
		}
	}

	public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
		super.beforeDoOperation(evt);
		AbstractOperate operate = (AbstractOperate) evt.getSource();
		String operateKey = operate.getOperateKey();
		// Before save or save-and-new runs, controlEntry builds the differential control info for
		// the current form and layout.
		List<String> operatorKeys = Arrays.asList(new String[] { "save", "saveandnew" });
		if (operatorKeys.contains(operateKey)) {
			this.controlEntry.buildDifferentialControlInfo(this.basicInfo.getFormId(), this.basicInfo.getLayoutId());
		} else if ("new".equals(operateKey)) {
			this.getView().setEnable(Boolean.TRUE, new String[] { "formnumber" });
		}
	}

	@SuppressWarnings("Duplicates")
	public void afterDoOperation(AfterDoOperationEventArgs evt) {
		String operateKey = evt.getOperateKey();
		// Allocation runs three checks in order, each showing a message and returning: a form must
		// be chosen, the scheme must already come from the database, and the enable field must not
		// be "0".
		if (OPERATION_ALLOCATION.equals(operateKey)) {

			// 1. 前置检查
			// 须先选择业务对象
			String formId = this.basicInfo.getFormId();
			if (StringUtils.isBlank(formId)) {
				this.getView().showErrorNotification(ResManager.loadKDString("请选择业务对象。", "LayoutSchemeEditPlugin_0",
						"bos-form-business", new Object[0]));
				return;
			}
			// 未保存的界面方案不能分配
			if (!this.getModel().getDataEntity().getDataEntityState().getFromDatabase()) {
				this.getView().showTipNotification(
						ResManager.loadKDString("请保存界面方案之后再进行分配。", "LayoutSchemeEditPlugin_2",
								"bos-form-business", new Object[0]));
				return;
			}
			if ("0".equals(this.getModel().getValue("enable"))) {
				this.getView().showErrorNotification(
						ResManager.loadKDString("该界面方案被禁用，请启用之后再进行分配。", "LayoutSchemeEditPlugin_1",
								"bos-form-business", new Object[0]));
				return;
			}

			// 2. 数据准备
			// 其次，准备界面分配页面所需要的入参信息
			Object layoutSchemeId = this.getModel().getDataEntity().getPkValue();
			String mainOrg = this.getOrgFuncId(formId);
			String appId = BizAppServiceHelp.getAppIdByFormNum(formId);
			DynamicObject cloud = BizCloudServiceHelp.getBizCloudByAppID(appId);
			// When no cloud is found for the app, an empty string is passed as cloudId.
			Object cloudId = cloud == null ? "" : cloud.getPkValue();

			// 3. 打开分配页面
			FormShowParameter formShowParameter = new FormShowParameter();
			formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
			formShowParameter.setFormId("bos_selallocationty");
			formShowParameter.setCustomParam("appId", appId);
			formShowParameter.setCustomParam("mainOrg", mainOrg);
			formShowParameter.setCustomParam("formId", formId);
			formShowParameter.setCustomParam("cloudId", cloudId);
			// The schemeName parameter carries the scheme's primary key value, not its name.
			formShowParameter.setCustomParam("schemeName", layoutSchemeId);
			this.getView().showForm(formShowParameter);
		} else if ("save".equals(operateKey) || "saveandnew".equals(operateKey)) {
			// Save, save-and-new, disable and enable change stored scheme data, so the assignment
			// cache is cleared.
			LayoutSchemeEditPlugin.removeCache();
			return;
		} else if ("disable".equals(operateKey) || "enable".equals(operateKey)) {
			LayoutSchemeEditPlugin.removeCache();
			return;
		}

	}

	private void lockLimitEditCell() {
		Map<String, BillTypeControlInfo> ctrlInfos = FieldApInfoUtils
				.getFullControlInfos(this.basicInfo.getLayoutId(), this.basicInfo.getFormId());
		if (ctrlInfos.isEmpty()) {
			return;
		}
		this.controlEntry.lockDisplayFields(ctrlInfos);
	}

	/**
	 * Follows the entity type, its main org property name, that MainOrgProp and its org function
	 * in turn. A missing entity type, a blank main org name, no such property or a blank org
	 * function each fall back to "15".
	 */
	public String getOrgFuncId(String formId) {
		MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(formId);
		if (mainEntityType == null) {
			return "15";
		}

		String mainOrg = mainEntityType.getMainOrg();
		if (StringUtils.isBlank(mainOrg)) {
			return "15";
		}

		MainOrgProp org = (MainOrgProp) mainEntityType.getProperty(mainOrg);
		if (org == null) {
			return "15";
		}

		String orgFuncId = org.getOrgFunc();

		return StringUtils.isBlank(orgFuncId) ? "15" : orgFuncId;
	}

	public void propertyChanged(PropertyChangedArgs e) {

		// 获取属性变化的字段名
		IDataEntityProperty property = e.getProperty();
		// A null property is treated as a blank name, so neither branch matches.
		String name = property == null ? "" : property.getName();

		if ("formnumber".equals(name)) {
			ChangeData[] changeData = e.getChangeSet();
			// Only the first entry of the change set is read; a null new value, or one equal to
			// the old value, changes nothing.
			Object newValue = changeData[0].getNewValue();
			Object oldValue = changeData[0].getOldValue();
			if (newValue != null && !newValue.equals(oldValue)) {

				// 更新基础资料的信息：列表种类和列表过滤项
				this.basicInfo.changeForm();

				// 更新控制实体的信息
				this.controlEntry.changeLayout(this.basicInfo.getFormId(), this.basicInfo.getLayoutId());

			}
			return;
		}
		if ("layoutnumber_d".equals(name)) {
			ChangeData[] changeData = e.getChangeSet();
			Object newValue = changeData[0].getNewValue();
			Object oldValue = changeData[0].getOldValue();

			if (newValue != null && !newValue.equals(oldValue)) {

				// 更新基础资料的信息：列表过滤项
				this.basicInfo.changeLayout(this.basicInfo.getLayoutId());

				// 更新控制实体的信息
				this.controlEntry.changeLayout(this.basicInfo.getFormId(), this.basicInfo.getLayoutId());

			}
			return;
		}

	}

}
