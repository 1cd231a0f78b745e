// Stand-in for the platform's AssistantProp: a base data field of assistant data, with its assistant data type.
package kd.bos.entity.property;

public class AssistantProp extends BasedataProp {
    private String asstTypeId;

    public String getAsstTypeId() {
        return asstTypeId;
    }
}
