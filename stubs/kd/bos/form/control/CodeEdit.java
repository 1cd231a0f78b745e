// Stand-in for the platform's CodeEdit: a code editor control; keeps the text it is given.
package kd.bos.form.control;

public class CodeEdit extends Control {
    private String text;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
