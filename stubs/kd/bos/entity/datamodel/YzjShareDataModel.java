// Stand-in for the platform's YzjShareDataModel.
package kd.bos.entity.datamodel;

public class YzjShareDataModel<T> {
}
