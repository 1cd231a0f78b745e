// Stand-in for the platform's BaseDataCustomControllerEvent: the list parameter a base data controller reads, and the filters it adds.
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class BaseDataCustomControllerEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final ListShowParameter listShowParameter;
    private final BasedataControllerSourceEnum sourceEnum;
    private final List<QFilter> qfilters = new ArrayList<>();

    public BaseDataCustomControllerEvent(Object source, ListShowParameter listShowParameter, BasedataControllerSourceEnum sourceEnum) {
        super(source);
        this.listShowParameter = listShowParameter;
        this.sourceEnum = sourceEnum;
    }

    public ListShowParameter getListShowParameter() {
        return listShowParameter;
    }

    public BasedataControllerSourceEnum getSourceEnum() {
        return sourceEnum;
    }

    public List<QFilter> getQfilters() {
        return qfilters;
    }

    public void addQFilter(QFilter filter) {
        qfilters.add(filter);
    }
}
