/*
 * Builds the show parameter for a form opened by an operation such as New. The parameter class
 * depends on the entity type and on whether the view is a mobile list; non-bill, non-base-data
 * entities get a plain FormShowParameter. It then sets the permission entity (for bill
 * parameters), form id, parent form id and status, and chooses how the form is shown. Two private
 * helpers support that choice: a system-parameter and form-config check for opening in a new
 * browser page, and a walk up the parent pages looking for a modal ancestor.
 */
package kd.bos.form.operate;

import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.IListView;
import kd.bos.list.IMobileListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.sysparam.SystemParamService;
import kd.bos.mvc.SessionManager;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.DispatchServiceHelper;

class OperateUtil {
	private static final Log log = LogFactory.getLog(OperateUtil.class);
	private static SystemParamService systemParamService = ServiceFactory.getService(SystemParamService.class);

	static FormShowParameter getShowParameter(String entityId, String viewBillFormId,String permissionEntityId, OperationStatus operationStatus, IFormView view) {
		FormShowParameter parameter = null;
		MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityId);
		if (mainEntityType instanceof BasedataEntityType) {
			if (view instanceof IMobileListView) {
				parameter = new MobileBillShowParameter();
			} else {
				parameter = new BaseShowParameter();
			}
		} else if (mainEntityType instanceof BillEntityType) {
			if (view instanceof IMobileListView) {
				parameter = new MobileBillShowParameter();
			} else {
				parameter = new BillShowParameter();
			}
		} else {
			parameter = new FormShowParameter();
		}
		
		if (parameter instanceof BillShowParameter) {
			((BillShowParameter) parameter).setPermissionEntityId(permissionEntityId);
		}
		parameter.setFormId(viewBillFormId);

		// Mobile lists open floating forms. Other lists open a new browser page when the width
		// check passes, a modal when an ancestor page is modal, and otherwise use the list's own
		// configured show type in the "tabap" target. Any other view opens a modal, unless its
		// custom parameter isOpenNewTab is true, which gives a main new tab.
		ShowType showType;
		if (view instanceof IMobileListView) {
			showType = ShowType.Floating;
		} else if (view instanceof IListView) {
			// 窗口式
			if (checkWindowOfModel(parameter)) {
				showType = ShowType.NewBrowserPage;
			} else if (parentIsModel(view)) {
				showType = ShowType.Modal;
			} else {
				showType = view.getFormShowParameter().getFormConfig().getShowType();
				parameter.getOpenStyle().setTargetKey("tabap");
			}
		} else {
			showType = ShowType.Modal;
			Object isOpenNewTab = view.getFormShowParameter().getCustomParam("isOpenNewTab");
			if (isOpenNewTab != null && (boolean) isOpenNewTab) {
				showType = ShowType.MainNewTabPage;
				parameter.getOpenStyle().setTargetKey("tabap");
			}
		}
		parameter.setParentFormId(view.getFormShowParameter().getParentFormId());
		parameter.setStatus(operationStatus);
		parameter.getOpenStyle().setShowType(showType);
		return parameter;
	}

	/**
	 * True only when the public parameter "newtabwithbrowser" parses as true and the form config's
	 * width is empty or "100%". The config comes from the form's app service, or "bos" when the
	 * app id is null. Any exception is logged and gives false.
	 */
	private static boolean checkWindowOfModel(FormShowParameter showParameter) {
		boolean isNewTab = false;
		try {
			Object isOpenObj = systemParamService.loadPublicParameterFromCache("newtabwithbrowser");
			boolean open = Objects.nonNull(isOpenObj) ? Boolean.parseBoolean(isOpenObj.toString()) : false;
			if (open) {
				String appId = showParameter.getAppId();
				Map<String, Object> map = (Map<String, Object>) DispatchServiceHelper.invokeBOSService(
						appId == null ? "bos" : appId, "FormService", "createConfig", new Object[] { showParameter });
				isNewTab = map != null && (ObjectUtils.isEmpty(map.get("width")) || "100%".equals(map.get("width")));
			}
		} catch (Exception e) {
			log.info("checkWindowOfModel error:" + e.getMessage());
		}
		return isNewTab;
	}

	/**
	 * Starts from the view's own parameter and follows parent page ids through the current
	 * session, returning true at the first modal page. The walk ends when a parent id is null or
	 * has no stored parameter, or after 51 pages.
	 */
	private static boolean parentIsModel(IFormView view) {
		boolean isModel = false;
		int count = 0;
		Set<String> pageIds = new HashSet<>(16);
		FormShowParameter parentParameter = view == null ? null : view.getFormShowParameter();
		while (parentParameter != null) {
			if (parentParameter.getOpenStyle().getShowType().compareTo(ShowType.Modal) == 0) {
				isModel = true;
				break;
			}
			String parentPageId = parentParameter.getParentPageId();
			// 父页面重复出现时记录循环引用
			if (pageIds.contains(parentPageId)) {
				log.info("OperateUtil.parentIsModel Endless Loop. parentParameter.FormId='"
						+ parentParameter.getFormId() + "', view.FormId='" + view.getFormShowParameter().getFormId() + "'");
			}
			pageIds.add(parentPageId);
			parentParameter = parentPageId == null ? null
					: SessionManager.getCurrent().getFormShowParameter(parentPageId);
			
			// 限制向上查找的层数，避免死循环
			if (++count > 50) {
				break;
			}
		}
		return isModel;
	}
}
