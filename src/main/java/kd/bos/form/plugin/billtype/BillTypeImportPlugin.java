/*
 * Checks each bill-type row before import and rejects it with a logged message in three cases: its
 * status is "C", a new import would reuse an existing number, or it is marked default while
 * another default exists for the same bill form. For "overridenew" imports it first looks the row
 * up by the configured key fields and switches the mode to "new" or "override", so the
 * duplicate-number check runs only when nothing matched. Returning false rejects the row;
 * otherwise the interface default decides.
 */
package kd.bos.form.plugin.billtype;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.IImportPlugin;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;

public class BillTypeImportPlugin extends AbstractOperationServicePlugIn implements IImportPlugin {

    private static final String FORMID_BOS_BILLTYPE = "bos_billtype";
    private static final String BOS_FORM_BUSINESS = "bos-form-business";
    private static final String NUMBER = "number";

    @Override
    public boolean beforeImportData(Map<String, Object> data, Map<String, Object> option, List<ImportLogger.ImportLog> importlogs) {
        String status = (String) data.get("status");
        String number = (String) data.get("number");
        boolean isdefault = (Boolean) data.get("isdefault");
        String billformid = (String) ((Map) (data.get("billformid"))).get(NUMBER);
        String importtype = (String) option.get("importtype");
        //如果是按主键删除并导入，按主键判断单据类型是否存在，如果存在就调整为override，复用处理后续
        if ("overridenew".equals(importtype)) {
            String KeyFields = (String) option.get("KeyFields");
            List<QFilter> list = new ArrayList<>();
            // Example: KeyFields "number,billformid" gives the filters number = row number and
            // billformid.number = the referenced form's number; empty segments, such as those from
            // a trailing comma, are skipped.
            for (String field : KeyFields.split(",")) {
                if (StringUtils.isNotEmpty(field)) {
                    Object value = data.get(field);
                    // Referenced base data arrives as a map, so it is matched through its number
                    // subfield rather than by the map itself.
                    if (value instanceof Map) {
                        list.add(new QFilter(field + "." + NUMBER, "=", ((Map) value).get(NUMBER)));
                    } else {
                        list.add(new QFilter(field, "=", value));
                    }
                }
            }
            QFilter[] filters = list.toArray(new QFilter[list.size()]);
            DynamicObjectCollection col = ORM.create().query(FORMID_BOS_BILLTYPE, "id", filters);
            // Only the local mode changes; the option map still holds "overridenew" for any later
            // reader.
            importtype = (col == null || col.size() == 0) ? "new" : "override";
        }
        //导入的时候判断单据类型状态，如果是已审核，不允许导入
        if ("C".equals(status)) {
            importlogs.add(new ImportLogger.ImportLog("",
                    ResManager.loadKDString("已审核状态的单据类型不允许导入。", "BillTypeImportPlugin_0", BOS_FORM_BUSINESS)));
            return false;
        }
        //导入时判断单据类型编号，如果编号已存在，不允许导入
        if (!StringUtils.isEmpty(number) && "new".equals(importtype)) {
            QFilter[] filters = {new QFilter(NUMBER, "=", number)};
            DynamicObjectCollection col = ORM.create().query(FORMID_BOS_BILLTYPE, "id", filters);
            if (col != null && col.size() > 0) {
                importlogs.add(new ImportLogger.ImportLog("",
                        ResManager.loadKDString("单据类型的编码已存在，不允许重复。", "BillTypeImportPlugin_1", BOS_FORM_BUSINESS)));
                return false;
            }
        }
        //如果是默认单据类型，判断默认单据类型是否存在，不存在才允许导入
        if (isdefault) {
            QFilter[] filters = {new QFilter("isdefault", "=", true), new QFilter("billformid.number", "=", billformid),
                    new QFilter(NUMBER, "!=", number)};
            DynamicObjectCollection col = ORM.create().query(FORMID_BOS_BILLTYPE, "id", filters);
            if (col != null && col.size() > 0) {
                importlogs.add(new ImportLogger.ImportLog("",
                        ResManager.loadKDString("默认单据类型已存在，请更改历史默认单据类型状态再重新导入。", "BillTypeImportPlugin_2", BOS_FORM_BUSINESS)));
                return false;
            }
        }

        return IImportPlugin.super.beforeImportData(data, option, importlogs);
    }
}
