// Stand-in for the platform's OperationServiceImpl: runs an operation's validations on the data. A validation of the form metadata's operation is {"levelId": "warning" or "error", "filter": [field, cp, value], "message": text}: it reports each checked row its filter matches (the rows "rowindex" of the entry "entrykey", else the head). Warnings are skipped once the option "ignorewarn" is set.
package kd.bos.service.operation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.form.FormMetadataCache;
import kd.bos.orm.query.QFilter;

public class OperationServiceImpl {
    public OperationResult localInvokeOperation(String operationKey, DynamicObject[] dataEntities, OperateOption option) {
        OperationResult result = new OperationResult();
        boolean ignoreWarn = Boolean.parseBoolean(option.getVariableValue("ignorewarn", "false"));
        for (int i = 0; i < dataEntities.length; i++) {
            DynamicObject data = dataEntities[i];
            Map<String, Object> op = FormMetadataCache.getFormConfig(data.getDataEntityType().getName()).getOperation(operationKey);
            JSONArray validations = op == null ? null : ((JSONObject) op).getJSONArray("validations");
            for (int v = 0; validations != null && v < validations.size(); v++) {
                JSONObject spec = validations.getJSONObject(v);
                ErrorLevel level = "warning".equalsIgnoreCase(spec.getString("levelId")) ? ErrorLevel.Warning : ErrorLevel.Error;
                if (level == ErrorLevel.Warning && ignoreWarn) {
                    continue;
                }
                JSONArray f = spec.getJSONArray("filter");
                QFilter filter = new QFilter(f.getString(0), f.getString(1), f.get(2));
                ValidateResult validateResult = new ValidateResult();
                for (Object[] row : checkedRows(data, option)) {
                    if (filter.test((DynamicObject) row[1])) {
                        validateResult.addErrorInfo(new ValidationErrorInfo("", data.getPkValue(), i, (Integer) row[0], "validation", operationKey,
                                spec.getString("message"), level));
                    }
                }
                if (!validateResult.getAllErrorInfo().isEmpty()) {
                    result.getValidateResult().addValidateError("validation" + v, validateResult);
                }
            }
        }
        result.setSuccess(result.getValidateResult().errorSize() == 0);
        return result;
    }

    private static List<Object[]> checkedRows(DynamicObject data, OperateOption option) {
        List<Object[]> rows = new ArrayList<>();
        String entryKey = option.getVariableValue("entrykey", null);
        if (entryKey == null) {
            rows.add(new Object[] {-1, data});
            return rows;
        }
        List<DynamicObject> entry = data.getDynamicObjectCollection(entryKey);
        for (Object index : JSONArray.parseArray(option.getVariableValue("rowindex", "[]"))) {
            rows.add(new Object[] {index, entry.get((Integer) index)});
        }
        return rows;
    }
}
