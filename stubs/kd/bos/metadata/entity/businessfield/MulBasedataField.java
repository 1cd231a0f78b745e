// Stand-in for the platform's MulBasedataField: a multi-select base data field of a form's design.
package kd.bos.metadata.entity.businessfield;

public class MulBasedataField extends AbstractBasedataField<MulBasedataField, Object> {
    private static final long serialVersionUID = 1L;
    private String baseEntityId;
    private String displayProp;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }
}
