/*
 * Runs a K flow from a form operation. The flowId and refId parameters are read, and the flow
 * service is asked for the flow's parameters. The first View-typed parameter whose entity type
 * equals the operation's entity receives the current view, and the flow is executed by refId. A
 * failure is rethrown with the flow number looked up in "kf_instance", except that a message whose
 * first "!" segment is "400009" only shows a notification.
 */
package kd.bos.form.operate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.kflow.api.FlowParam;
import kd.bos.kflow.api.IFlowService;
import kd.bos.kflow.api.ServiceResult;
import kd.bos.kflow.api.enums.ValueType;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.QueryServiceHelper;

public class KFlowOp extends DefaultDynamicFormOperate {

	private static final String BOS_FORM_BUSINESS = "bos-form-business";
	private static final String ENTITY_INSTANCE = "kf_instance";

	@Override
	protected OperationResult invokeOperation() {
		String flowId = (String) this.getParameter().get("flowId");
		String refId = (String) this.getParameter().get("refId");
		String entityId = getEntityId();
		// If any of the three values is blank, nothing runs.
		if (StringUtils.isBlank(flowId) || StringUtils.isBlank(refId) || StringUtils.isBlank(entityId)) {
			return null;
		}
		IFlowService iFlowService = ServiceFactory.getService(IFlowService.class);
		List<FlowParam> params = iFlowService.getParameterByFlowId(flowId);
		for (FlowParam param : params) {
			// Only the first matching parameter is used because of the break below. If none
			// matches, the flow is never executed.
			if (ValueType.View.equals(param.getValueType()) && entityId.equals(param.getEntityTypeName())) {
				Map<String, FlowParam> requestParams = new HashMap<>(1);
				requestParams.put(param.getName(), new FlowParam(param.getName(), ValueType.View, this.getView()));
				IFlowService flowService = ServiceFactory.getService(IFlowService.class);
				try {
					ServiceResult result = flowService.executeByRefId(refId, requestParams);
					if (!result.getSuccess()) {
						// This exception is caught by the catch below and wrapped again, so the
						// final message holds both formatted texts.
						throw new RuntimeException(String.format(
								ResManager.loadKDString("K流编码:%1$s%n状态码:%2$s%n异常信息:%3$s%n数据类型:%4$s%n返回数据:%5$s%n",
										"KFlowOp_0", BOS_FORM_BUSINESS, new Object[0]),
								getFlowNumberById(flowId), result.getErrorCode(), result.getError(),
								result.getDataType(), result.getData()));
					}
				} catch (RuntimeException e) {
					if (StringUtils.isNotBlank(e.getMessage())) {
						// For example, a message "400009!..." shows the disabled-flow notification
						// and ends the call quietly.
						String[] msg = e.getMessage().split("!");
						String flowDisabledCode = "400009";
						if (msg != null && msg.length > 0 && StringUtils.isNotBlank(msg[0]) && flowDisabledCode.equals(msg[0])) {
							String tips = ResManager.loadKDString("该操作引用的K流被禁用，请检查K流管理。",
									"KFlowOp_2", BOS_FORM_BUSINESS, new Object[0]);
							getView().showErrorNotification(tips);
							return null;
						}
					}
					throw new RuntimeException(
							String.format(ResManager.loadKDString("K流编码:%1$s%n异常信息:%2$s%n",
									"KFlowOp_1", BOS_FORM_BUSINESS, new Object[0]),
									getFlowNumberById(flowId), e.getMessage()));
				}
				break;
			}
		}
		return null;
	}

	/**
	 * 根据id查询编码
	 */
	private String getFlowNumberById(String flowId) {
		String flowNumber = null;
		String selectFields = "number";
		// The id must be numeric, or Long.parseLong throws NumberFormatException. When no row is
		// found, the number stays null.
		QFilter[] qFilters = { new QFilter("id", "=", Long.parseLong(flowId)) };
		DynamicObject object = QueryServiceHelper.queryOne(ENTITY_INSTANCE, selectFields, qFilters);
		if (object != null) {
			flowNumber = object.getString("number");
		}
		return flowNumber;
	}

	/**
	 * K流操作无需选择数据
	 */
	public boolean needSelectData() {
		// The operation runs with no list rows selected.
		return false;
	}
}
