// Stand-in for the platform's IBillModel: the model of a bill, holding its pk and loading its record.
package kd.bos.entity.datamodel;

public interface IBillModel extends IDataModel {
    Object getPKValue();

    void setPKValue(Object pkValue);

    void load(Object pkValue);
}
