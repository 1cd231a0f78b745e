// Stand-in for the platform's BillTypeDifferentialHelper: the control info of a layout's fields (from the metadata store), the differences a bill type stores (its fieldcontrolentry rows), and the bill type runtime those differences are kept in once audited (in memory; getStoredDifferentialControlInfos reads it).
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillTypeControlInfo;
import kd.bos.entity.DifferentialControlInfo;
import kd.bos.metadata.FieldApInfoUtils;
import kd.bos.orm.ORM;
import kd.bos.service.ServiceFactory;

public class BillTypeDifferentialHelper {
    private static final String[][] LOCKS = {{"enabled", "new"}, {"editenabled", "edit"}, {"submitenabled", "submit"}, {"auditenabled", "audit"}};
    private static final String[][] VISIBLES = {{"vinit", "init"}, {"vnew", "new"}, {"vedit", "edit"}, {"vview", "view"}, {"vsubmit", "submit"},
        {"vaudit", "audit"}};
    private final Map<Long, List<DifferentialControlInfo>> runtime = new HashMap<>();

    public static Map<String, BillTypeControlInfo> getFullControlInfos(String layoutId, String formId) {
        return FieldApInfoUtils.getFullControlInfos(layoutId, formId, false);
    }

    /** The differences the bill type stores, one per row of its fieldcontrolentry. */
    public static List<DifferentialControlInfo> getDifferentialControlInfos(String formId, Long billTypeId) {
        List<DifferentialControlInfo> infos = new ArrayList<>();
        DynamicObject billType = ORM.create().queryOne("bos_billtype", billTypeId);
        if (billType == null) {
            return infos;
        }
        for (DynamicObject row : billType.getDynamicObjectCollection("fieldcontrolentry")) {
            DifferentialControlInfo info = new DifferentialControlInfo();
            info.setFieldKey(row.getString("fieldkey"));
            info.setEntityFieldKey(row.getString("entityfieldkey"));
            info.setMustInput(row.getBoolean("mustinput"));
            info.setDefaultValue(row.getString("defaultvalue"));
            for (String[] lock : LOCKS) {
                info.addLock(lock[1], row.getBoolean(lock[0]));
            }
            for (String[] visible : VISIBLES) {
                info.addVisible(visible[1], row.getBoolean(visible[0]));
            }
            infos.add(info);
        }
        return infos;
    }

    public static void storeDifferentialControlInfos(String formId, Long billTypeId, List<DifferentialControlInfo> infos) {
        ServiceFactory.getService(BillTypeDifferentialHelper.class).runtime.put(billTypeId, infos);
    }

    public static void deleteBillTypeRuntime(Long billTypeId) {
        ServiceFactory.getService(BillTypeDifferentialHelper.class).runtime.remove(billTypeId);
    }

    /** The differences kept in the bill type runtime, or null. */
    public static List<DifferentialControlInfo> getStoredDifferentialControlInfos(Long billTypeId) {
        return ServiceFactory.getService(BillTypeDifferentialHelper.class).runtime.get(billTypeId);
    }
}
