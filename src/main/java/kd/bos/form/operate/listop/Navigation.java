/*
 * Navigation moves a bill form to another record taken from the list page the bill was opened
 * from. beforeInvokeOperation runs three checks in order. It first asks the user to confirm when
 * there are unsaved changes. It then needs a nonzero list page. Finally doNavigation, which
 * subclasses override, must pick pkValue and return true. The current page number and its primary
 * keys are held in two fields. These are filled lazily from NavigationCache or the parent list
 * view, and loadNextPageData writes them back to the cache when it switches pages. invokeOperation
 * then registers the lock if one is held, releases the controls, loads the chosen key into the
 * bill view and records the main organization.
 */
package kd.bos.form.operate.listop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.DefaultBillFormOperate;
import kd.bos.form.operate.MutexHelper;
import kd.bos.form.operate.NavigationCache;
import kd.bos.ksql.util.StringUtil;
import kd.bos.list.IListView;
import kd.bos.mutex.AutoReleaseLock;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.form.IFormController;
import kd.bos.mvc.list.AbstractListView;
import kd.bos.mvc.list.ListController;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.beanutils.ConvertUtils;

public class Navigation extends DefaultBillFormOperate implements IConfirmCallBack {
	/**
	 * Primary keys of the list page being walked. It stays null until getCurrentListPagePKValues
	 * fills it, and loadNextPageData replaces it when paging.
	 */
	protected List<Object> currentListPagePKValues;
	/**
	 * Page number that matches currentListPagePKValues, starting at 1. Null means not yet
	 * resolved, and getCurrentListPage reports that as 0.
	 */
	private Integer currentPageIndex;
	private final static String CALLBACKVALUE_OPERATIONKEY = "operateKey";
	private final static String CALLBACKVALUE_ENTITYID = "entityId";
	public static final String BOS_FORM_BUSINESS = "bos-form-business";

	@Override
	protected boolean beforeInvokeOperation(OperationResult result) {
		boolean hasChecked = Boolean
				.parseBoolean(getOption().getVariableValue("hasChecked", String.valueOf(false)));
		if (!hasChecked && checkDataChanged()) {
			doConfirm();
			result.setSuccess(false);
			return false;
		}

		int currListPage = this.getCurrentListPage();
		// Zero means no cache entry, "navigation_billids" parameter or matching parent list
		// supplied a page, so there is nothing to walk.
		if (currListPage == 0) {
			return false;
		}
		if (this.doNavigation()) {
			return super.beforeInvokeOperation(result);
		}
		return false;
	}

	/**
	 * Only Yes continues. The custom value is the JSON map built in doConfirm, and its
	 * "operateKey" entry names the operation to run again with hasChecked true. Any other button
	 * leaves the form as it is.
	 */
	public void confirmCallBack(MessageBoxClosedEvent evt) {
		if (evt.getResult() == MessageBoxResult.Yes) {
			String callbackValue = evt.getCustomVaule();
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) SerializationUtils.fromJsonString(callbackValue, Map.class);
			String operationKey = map.get("operateKey").toString();
			OperateOption option = OperateOption.create();
			option.setVariableValue("hasChecked", String.valueOf(true));
			this.getView().invokeOperation(operationKey, option);
		}
	}

	private void doConfirm() {
		// Shows a save-type confirmation with custom captions for Cancel and Yes, plus the model's
		// change description. The JSON callback value carries the operate key and entity id that
		// confirmCallBack reads back.
		ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("continue_close", this);
		confirmCallBacks.setOperationKey(this.getOperateKey());
		Map<String, String> callbackValue = new HashMap<String, String>();
		callbackValue.put(CALLBACKVALUE_OPERATIONKEY, this.getOperateKey());
		callbackValue.put(CALLBACKVALUE_ENTITYID, this.getEntityId());

		Map<Integer, String> btnNameMaps = new HashMap<Integer, String>();
		btnNameMaps.put(MessageBoxResult.Cancel.getValue(),
				ResManager.loadKDString("返回编辑", "Navigation_0", BOS_FORM_BUSINESS, new Object[0]));
		btnNameMaps.put(MessageBoxResult.Yes.getValue(),
				ResManager.loadKDString("继续操作", "Navigation_1", BOS_FORM_BUSINESS, new Object[0]));
		MessageBoxOptions options = MessageBoxOptions.OKCancel;
		String msg = ResManager.loadKDString("检测到您有更改内容，是否继续操作？\r\n若不保存，将丢失这些更改。",
				"Navigation_2", BOS_FORM_BUSINESS, new Object[0]);
		// Turns literal backslash-r backslash-n sequences in the loaded resource text into real
		// line breaks. Blank text is passed on unchanged.
		msg = StringUtils.isNotBlank(msg) ? msg.replaceAll("\\\\r\\\\n", "\r\n") : msg;
		this.getView().showConfirm(msg, this.getView().getModel().getChangeDesc(), options, ConfirmTypes.Save,
				confirmCallBacks, btnNameMaps, SerializationUtils.toJsonString(callbackValue));

	}

	@Override
	protected void initPkValue() {

	}

	/**
	 * Public, non-overridable entry point to doNavigation for callers outside this hierarchy.
	 */
	public final boolean callNavigation() {
		return this.doNavigation();
	}

	/**
	 * The default accepts without choosing a record. Next and Previous override it to set pkValue.
	 */
	protected boolean doNavigation() {
		return true;
	}

	/**
	 * Lock checks and lock registration use the "modify" key, so moving to a record contends for
	 * the same lock as editing it.
	 */
	@Override
	protected String getMutexOperateKey() {
		return "modify";
	}

	private BillOperationStatus getFormStatus() {
		// Reads the current record's bill-status field from the database. "B" maps to SUBMIT and
		// "C" to AUDIT, ignoring case, so "c" also gives AUDIT. Any other value, no row, a null
		// key, a non-bill entity or an entity without a status field gives EDIT.
		BillOperationStatus formStatus = BillOperationStatus.EDIT;
		if (this.getPKValue() == null) {
			return formStatus;
		}

		MainEntityType mainType = EntityMetadataCache.getDataEntityType(getEntityId());
		if (!(mainType instanceof BillEntityType)) {
			return formStatus;
		}

		if (StringUtils.isBlank(((BillEntityType) mainType).getBillStatus())) {
			return formStatus;
		}
		ORM orm = ORM.create();
		String statusKey = ((BillEntityType) mainType).getBillStatus();
		QFilter qFilter = new QFilter("id", "=", this.getPKValue());
		// try-with-resources closes the DataSet. The filter is on id, so only the first row is
		// read.
		try (DataSet ds = orm.queryDataSet(this.getClass().getSimpleName(), getEntityId(), statusKey, new QFilter[] { qFilter })) {
			if (ds.hasNext()) {
				Row row = ds.next();
				String statusValue = row.getString(statusKey);
				if (StringUtils.equalsIgnoreCase("B", statusValue)) {
					formStatus = BillOperationStatus.SUBMIT;
				} else if (StringUtils.equalsIgnoreCase("C", statusValue)) {
					formStatus = BillOperationStatus.AUDIT;
				}
			}
		}
		return formStatus;

	}

	@Override
	protected boolean checkDataMutex() {

		// Releases the lock held for the record being left before checking the next one. The
		// method always returns true, so a lock conflict never stops navigation; the form falls
		// back to VIEW instead.
		MutexHelper.release(this.getView());

		// 提交或审核状态下，若字段都支持新态数据权限，则不判断编辑数据权限；否则，级联编辑数据权限
		IClientViewProxy service = getView().getService(IClientViewProxy.class);
		FormRoot rootControl = (FormRoot) this.getView().getRootControl();
		BillOperationStatus formStatus = getFormStatus();
		// When this shortcut applies, isMutexLocked becomes true without calling the base check.
		// invokeOperation then still registers the auto-release lock for the new record.
		if ((formStatus == BillOperationStatus.AUDIT || formStatus == BillOperationStatus.SUBMIT)
				&& MutexHelper.allFieldWithRequiredLock(service, rootControl.getItems(), formStatus,
						this.getView().getModel().getDataEntityType())) {
			// 不判断编辑数据权限
			isMutexLocked = true;
			existMutexNetGroup = false;
			return isMutexLocked;

		}
		if (this.getOption().containsVariable("isStrict")) {
			this.getOption().removeVariable("isStrict");
		}

		if (!super.checkDataMutex()) {
			if (StringUtils.isNotBlank(lockInfoStr)) {
				this.getView().showTipNotification(lockInfoStr);
			}
			// The next record opens read-only when its lock could not be obtained.
			this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);

		}
		return true; // 如果返回false,则不允许invoke
	}

	@Override
	protected void doFailCheckRight(OperationResult result) {
		// 先于自动加载数据运动，为防止出现编辑数据，现设置为VIEW
		this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
		// The status is switched before delegating, so base failure handling already sees VIEW.
		super.doFailCheckRight(result);
	}

	@Override
	public OperationResult invokeOperation() {
		// 上一条或下一条,单据一定是已保存过的单据,必须获取锁
		// 如果有显示注册
		if (isMutexLocked) {
			// pkValue is the key chosen by doNavigation.
			String objId = String.valueOf(pkValue);
			AutoReleaseLock.create().register(objId, getEntityId(), getMutexOperateKey());
			IPageCache pageCache = getView().getService(IPageCache.class);
			pageCache.put("MUTEX_ENTITY_KEY", getEntityId());
			pageCache.put("MUTEX_OPER_KEY", getMutexOperateKey());
			pageCache.put("MUTEX_OBJ_ID", objId);
		}

		this.releaseControl();
		this.modelLoadPk();
		this.setMainOrg();
		return super.invokeOperation();
	}

	protected boolean loadNextPageData(Integer pageIndex) {

		if (getView().getFormShowParameter().getCustomParams().containsKey("navigation_billids")) {
			return false;
		}

		int currPageIndex = getCurrentListPage();
		// 相同的分页
		if (currPageIndex == pageIndex) {
			return true;
		}

		List<Object> currPagePKValues = this.getCurrentListPagePKValues();
		// String forms of the current page's keys. The list path uses them to drop keys already on
		// the current page.
		Set<String> sets = new HashSet<>(currPagePKValues.size());
		for (Object pkValue : currPagePKValues) {
			sets.add(pkValue.toString());
		}
		List<Object> nextPagePKValues = NavigationCache.getPKValuesByPage(this.getView(), pageIndex);
		// 缓存不存在尝试从列表获取
		if (nextPagePKValues == null) {
			// Without a parent view no rows can be fetched, so the page does not change.
			IFormView parentView = this.getView().getView(this.getView().getFormShowParameter().getParentPageId());
			if (parentView == null) {
				return false;
			}

			AbstractListView abstractListView = (AbstractListView) parentView;
			AbstractGrid.GridState state = abstractListView.getGridState();

			ListController listController = (ListController) parentView.getService(IFormController.class);
			// Offset is (pageIndex - 1) × page rows. For example, page 3 with 20 rows per page
			// reads 20 rows starting at offset 40.
			DynamicObjectCollection rowObjectCollection = listController.getData((pageIndex - 1) * state.getPageRows(),
					state.getPageRows());
			if (rowObjectCollection == null || rowObjectCollection.isEmpty()) {
				return false;
			}
			// A fetched page whose keys all repeat the current page ends up empty, and the method
			// returns false.
			nextPagePKValues = new ArrayList<Object>(10);
			ISimpleProperty primaryKey = abstractListView.getListModel().getDataEntityType().getPrimaryKey();

			for (DynamicObject rowObject : rowObjectCollection) {
				Object pkValue = primaryKey.getValue(rowObject);
				if (!sets.contains(pkValue.toString())) {
					sets.add(pkValue.toString());
					nextPagePKValues.add(pkValue);
				}
			}
		}
		if (!nextPagePKValues.isEmpty()) {
			// The page being left is stored under its own index, so returning to it reads the
			// cache instead of the list.
			NavigationCache.putPKValuesByPage(this.getView(), currPageIndex, this.currentListPagePKValues);
			this.currentPageIndex = pageIndex;
			this.currentListPagePKValues = nextPagePKValues;
			// 设置数据
			NavigationCache.putCachePKValues(this.getView(), this.currentListPagePKValues);
			NavigationCache.putCachePageIndex(this.getView(), this.currentPageIndex);

			return true;
		}
		return false;
	}

	/**
	 * 获取当前列表页的数据
	 */
	protected List<Object> getCurrentListPagePKValues() {
		// 缓存获取
		if (this.currentListPagePKValues == null) {
			// Lookup order is the field, then the cached keys, then the parent list page. A list
			// result is written to the cache so later calls find it there.
			this.currentListPagePKValues = NavigationCache.getPKValuesFromCache(this.getView());
		}
		// 列表获取
		if (this.currentListPagePKValues == null) {
			this.currentListPagePKValues = NavigationCache.getPKValuesFromListPage(this.getView());
			NavigationCache.putCachePKValues(this.getView(), this.currentListPagePKValues);
		}
		return this.currentListPagePKValues;
	}

	/**
	 * Lookup order is the field, then the cached index, then 1 when opened with
	 * "navigation_billids", then the parent list's grid page if that list shows the same entity. A
	 * grid value is cached. Returns 0 when none of these applies, and beforeInvokeOperation treats
	 * 0 as nothing to navigate.
	 */
	public int getCurrentListPage() {

		// 缓存
		if (this.currentPageIndex == null) {
			this.currentPageIndex = NavigationCache.getCachePageIndex(this.getView());
		}

		// 单据带过来的对象设置为1
		if (this.currentPageIndex == null && getView().getFormShowParameter().getCustomParams().containsKey("navigation_billids")) {
			this.currentPageIndex = 1;
		}

		IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());

		if (this.currentPageIndex == null && parentView instanceof AbstractListView
				&& StringUtil.equalsIgnoreCase(getEntityId(), ((IListView) parentView).getListModel().getEntityId())) {
			AbstractListView abstractListView = (AbstractListView) parentView;
			AbstractGrid.GridState state = abstractListView.getGridState();
			this.currentPageIndex = state.getCurrentPageIndex();
			if (this.currentPageIndex != null) {
				NavigationCache.putCachePageIndex(this.getView(), this.currentPageIndex);
			}
		}


		if (this.currentPageIndex == null) {
			return 0;
		}
		return this.currentPageIndex;

	}

	protected Object getPKByRowKey(int rowKey) {
		// A key outside 0 to size-1 gives null. For example, rowKey 5 on a page of 5 keys returns
		// null.
		if (rowKey >= 0 && rowKey <= this.getCurrentListPagePKValues().size() - 1) {
			return this.getCurrentListPagePKValues().get(rowKey);
		}
		return null;
	}

	protected int getCurrentRowIndex() {
		// Returns -1 for an empty page. Otherwise it returns the position of the loaded record's
		// key, compared as strings. If that fails it uses the position of the cached key, found
		// with equals, so the types must match. If neither is found it falls back to 0.
		List<Object> pkValues = this.getCurrentListPagePKValues();
		if (pkValues.isEmpty()) {
			return -1;
		}

		// 当前模型数据
		Object modelPKValue = ((IBillModel) this.getView().getModel()).getPKValue();
		if (modelPKValue != null) {
			for (int index = 0; index < pkValues.size(); index++) {
				Object pkValue = pkValues.get(index);
				if (StringUtils.equals(modelPKValue.toString(), pkValue.toString())) {
					return index;
				}
			}
		}

		// 缓存
		Object cachePKValue = NavigationCache.getCachePKValue(this.getView());
		if (cachePKValue != null) {
			int index = pkValues.indexOf(cachePKValue);
			if (index >= 0) {
				return index;
			}
		}

		return 0;

	}

	protected boolean isExists(Object pkValue) {
		// Next and Previous use this to skip keys whose records no longer exist.
		return QueryServiceHelper.exists(this.getEntityId(), pkValue);
	}

	private void modelLoadPk() {
		// Converts the key to the primary key's property type when the classes differ, such as the
		// String "100" to Long 100 for a long key. The loaded key is then cached so
		// getCurrentRowIndex can locate it.
		if (this.pkValue.getClass() != this.getView().getModel().getDataEntityType().getPrimaryKey().getPropertyType()) {
			this.pkValue = ConvertUtils.convert(this.pkValue, this.getView().getModel().getDataEntityType().getPrimaryKey().getPropertyType());
		}

		((IBillView) this.getView()).load(this.pkValue);
		// 缓存当前数据
		NavigationCache.putCachePKValue(this.getView(), this.pkValue);
	}

	private void setMainOrg() {
		// Stores the id of the main organization read from the loaded model, cast to Long. When
		// the entity has no main organization or the field is empty, mainOrgId is left unchanged.
		String mianOrg = (this.getView().getModel().getDataEntityType()).getMainOrg();
		if (mianOrg != null) {
			DynamicObject obj = (DynamicObject) this.getView().getModel().getValue(mianOrg);
			if (obj != null) {
				this.mainOrgId = (Long) obj.getPkValue();
			}
		}

	}

	private void releaseControl() {
		// Calls release on every control under the root, descending into each container
		// recursively.
		FormView view = (FormView) this.getView();
		List<Control> rootItems = view.getRootControl().getItems();
		this.releaseControls(rootItems);
	}

	private void releaseControls(List<Control> list) {
		for (Control ctl : list) {
			ctl.release();
			if (ctl instanceof Container) {
				this.releaseControls(((Container) ctl).getItems());
			}
		}
	}

	private boolean checkDataChanged() {
		// No prompt is shown in view status or for audited non-basedata entities. Otherwise the
		// result is true only when the model reports changes and a non-blank change description,
		// so changes without a description do not prompt.
		BillShowParameter showParameter = (BillShowParameter) this.getView().getFormShowParameter();
		if (showParameter.getStatus() == OperationStatus.VIEW
				|| showParameter.getBillStatus() == BillOperationStatus.VIEW) {
			return false;
		}
		// 已审核状态，非基础资料无提示框
		if (showParameter.getBillStatus() == BillOperationStatus.AUDIT
				&& !(this.getView().getModel().getDataEntityType() instanceof BasedataEntityType)) {
			return false;
		}

		// 是否检查必填项
		this.getView().getModel().removeContextVariable("bos_datachanged_skipnofield");
		return this.getView().getModel().getDataChanged()
				&& StringUtils.isNotBlank(this.getView().getModel().getChangeDesc());
	}

	@Override
	protected boolean checkSpecialDataPerm(StringBuilder errorInfo) {
		// Temporarily sets the operation type to "modify" (and the status to EDIT) or to "view"
		// based on the form status. It caches the serialized show parameter, runs the base check,
		// then restores the previous type. The status change is kept.
		String operateType = this.getType();

		if (this.getView().getFormShowParameter().getStatus() != OperationStatus.VIEW) {
			this.getView().getFormShowParameter().setStatus(OperationStatus.EDIT);
			// 修改状态
			this.setType("modify");
		} else {
			this.setType("view");
		}
		this.getView().getPageCache().put(FormShowParameter.class.getSimpleName(),
				FormShowParameter.toJsonString(this.getView().getFormShowParameter()));
		boolean hasSpecialDataPerm = super.checkSpecialDataPerm(errorInfo);
		this.setType(operateType);
		return hasSpecialDataPerm;
	}

	/**
	 * 用户永久锁定申请后释放并立即申请意向
	 * 
	 * @param opResult
	 */
	@Override
	protected void afterInvokeOperation(OperationResult opResult) {
		// Acts only after a successful operation on a bill view with intent locks enabled. The
		// message builder passed in is not read afterwards.
		if (opResult != null && opResult.isSuccess() && this.getView() instanceof IBillView
				&& MutexHelper.isOpenIntentLocks()) {
			MutexHelper.releaseAndApplyIntent(this.getView(), new StringBuilder());
		}
	}

}
