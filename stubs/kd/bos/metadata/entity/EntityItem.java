// Stand-in for the platform's EntityItem: an item (field or entity) of entity metadata, with its id, key and name.
package kd.bos.metadata.entity;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

public class EntityItem<T> implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    protected String key;
    protected LocaleString name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }
}
