// Stand-in for the platform's AbstractOperate: an operation of a form, with its key, type, option, parameters and view.
package kd.bos.form.operate;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;

public abstract class AbstractOperate {
    private IFormView view;
    private String operateKey;
    private String type;
    private String entityId;
    private OperateOption option = OperateOption.create();
    private Map<String, Object> parameter = new HashMap<>();

    /** Takes the operation's metadata: "key", "type" and "parameter". */
    @SuppressWarnings("unchecked")
    public void initialize(Map<String, Object> opMeta) {
        operateKey = (String) opMeta.get("key");
        type = (String) opMeta.get("type");
        if (opMeta.get("parameter") instanceof Map) {
            parameter = (Map<String, Object>) opMeta.get("parameter");
        }
    }

    public abstract OperationResult execute();

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option == null ? OperateOption.create() : option;
    }

    public Map<String, Object> getParameter() {
        return parameter;
    }

    private kd.bos.entity.datamodel.ListSelectedRowCollection listSelectedData;

    /** The rows the operation runs on (null: the page's own record). */
    public kd.bos.entity.datamodel.ListSelectedRowCollection getListSelectedData() {
        return listSelectedData;
    }

    public void setListSelectedData(kd.bos.entity.datamodel.ListSelectedRowCollection listSelectedData) {
        this.listSelectedData = listSelectedData;
    }
}
