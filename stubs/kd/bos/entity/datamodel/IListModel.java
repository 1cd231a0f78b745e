// Stand-in for the platform's IListModel: the model of a list: the entity whose records it shows.
package kd.bos.entity.datamodel;

import kd.bos.entity.MainEntityType;

public interface IListModel {
    String getEntityId();

    MainEntityType getDataEntityType();
}
