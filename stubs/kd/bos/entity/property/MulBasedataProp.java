// Stand-in for the platform's MulBasedataProp: a field holding several base data records of one entity.
package kd.bos.entity.property;

public class MulBasedataProp extends FieldProp {
    private String baseEntityId;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }
}
