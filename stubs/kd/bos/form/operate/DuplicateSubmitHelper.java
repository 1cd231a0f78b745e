// Stand-in for the platform's DuplicateSubmitHelper: the page's duplicate-submit mark is kept in its page cache.
package kd.bos.form.operate;

import kd.bos.form.IFormView;

public class DuplicateSubmitHelper {
    public static final String CACHE_KEY = "duplicateSubmit";

    public static void clean(IFormView view) {
        view.getPageCache().remove(CACHE_KEY);
    }
}
