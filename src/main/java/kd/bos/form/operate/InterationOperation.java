/*
 * Opens the form for the row a user picks in a list view, in the status that a subclass chooses.
 * invokeOperation reads the entity id and primary key from the "billlistap" list control and stops
 * when checkPKId rejects the key. It then builds a show parameter that fits the entity type
 * (basedata or bill) and the view kind (mobile or desktop), attaches a close callback, and lets
 * list plugins cancel through a before-show event before it shows the form. The constructor calls
 * setOperationStatus, so that method runs before the subclass's own field initializers.
 */
package kd.bos.form.operate;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.IMobileListView;
import kd.bos.list.MobileListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.ListViewPluginProxy;

/**
 * <p/>
 * 类中的方法使用: 1. 可重写 checkPKId方法，对主键进行检查 2. protected方法供外部调用
 * 
 * @see kd.bos.form.operate.DefaultBillFormOperate
 */
@Deprecated
public abstract class InterationOperation extends DefaultBillFormOperate {

	/**
	 * Written by the subclass's setOperationStatus and passed to setStatus on every show parameter
	 * built below.
	 */
	protected OperationStatus operationStatus;

	/**
	 * Runs once from the constructor, before any subclass field initializer has run, so it must
	 * not depend on subclass fields.
	 */
	public abstract void setOperationStatus();

	protected InterationOperation() {
		setOperationStatus();
	}

	/**
	 * Returning true ends invokeOperation with no form shown. By default only a missing key stops
	 * it, so any non-null key goes ahead.
	 */
	@Override
	protected boolean checkPKId(Object pkValue) {
		if (pkValue == null) {
			return true;
		}
		return false;
	}

	@Override
	public OperationResult invokeOperation() {
		FormShowParameter parameter = null;
		String entityId = this.getEntityId();
		Object pkValue = null;
		ShowType showType = null;
		// Mobile list views open the form floating and desktop lists open it modal. A view of any other
		// kind keeps a null show type and a null key, so the check below ends the call.
		if (getView() instanceof IMobileListView) {
			IMobileListView listView = (IMobileListView) this.getView();
			BillList list = (BillList) listView.getControl("billlistap");
			entityId = list.getEntityId();
			if (StringUtils.isBlank(entityId)) {
				entityId = ((MobileListShowParameter) listView.getFormShowParameter()).getBillFormId();
				list.setEntityId(entityId);
			}
			pkValue = obtainPkValue(listView);
			showType = ShowType.Floating;
		} else if (this.getView() instanceof IListView) {
			IListView listView = (IListView) this.getView();
			BillList list = (BillList) listView.getControl("billlistap");
			entityId = list.getEntityId();
			pkValue = obtainPkValue(listView);
			showType = ShowType.Modal;
		}
		if (checkPKId(pkValue)) {
			return null;
		}
		// The metadata type chooses the show parameter class. An entity that is neither basedata
		// nor a bill returns null at the last branch without opening anything.
		MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityId);
		if (mainEntityType instanceof BasedataEntityType) {
			if (this.getView() instanceof IMobileListView) {
				parameter = new MobileBillShowParameter();
				// With a blank id, the mobile form id becomes the entity name plus "_mob", for
				// example "xx_mob".
				if (StringUtils.isBlank(entityId)) {
					entityId = mainEntityType.getName() + "_mob";
				}
				((BillShowParameter) parameter).setStatus(operationStatus);
				((BillShowParameter) parameter).setPkId(pkValue);
			} else {
				parameter = new BaseShowParameter();
				((BaseShowParameter) parameter).setStatus(operationStatus);
				((BaseShowParameter) parameter).setPkId(pkValue);
			}
		} else if (mainEntityType instanceof BillEntityType) {
			if (this.getView() instanceof IMobileListView) {
				parameter = new MobileBillShowParameter();
				if (StringUtils.isBlank(entityId)) {
					entityId = mainEntityType.getName() + "_mob";
				}
			} else {
				parameter = new BillShowParameter();
			}
			((BillShowParameter) parameter).setStatus(operationStatus);
			((BillShowParameter) parameter).setPkId(pkValue);
		} else {
			return null;
		}
		// The control key and action id mark the close of the opened form, so the list can tell
		// that the close came from this operation.
		CloseCallBack closeCallBack = new CloseCallBack();
		closeCallBack.setControlKey("billlistap");
		closeCallBack.setActionId("listoperation");
		parameter.setCloseCallBack(closeCallBack);
		// On desktop, setShowType below replaces this value. Only the mobile path keeps Floating.
		parameter.getOpenStyle().setShowType(showType);
		parameter.setFormId(entityId);

		if (this.getView() instanceof IMobileListView) {
			parameter.setParentFormId(this.getView().getFormShowParameter().getParentFormId());
			FormViewPluginProxy proxy = this.getView().getService(FormViewPluginProxy.class);
			if (proxy instanceof ListViewPluginProxy) {
				// A list plugin may cancel the event, and then the form is not shown.
				final BeforeShowBillFormEvent e = new BeforeShowBillFormEvent(this.getView(), (BillShowParameter) parameter);
				((ListViewPluginProxy) proxy).fireBeforeShowBill(e);
				if (e.isCancel()) {
					return null;
				}
			}
			this.getView().showForm(parameter);
		} else {
			setShowType(parameter);
			parameter.setParentFormId(this.getView().getFormShowParameter().getParentFormId());
			// The caption comes from the config of the target form id set above, not from the
			// current list.
			LocaleString caption = FormMetadataCache.getFormConfig(parameter.getFormId()).getCaption();
			parameter.setCaption(caption.toString());
			FormViewPluginProxy proxy = this.getView().getService(FormViewPluginProxy.class);
			if (proxy instanceof ListViewPluginProxy) {
				final BeforeShowBillFormEvent e = new BeforeShowBillFormEvent(this.getView(), (BillShowParameter) parameter);
				((ListViewPluginProxy) proxy).fireBeforeShowBill(e);
				if (e.isCancel()) {
					return null;
				}
			}
			this.getView().showForm(parameter);
		}
		// The result is null on every path, whether or not a form was shown.
		return null;
	}

	private static final String BILLLISTAP = "billlistap";

	/**
	 * A modal current view always opens the child as modal. Otherwise a custom "isOpenNewTab"
	 * param decides: true opens a main new tab page in "tabap" and false opens modal. When that
	 * param is absent, a list view uses its form config's show type.
	 */
	private void setShowType(FormShowParameter parameter) {
		if (this.getView().getFormShowParameter().getOpenStyle().getShowType() == ShowType.Modal) {
			parameter.getOpenStyle().setShowType(ShowType.Modal);
		} else {
			Object isOpenNewTab = this.getView().getFormShowParameter().getCustomParam("isOpenNewTab");
			if (isOpenNewTab != null) {
				if ((Boolean) isOpenNewTab) {
					parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
					parameter.getOpenStyle().setTargetKey("tabap");
				} else {
					parameter.getOpenStyle().setShowType(ShowType.Modal);
				}
				return;
			}
			if (this.getView() instanceof IListView) {
				ShowType showType = this.getView().getFormShowParameter().getFormConfig().getShowType();
				parameter.getOpenStyle().setShowType(showType);
				if (showType == ShowType.MainNewTabPage) {
					parameter.getOpenStyle().setTargetKey("tabap");
				}
			}
		}
	}

	private static final String SOURCEEVENT = "sourceEvent";

	/**
	 * Finds the selected row that matches the page and row index of the "sourceEvent" parameter,
	 * which is a hyperlink click or a row click. For example, an event on page 2, row 3 picks the
	 * selected row with page index 2 and row key 3. Any other event type, no event, or no match
	 * gives null.
	 */
	private Object getPKValue(IListView listView, ListSelectedRowCollection selectedRows) {
		for (ListSelectedRow listSelectedRow : selectedRows) {
			if ((this.getParameter().get(SOURCEEVENT) == null)) {
				return null;
			}
			int rowIndex = 0;
			int pageIndex = 0;
			if (this.getParameter().get(SOURCEEVENT) instanceof kd.bos.form.events.HyperLinkClickEvent) {
				HyperLinkClickEvent evt = (HyperLinkClickEvent) this.getParameter().get("sourceEvent");
				rowIndex = evt.getRowIndex();
				pageIndex = evt.getPageIndex();
			} else if (this.getParameter().get(SOURCEEVENT) instanceof kd.bos.list.events.ListRowClickEvent) {
				ListRowClickEvent evt = (ListRowClickEvent) this.getParameter().get("sourceEvent");
				rowIndex = evt.getRow();
				pageIndex = evt.getPageIndex();
			} else {
				return null;
			}
			if ((listSelectedRow.getPageIndex() == pageIndex) && (listSelectedRow.getRowKey() == rowIndex)) {
				return listSelectedRow.getPrimaryKeyValue();
			}
		}
		return null;
	}

	/**
	 * Exactly one selected row gives that row's key. With zero or several rows the caller must
	 * supply "sourceName", or null comes back. Several rows are narrowed by getPKValue, and zero
	 * rows give null.
	 */
	protected Object obtainPkValue(IListView listView) {
		Object pkValue = null;
		ListSelectedRowCollection selectedRows = listView.getSelectedRows();

		// 双击打开的情况下源事件中拿主键
		if ((selectedRows.size() != 1) && !this.getParameter().containsKey("sourceName")) {
			return null;
		}
		if (selectedRows.size() > 1) {
			pkValue = getPKValue(listView, selectedRows);
		} else if (selectedRows.size() > 0) {
			pkValue = selectedRows.get(0).getPrimaryKeyValue();
		}
		return pkValue;
	}
}
