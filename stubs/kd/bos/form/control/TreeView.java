// Stand-in for the platform's TreeView: a tree control.
package kd.bos.form.control;

public class TreeView extends Control {
    private boolean rootVisible = true;

    public void setRootVisible(boolean rootVisible) {
        this.rootVisible = rootVisible;
    }
}
