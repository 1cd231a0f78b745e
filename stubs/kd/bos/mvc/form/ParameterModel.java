// Stand-in for the platform's model of a parameter form: the form data, bound to the form and bill type the parameters belong to.
package kd.bos.mvc.form;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IParameterModel;

public class ParameterModel extends AbstractFormDataModel implements IParameterModel {
    private String bindFormId;
    private Long bindBillTypeId;

    public ParameterModel(MainEntityType entityType) {
        super(entityType);
    }

    public String getBindFormId() {
        return bindFormId;
    }

    public void setBindFormId(String bindFormId) {
        this.bindFormId = bindFormId;
    }

    public Long getBindBillTypeId() {
        return bindBillTypeId;
    }

    public void setBindBillTypeId(Long bindBillTypeId) {
        this.bindBillTypeId = bindBillTypeId;
    }
}
