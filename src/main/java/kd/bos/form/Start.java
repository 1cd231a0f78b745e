package kd.bos.form;

import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;

/**
 * The start: the stand-in host opens the grid option template form, as a list (not a report)
 * opens it, with its registered plug-in; the user then closes it. Prints what the view recorded.
 */
public class Start {
    public static void main(String[] args) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_gridoptiontpl");
        // A first argument replaces the default source type "list".
        parameter.setCustomParam("sourceType", args.length > 0 ? args[0] : "list");
        FormView view = (FormView) SessionManager.open(parameter);
        System.out.println("opened " + view.getFormId() + " with sourceType=" + parameter.getCustomParam("sourceType"));
        // A null visible state means the plug-in never set it, so the field keeps its default
        // visibility.
        System.out.println("isshowzero visible: " + (view.getVisibleState("isshowzero") == null ? "true (never hidden)" : view.getVisibleState("isshowzero")));
        view.invokeOperation("close");
        System.out.println("after the close operation, closed: " + view.isClosed());
    }
}
