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

    /** The class names (comma separated) of the controllers that add this entity's core filters. */
    public String getBasedataControllersProp() {
        return basedataControllersProp;
    }

    public void setBasedataControllersProp(String basedataControllersProp) {
        this.basedataControllersProp = basedataControllersProp;
    }
}
