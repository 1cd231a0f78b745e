// Stand-in for the platform's IDataModelChangeListener: told when a value changes through the model.
package kd.bos.entity.datamodel.events;

public interface IDataModelChangeListener {
    default void propertyChanged(PropertyChangedArgs e) {
    }
}
