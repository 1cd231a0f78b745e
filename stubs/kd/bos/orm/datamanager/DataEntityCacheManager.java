// Stand-in for the platform's DataEntityCacheManager: the stand-in's store has no cache, so removing the cached data of a type (by type or table) is only recorded (getRemoved).
package kd.bos.orm.datamanager;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.service.ServiceFactory;

public class DataEntityCacheManager {
    private final List<String> removed = new ArrayList<>();
    private String name;

    public DataEntityCacheManager() {
    }

    public DataEntityCacheManager(IDataEntityType type) {
        this.name = type.getName();
    }

    public DataEntityCacheManager(String alias) {
        this.name = alias;
    }

    public void removeByDt() {
        getRemoved().add(name);
    }

    /** The types and tables whose cached data was removed, in order. */
    public static List<String> getRemoved() {
        return ServiceFactory.getService(DataEntityCacheManager.class).removed;
    }
}
