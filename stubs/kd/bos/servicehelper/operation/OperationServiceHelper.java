// Stand-in for the platform's OperationServiceHelper and its operation service: runs an entity operation that the entity's form metadata maps ("operations": key -> class, type, "plugins"): the plug-ins prepare fields, add validators that run in seq order, then in one transaction the records change as the type says (save, submit, audit, unsubmit, unaudit, delete; a save fills an empty creator and createtime) and endOperationTransaction is raised; a failure rolls the transaction back and is reported in the result.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.form.FormMetadataCache;
import kd.bos.orm.ORM;

/**
 * Only part of the platform's operation pipeline is imitated here: the validators run, but errors
 * they record are never read, so they neither stop the operation nor appear in the result. The
 * platform instead drops the entities that fail validation and reports their errors.
 */
public class OperationServiceHelper {
    /** Runs the operation on the stored records of these pks, loaded with their basic fields and the fields the plug-ins prepare. */
    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] pks, OperateOption option) {
        return run(operationKey, entityNumber, null, pks, option);
    }

    /** Runs the operation on these data entities (a form's data). */
    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        return run(operationKey, entityNumber, dataEntities, null, option);
    }

    private static OperationResult run(String key, String entityNumber, DynamicObject[] given, Object[] pks, OperateOption option) {
        OperationResult result = new OperationResult();
        Map<String, Object> meta = FormMetadataCache.getFormConfig(entityNumber).getOperation(key);
        if (meta == null) {
            result.setSuccess(false);
            result.setMessage("The entity " + entityNumber + " has no operation " + key);
            return result;
        }
        List<AbstractOperationServicePlugIn> plugins = new ArrayList<>();
        if (meta.get("plugins") instanceof List) {
            for (Object name : (List<?>) meta.get("plugins")) {
                try {
                    plugins.add((AbstractOperationServicePlugIn) Class.forName(name.toString()).getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
        plugins.forEach(p -> p.onPreparePropertys(prepare));
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
        DynamicObject[] entities = given != null ? given : load(type, pks, prepare.getFieldKeys());
        if (entities.length == 0) {
            result.setSuccess(false);
            result.setMessage("请选择要执行的数据。");
            return result;
        }
        AddValidatorsEventArgs validators = new AddValidatorsEventArgs();
        plugins.forEach(p -> p.onAddValidators(validators));
        ExtendedDataEntity[] extended = new ExtendedDataEntity[entities.length];
        for (int i = 0; i < entities.length; i++) {
            extended[i] = new ExtendedDataEntity(entities[i]);
        }
        validators.getValidators().sort(Comparator.comparingInt(AbstractValidator::getSeq));
        for (AbstractValidator v : validators.getValidators()) {
            v.setDataEntities(extended);
            v.setOption(option);
            // Whatever validate() records is ignored from here on, so the records below are
            // changed even when a validator has flagged them.
            v.validate();
        }
        try (TXHandle tx = TX.requiresNew()) {
            try {
                for (DynamicObject entity : entities) {
                    change(type, (String) meta.get("type"), meta.get("parameter"), entity, given != null);
                }
                EndOperationTransactionArgs end = new EndOperationTransactionArgs(entities);
                plugins.forEach(p -> p.endOperationTransaction(end));
                tx.commit();
            } catch (RuntimeException e) {
                tx.markRollback();
                result.setSuccess(false);
                result.setMessage(e.getMessage());
                return result;
            }
        }
        for (DynamicObject entity : entities) {
            result.getSuccessPkIds().add(entity.getPkValue());
        }
        return result;
    }

    private static DynamicObject[] load(MainEntityType type, Object[] pks, List<String> fieldKeys) {
        List<DynamicObject> rows = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject stored = ORM.create().queryOne(type.getName(), pk);
            if (stored != null) {
                DynamicObject row = new DynamicObject(type);
                for (String field : basicFields(type, fieldKeys)) {
                    if (type.getProperty(field) != null) {
                        row.set(field, stored.get(field));
                    }
                }
                rows.add(row);
            }
        }
        return rows.toArray(new DynamicObject[0]);
    }

    private static List<String> basicFields(MainEntityType type, List<String> fieldKeys) {
        List<String> fields = new ArrayList<>(fieldKeys);
        fields.add(type.getPrimaryKey().getName());
        fields.add("number");
        fields.add("name");
        if (type instanceof BillEntityType && ((BillEntityType) type).getBillStatus() != null) {
            fields.add(((BillEntityType) type).getBillStatus());
        }
        return fields;
    }

    /** Changes one record as the operation type (and a status parameter "field", "value") says; undone if the transaction rolls back. */
    private static void change(MainEntityType type, String opType, Object parameter, DynamicObject entity, boolean whole) {
        Object pk = entity.getPkValue();
        DynamicObject before = pk == null ? null : ORM.create().queryOne(type.getName(), pk);
        String field = type instanceof BillEntityType ? ((BillEntityType) type).getBillStatus() : null;
        Object value = "submit".equals(opType) ? "B" : "audit".equals(opType) ? "C" : "unsubmit".equals(opType) || "unaudit".equals(opType) ? "A" : null;
        if (parameter instanceof Map && ((Map<?, ?>) parameter).containsKey("field")) {
            field = (String) ((Map<?, ?>) parameter).get("field");
            value = ((Map<?, ?>) parameter).get("value");
        }
        boolean saves = "save".equals(opType) || "submit".equals(opType);
        if ("delete".equals(opType)) {
            ORM.delete(type.getName(), pk);
        } else if (saves || value != null) {
            DynamicObject target = saves && whole || before == null ? entity : ORM.copy(before);
            if (type.getProperty("creator") != null && target.get("creator") == null) {
                target.set("creator", ORM.create().queryOne("bos_user", RequestContext.get().getCurrUserId()));
            }
            if (type.getProperty("createtime") != null && target.get("createtime") == null) {
                target.set("createtime", new Date());
            }
            if (value != null && field != null) {
                target.set(field, value);
                entity.set(field, value);
            }
            ORM.save(target);
        } else {
            return;
        }
        TX.onRollback(() -> {
            if (before == null) {
                ORM.delete(type.getName(), entity.getPkValue());
            } else {
                ORM.save(before);
            }
        });
    }
}
