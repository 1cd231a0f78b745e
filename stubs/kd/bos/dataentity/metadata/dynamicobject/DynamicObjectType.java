// Stand-in for the platform's DynamicObjectType: a named type with ordered properties and a primary key.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType, Cloneable {
    protected String name;
    protected String alias;
    protected DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    protected ISimpleProperty primaryKey;
    protected boolean dbIgnore;

    public DynamicObjectType() {
    }

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setDbIgnore(boolean dbIgnore) {
        this.dbIgnore = dbIgnore;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String name) {
        return (DynamicProperty) properties.get(name);
    }

    public ISimpleProperty getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(ISimpleProperty primaryKey) {
        this.primaryKey = primaryKey;
    }

    public void addProperty(IDataEntityProperty property) {
        DynamicProperty p = (DynamicProperty) property;
        p.setOrdinal(properties.size());
        p.setParent(this);
        properties.add(p);
    }

    public Object createInstance() {
        return new DynamicObject(this);
    }

    @Override
    public DynamicObjectType clone() throws CloneNotSupportedException {
        DynamicObjectType copy = (DynamicObjectType) super.clone();
        copy.properties = new DataEntityPropertyCollection();
        for (IDataEntityProperty p : properties) {
            DynamicProperty c = ((DynamicProperty) p).clone();
            c.setParent(copy);
            copy.properties.add(c);
            if (p == primaryKey) {
                copy.primaryKey = (ISimpleProperty) c;
            }
        }
        return copy;
    }

    @Override
    public String toString() {
        return name;
    }

    /** The property holding the texts of the multi-language fields by language; its rows are kept in the table "<alias>_l". */
    public DynamicCollectionProperty getLocaleProperty() {
        DynamicObjectType locale = new DynamicObjectType("multilanguagetext");
        locale.setAlias(getAlias() + "_l");
        return new DynamicCollectionProperty("multilanguagetext", locale);
    }
}
