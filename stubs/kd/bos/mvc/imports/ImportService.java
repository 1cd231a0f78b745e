// Stand-in for the platform's import: the host's way to import rows into an entity: each row is first put to the import plug-ins (IImportPlugin) of the entity's save operation; a row they let through becomes a record (a base data value given as a map is found by its number; with importtype override or overridenew a record matching the KeyFields is overwritten) saved by the save operation.
package kd.bos.mvc.imports;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.IImportPlugin;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.FormMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class ImportService {
    /** Imports the rows; returns the log lines of the rows that were refused or failed. */
    public static List<ImportLogger.ImportLog> importData(String entityNumber, List<Map<String, Object>> rows, Map<String, Object> option) {
        List<ImportLogger.ImportLog> logs = new ArrayList<>();
        Map<String, Object> save = FormMetadataCache.getFormConfig(entityNumber).getOperation("save");
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
        for (Map<String, Object> row : rows) {
            if (!allowed(save, row, option, logs)) {
                continue;
            }
            DynamicObject obj = new DynamicObject(type);
            for (Map.Entry<String, Object> value : row.entrySet()) {
                IDataEntityProperty p = type.getProperty(value.getKey());
                if (p instanceof BasedataProp && value.getValue() instanceof Map) {
                    List<DynamicObject> found = ORM.select(((BasedataProp) p).getBaseEntityId(),
                            new QFilter[] {new QFilter("number", "=", ((Map<?, ?>) value.getValue()).get("number"))});
                    obj.set(p.getName(), found.isEmpty() ? null : found.get(0));
                } else if (p != null) {
                    obj.set(p.getName(), value.getValue());
                }
            }
            String importType = (String) option.get("importtype");
            if (("override".equals(importType) || "overridenew".equals(importType)) && option.get("KeyFields") != null) {
                List<QFilter> keys = new ArrayList<>();
                for (String field : option.get("KeyFields").toString().split(",")) {
                    Object key = row.get(field);
                    if (!field.isEmpty()) {
                        keys.add(key instanceof Map ? new QFilter(field + ".number", "=", ((Map<?, ?>) key).get("number")) : new QFilter(field, "=", key));
                    }
                }
                List<DynamicObject> existing = ORM.select(entityNumber, keys.toArray(new QFilter[0]));
                if (!existing.isEmpty()) {
                    obj.set(type.getPrimaryKey().getName(), existing.get(0).getPkValue());
                }
            }
            OperationResult result = OperationServiceHelper.executeOperate("save", entityNumber, new DynamicObject[] {obj}, OperateOption.create());
            if (!result.isSuccess()) {
                logs.add(new ImportLogger.ImportLog("", result.getMessage()));
            }
        }
        return logs;
    }

    private static boolean allowed(Map<String, Object> save, Map<String, Object> row, Map<String, Object> option, List<ImportLogger.ImportLog> logs) {
        if (save != null && save.get("plugins") instanceof List) {
            for (Object name : (List<?>) save.get("plugins")) {
                try {
                    Object plugin = Class.forName(name.toString()).getDeclaredConstructor().newInstance();
                    if (plugin instanceof IImportPlugin && !((IImportPlugin) plugin).beforeImportData(row, option, logs)) {
                        return false;
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return true;
    }
}
