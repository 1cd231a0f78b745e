// Stand-in for the platform's SelectedDisplayField: the fields a mobile F7 shows for a selected row: the main one and the second one.
package kd.bos.entity;

public class SelectedDisplayField {
    private String mainField;
    private String secondField;

    public String getMainField() {
        return mainField;
    }

    public void setMainField(String mainField) {
        this.mainField = mainField;
    }

    public String getSecondField() {
        return secondField;
    }

    public void setSecondField(String secondField) {
        this.secondField = secondField;
    }
}
