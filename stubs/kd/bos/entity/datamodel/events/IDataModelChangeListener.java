// Stand-in for the platform's IDataModelChangeListener: told when a value changes through the model.
package kd.bos.entity.datamodel.events;

public interface IDataModelChangeListener {
    default void propertyChanged(PropertyChangedArgs e) {
    }

    default void afterMoveEntryUp(AfterMoveEntryEventArgs e) {
    }

    default void afterMoveEntryDown(AfterMoveEntryEventArgs e) {
    }

    default void afterSetEntryTop(AfterMoveEntryEventArgs e) {
    }

    default void afterSetEntryBottom(AfterMoveEntryEventArgs e) {
    }
}
