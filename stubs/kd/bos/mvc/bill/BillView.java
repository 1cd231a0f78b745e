// Stand-in for the platform's BillView: the view of a bill or base data form: a new record, or the record of the parameter's pk.
package kd.bos.mvc.bill;

import java.util.EventObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.mvc.form.FormView;

public class BillView extends FormView implements IBillView {
    @Override
    protected AbstractFormDataModel createModel(MainEntityType type) {
        return new BillModel(type);
    }

    @Override
    protected void loadData() {
        Object pk = formShowParameter instanceof BillShowParameter ? ((BillShowParameter) formShowParameter).getPkId() : null;
        if (pk == null) {
            super.loadData();
        } else if (Boolean.TRUE.equals(formShowParameter.getCustomParam("iscopy"))) {
            loadCopy(pk);
        } else {
            load(pk);
        }
    }

    /** Loads a record; once the page is open, its data is bound again (beforeBindData, afterBindData). */
    public void load(Object pkValue) {
        model.beginInit();
        ((BillModel) model).load(pkValue);
        model.endInit();
        pluginProxy.fire(IFormPlugin.class, p -> p.afterLoadData(new EventObject(this)));
        if (opened) {
            pluginProxy.fire(IFormPlugin.class, p -> p.beforeBindData(new EventObject(this)));
            pluginProxy.fire(IFormPlugin.class, p -> p.afterBindData(new EventObject(this)));
        }
    }

    private boolean opened;

    @Override
    public void open() {
        super.open();
        opened = true;
    }

    @Override
    protected kd.bos.form.plugin.FormViewPluginProxy createPluginProxy() {
        return new kd.bos.bill.BillViewPluginProxy();
    }

    /** A copy: new data holding the values of the record of the pk, its own rows and no pk (afterCreateNewData, then afterCopyData). */
    private void loadCopy(Object pk) {
        kd.bos.dataentity.entity.DynamicObject source = kd.bos.orm.ORM.create().queryOne(model.getDataEntityType().getName(), pk);
        kd.bos.dataentity.entity.DynamicObject copy = kd.bos.orm.ORM.copy(source);
        clearIds(copy);
        model.beginInit();
        model.createNewData();
        model.createNewData(copy);
        model.endInit();
        pluginProxy.fire(IFormPlugin.class, p -> p.afterCreateNewData(new EventObject(this)));
        pluginProxy.fire(IFormPlugin.class, p -> p.afterCopyData(new EventObject(this)));
        model.setDataChanged(false);
    }

    private static void clearIds(kd.bos.dataentity.entity.DynamicObject obj) {
        obj.getDataEntityState().setFromDatabase(false);
        obj.set("id", obj.getDynamicObjectType().getPrimaryKey().getPropertyType() == String.class ? "" : (Object) 0L);
        for (kd.bos.dataentity.metadata.IDataEntityProperty p : obj.getDynamicObjectType().getProperties()) {
            if (p instanceof kd.bos.entity.property.EntryProp) {
                for (kd.bos.dataentity.entity.DynamicObject row : obj.getDynamicObjectCollection(p.getName())) {
                    clearIds(row);
                    row.set("id", kd.bos.orm.ORM.genLongId());
                }
            }
        }
    }

    private final BillTypeDefValueProvider defValueProvider = new BillTypeDefValueProvider();

    /** A bill's default value provider is its bill type's. */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T getService(Class<T> type) {
        return type == kd.bos.entity.datamodel.IDefValueProvider.class ? (T) defValueProvider : super.getService(type);
    }
}
