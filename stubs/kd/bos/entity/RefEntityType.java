// Stand-in for the platform's RefEntityType: an entity other records refer to (bills and base data).
package kd.bos.entity;

public class RefEntityType extends MainEntityType {
    public RefEntityType() {
    }

    public RefEntityType(String name) {
        super(name);
    }

    /** "number" when the entity has that field, else null. */
    public String getNumberProperty() {
        return getProperties().containsKey("number") ? "number" : null;
    }
}
