// Stand-in for the platform's TreeState: the state of a tree on the client: its focused node.
package kd.bos.form.control;

public class TreeState {
    private String focusNodeId;

    public String getFocusNodeId() {
        return focusNodeId;
    }

    void setFocusNodeId(String focusNodeId) {
        this.focusNodeId = focusNodeId;
    }
}
