// Stand-in for the platform's MulBdPermUtil: which of some records the current user may not view; a test names them (none after a reset).
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.form.IFormView;
import kd.bos.service.ServiceFactory;

public class MulBdPermUtil {
    private final Set<String> noViewPks = new HashSet<>();

    /** The pks of the records the current user may not view (a test's way to set the permission). */
    public static Set<String> getNoViewPks() {
        return ServiceFactory.getService(MulBdPermUtil.class).noViewPks;
    }

    /** {"items": the given pks, as text, of the records the user may not view}. */
    public static Map<String, Object> getAblePkIdsForMulBdProp(IFormView view, List<Object> pks) {
        List<String> items = new ArrayList<>();
        for (Object pk : pks) {
            if (getNoViewPks().contains(String.valueOf(pk))) {
                items.add(String.valueOf(pk));
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("items", items);
        return result;
    }
}
