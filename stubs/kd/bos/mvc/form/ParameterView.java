// Stand-in for the platform's view of a parameter form (model ParameterFormModel): its data is the stored parameter (the record of its entity in the store), or new data when none is stored.
package kd.bos.mvc.form;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.orm.ORM;

public class ParameterView extends FormView {
    @Override
    protected void loadData() {
        List<DynamicObject> stored = ORM.select(getEntityId(), null);
        if (stored.isEmpty()) {
            super.loadData();
            return;
        }
        model.beginInit();
        model.createNewData(stored.get(0));
        model.endInit();
        pluginProxy.fire(IFormPlugin.class, p -> p.afterCreateNewData(new EventObject(this)));
        model.setDataChanged(false);
    }

    @Override
    protected kd.bos.entity.datamodel.AbstractFormDataModel createModel(kd.bos.entity.MainEntityType type) {
        return new ParameterModel(type);
    }
}
