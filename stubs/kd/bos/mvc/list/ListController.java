// Stand-in for the platform's ListController: the controller of a list page; it reads the list's records page by page.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.IFormView;
import kd.bos.mvc.form.IFormController;
import kd.bos.orm.ORM;

public class ListController implements IFormController {
    private final ListView view;

    public ListController(ListView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public void loadData() {
        view.refresh();
    }

    /** The records of the list's rows from start, at most limit of them. */
    public DynamicObjectCollection getData(int start, int limit) {
        List<DynamicObject> rows = new ArrayList<>();
        List<ListSelectedRow> listRows = view.getListRows();
        for (int i = start; i < Math.min(start + limit, listRows.size()); i++) {
            rows.add(ORM.create().queryOne(view.getEntityId(), listRows.get(i).getPrimaryKeyValue()));
        }
        return ORM.project(rows, null);
    }
}
