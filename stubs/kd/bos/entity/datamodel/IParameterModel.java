// Stand-in for the platform's IParameterModel.
package kd.bos.entity.datamodel;

public interface IParameterModel {
}
