// Stand-in for the platform's UserParaType: the kinds of user parameters.
package kd.bos.param.constant;

public enum UserParaType {
    GRID("grid");

    private final String value;

    UserParaType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
