/*
 * Backs the bill log button: it checks that audit log records exist for the open bill, then opens
 * bos_aduit_operation_view as a modal dialog, or shows a tip when none exist. hasRecoreds tries
 * the newer log store first and falls back to bos_aduit_log_view only when that returns nothing.
 * It records in isFromEs which store answered, so invokeOperation can pass that on to the viewer.
 */
package kd.bos.form.operate.formop;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.bill.IBillView;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICreateTimeProperty;
import kd.bos.dataentity.metadata.IModifyTimeProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.operate.DefaultBillFormOperate;
import kd.bos.logorm.LogORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 表单上【单据日志】按钮
 *
 */
public class BusinessLog extends DefaultBillFormOperate {

	/**
	 * Written by hasRecoreds, so it is only meaningful after that check has run.
	 */
	private boolean isFromEs = false;
	private static final String MODIFYBILLID = "modifybillid";

	@Override
	protected boolean existPKId(Object pkValue) {
		// 返回true使该操作能够继续进行
		return true;
	}

	@Override
	protected OperationResult invokeOperation() {

		// Other views are skipped because the model is cast to IBillModel to read the bill key.
		if (!(getView() instanceof IBillView)) {
			return null;
		}
		// 单据主键
		String modifybillid = ((IBillModel) getView().getModel()).getPKValue().toString();

		if (!hasRecoreds()) {
			getView().showTipNotification(ResManager.loadKDString("未能查询到日志记录。", "BusinessLog_0", "bos-form-business", new Object[0]),
										3000);
			return null;
		}

		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_aduit_operation_view");
	    parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setCustomParam("bizobj", getEntityId());
		// Without this flag the viewer gets no aduitLog parameter.
		if (isFromEs) {
			parameter.setCustomParam("aduitLog", "esAduitLog");
		}

		parameter.setCustomParam(MODIFYBILLID, modifybillid);
		getView().showForm(parameter);

		return null;
	}

	private boolean hasRecoreds() {
		// 单据主键
		String modifybillid = ((IBillModel) getView().getModel()).getPKValue().toString();

		LogORM logOrm = LogORM.create();
		List<QFilter> qFilterList = new ArrayList<QFilter>(8);
		qFilterList.add(new QFilter("bizobjnumber", "=", getEntityId()));
		// Matches the bare key and the key with a trailing "+" or "-"; key 1001 matches 1001,
		// 1001+ and 1001-.
		qFilterList.add(new QFilter("modifybillid", "in", new String[] { modifybillid, (modifybillid + "+"), (modifybillid + "-") }));

		// 按单据的创建时间和修改时间（各放宽10秒）缩小日志查询范围
		DynamicObject dObj = getView().getModel().getDataEntity();
		if (dObj != null) {
			MainEntityType entityType = getView().getModel().getDataEntityType();
			ICreateTimeProperty createTimeProperty = entityType.getCreateTimeProperty();
			if (createTimeProperty != null) {
				Object val = createTimeProperty.getValue(dObj);
				if (val instanceof Date) {
					// A creation time of 10:00:00 gives a lower bound of 09:59:50; a value that is
					// not a Date adds no bound.
					Date fromDate = new Date(((Date) val).getTime() - 10 * 1000L);
					qFilterList.add(new QFilter("opdate", ">=", fromDate));
				}
			}
			IModifyTimeProperty modifyTimeProperty = entityType.getModifyTimeProperty();
			if (modifyTimeProperty != null) {
				Object val = modifyTimeProperty.getValue(dObj);
				if (val instanceof Date) {
					// Without a modify-time property or a Date value, the query has no upper
					// bound.
					Date toDate = new Date(((Date) val).getTime() + 10 * 1000L);
					qFilterList.add(new QFilter("opdate", "<=", toDate));
				}
			}
		}
		// es中读取
		DynamicObjectCollection col = logOrm.query("bos_aduit_log_new", "id", qFilterList.toArray(new QFilter[0]), 1, 0);
		if (!col.isEmpty()) {
			isFromEs = true;
			return true;
		}
		// 读取不到时，从旧版日志中查询
		List<QFilter> qFilters = new ArrayList<QFilter>();
		qFilters.add(new QFilter("bizobj", "=", getEntityId()));
		qFilters.add(new QFilter("modifybillid", "in", new String[] { modifybillid, modifybillid + "+", modifybillid + "-" }));
		DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("bos_aduit_log_view",
				"username,optime,modifybillid,modifycontent_tag", qFilters.toArray(new QFilter[0]), "optime desc");
		return dynamicObjects.length > 0;
	}
}
