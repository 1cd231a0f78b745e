// Stand-in for the platform's FormController: the controller of a form or bill page; loading data again reads the page's parameter again (new data, the record of its pk, or a copy of it).
package kd.bos.mvc.form;

import kd.bos.form.IFormView;

public class FormController implements IFormController {
    private final FormView view;

    public FormController(FormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public void loadData() {
        view.reloadData();
    }
}
