// Stand-in for the platform's BasedataEntityType: the entity of base data, with its number and name fields.
package kd.bos.entity;

public class BasedataEntityType extends MainEntityType {
    public BasedataEntityType() {
    }

    public BasedataEntityType(String name) {
        super(name);
    }

    public String getNumberProperty() {
        return "number";
    }

    public String getNameProperty() {
        return "name";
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
}
