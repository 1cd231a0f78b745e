// Stand-in for the platform's TextField: a text field with a plain default value.
package kd.bos.metadata.entity.commonfield;

public class TextField extends Field<TextField> {
    private static final long serialVersionUID = 1L;
    private String defValue;

    public String getDefValue() {
        return defValue;
    }

    public void setDefValue(String defValue) {
        this.defValue = defValue;
    }
}
