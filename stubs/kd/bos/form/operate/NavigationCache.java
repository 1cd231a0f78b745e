// Stand-in for the platform's NavigationCache: per page, the list page pks, page index and current pk that record navigation works with; the first page comes from the parent list.
package kd.bos.form.operate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.IFormView;
import kd.bos.mvc.list.AbstractListView;

public class NavigationCache {
    private static final Map<String, Map<String, Object>> CACHE = new HashMap<>();

    private static Map<String, Object> of(IFormView view) {
        synchronized (CACHE) {
            return CACHE.computeIfAbsent(view.getPageId(), k -> new HashMap<>());
        }
    }

    @SuppressWarnings("unchecked")
    public static List<Object> getPKValuesFromCache(IFormView view) {
        return (List<Object>) of(view).get("pkvalues");
    }

    /** The pks of the current page of the list that opened the view (empty when it was not opened from a list). */
    public static List<Object> getPKValuesFromListPage(IFormView view) {
        List<Object> pks = new ArrayList<>();
        IFormView parent = view.getView(view.getFormShowParameter().getParentPageId());
        if (parent instanceof AbstractListView) {
            for (ListSelectedRow row : ((AbstractListView) parent).getCurrentPageRows()) {
                pks.add(row.getPrimaryKeyValue());
            }
        }
        return pks;
    }

    public static void putCachePKValues(IFormView view, List<Object> pkValues) {
        of(view).put("pkvalues", pkValues);
    }

    @SuppressWarnings("unchecked")
    public static List<Object> getPKValuesByPage(IFormView view, int pageIndex) {
        return (List<Object>) of(view).get("page" + pageIndex);
    }

    public static void putPKValuesByPage(IFormView view, int pageIndex, List<Object> pkValues) {
        of(view).put("page" + pageIndex, pkValues);
    }

    public static Integer getCachePageIndex(IFormView view) {
        return (Integer) of(view).get("pageindex");
    }

    public static void putCachePageIndex(IFormView view, Integer pageIndex) {
        of(view).put("pageindex", pageIndex);
    }

    public static Object getCachePKValue(IFormView view) {
        return of(view).get("pkvalue");
    }

    public static void putCachePKValue(IFormView view, Object pkValue) {
        of(view).put("pkvalue", pkValue);
    }
}
