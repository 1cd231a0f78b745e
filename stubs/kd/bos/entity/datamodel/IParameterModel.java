// Stand-in for the platform's IParameterModel: the model of a parameter form, bound to the form and bill type its parameters belong to.
package kd.bos.entity.datamodel;

public interface IParameterModel extends IDataModel {
    void setBindFormId(String formId);

    void setBindBillTypeId(Long billTypeId);
}
