// Stand-in for the platform's BasedataEntityType: the entity of base data (a kind of bill entity), with its number and name fields.
package kd.bos.entity;

public class BasedataEntityType extends BillEntityType {
    public BasedataEntityType() {
    }

    public BasedataEntityType(String name) {
        super(name);
    }

    /** "number" when the entity has that field, else null. */
    public String getNumberProperty() {
        return getProperties().containsKey("number") ? "number" : null;
    }

    /** "name" when the entity has that field, else null. */
    public String getNameProperty() {
        return getProperties().containsKey("name") ? "name" : null;
    }

    private String basedataControllersProp;

    /** The class names (comma separated) of the controllers that add this entity's core filters: set, else its form metadata's "basedataControllers". */
    public String getBasedataControllersProp() {
        com.alibaba.fastjson.JSONObject meta = kd.bos.form.FormMetadataCache.readMeta(getName());
        com.alibaba.fastjson.JSONArray names = meta == null ? null : meta.getJSONArray("basedataControllers");
        return basedataControllersProp != null || names == null ? basedataControllersProp : String.join(",", names.toJavaList(String.class));
    }

    public void setBasedataControllersProp(String basedataControllersProp) {
        this.basedataControllersProp = basedataControllersProp;
    }

    /** The master id field: "masterid", or the one the form metadata names ("masteridPropName"). */
    public String getMasteridPropName() {
        com.alibaba.fastjson.JSONObject meta = kd.bos.form.FormMetadataCache.readMeta(getName());
        return meta == null || meta.getString("masteridPropName") == null ? "masterid" : meta.getString("masteridPropName");
    }

    /** How the master id is kept, as the form metadata gives it ("masteridType"; 0 when none, 2: the id of another base data). */
    public int getMasteridType() {
        com.alibaba.fastjson.JSONObject meta = kd.bos.form.FormMetadataCache.readMeta(getName());
        return meta == null ? 0 : meta.getIntValue("masteridType");
    }
}
