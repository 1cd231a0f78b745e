// Stand-in for the platform's SessionManager: the pages the host has open, by page id; a page opened with a lock's MUTEX_* parameters takes the lock over. It is also the stand-in host's way in: open(parameter) opens a form from its metadata, reset() clears every in-memory store between tests.
package kd.bos.mvc;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;
import kd.bos.mutex.DataMutex;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.form.ParameterView;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.report.ReportView;
import kd.bos.orm.ORM;
import kd.bos.report.ReportShowParameter;
import kd.bos.service.ServiceFactory;

public class SessionManager {
    private static final SessionManager CURRENT = new SessionManager();
    private final Map<String, IFormView> views = new LinkedHashMap<>();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    /** Opens a form as a user would reach it, with no parent page. */
    public static IFormView open(FormShowParameter parameter) {
        return CURRENT.open(parameter, null);
    }

    /** Clears the open pages, the record store and the services. */
    public static void reset() {
        CURRENT.views.clear();
        ORM.clear();
        DB.reset();
        RequestContext.reset();
        ServiceFactory.clear();
        kd.bos.entity.EntityMetadataCache.clear();
        kd.bos.entity.flex.FlexEntityMetaUtils.clearFlexEntityMeta();
    }

    public IFormView open(FormShowParameter parameter, IFormView parent) {
        String formId = parameter.getFormId();
        FormConfig config = FormMetadataCache.readMeta(formId) == null ? null : FormMetadataCache.getFormConfig(formId);
        String model = config == null ? "" : config.getModelType();
        FormView view;
        if (parameter instanceof kd.bos.list.MobileListShowParameter) {
            view = new kd.bos.mvc.list.MobileListView();
        } else if (parameter instanceof ListShowParameter) {
            view = new ListView();
        } else if (parameter instanceof ReportShowParameter || model.startsWith("Report")) {
            view = new ReportView();
        } else if (parameter instanceof BillShowParameter || model.contains("Bill") || model.contains("Base")) {
            view = new BillView();
        } else if (model.startsWith("Parameter")) {
            view = new ParameterView();
        } else {
            view = new FormView();
        }
        view.init(parameter, config, parent);
        views.put(parameter.getPageId(), view);
        if (parameter.getCustomParam("MUTEX_OBJ_ID") != null) {
            DataMutex.create().handOver(parameter.getCustomParam("MUTEX_ENTITY_KEY"), parameter.getCustomParam("MUTEX_OPER_KEY"),
                    parameter.getCustomParam("MUTEX_OBJ_ID"), parameter.getPageId());
        }
        view.request(view::open);
        return view;
    }

    public IFormView getView(String pageId) {
        return views.get(pageId);
    }

    public void remove(String pageId) {
        views.remove(pageId);
    }

    public boolean existView(String pageId) {
        return views.containsKey(pageId);
    }

    public FormShowParameter getFormShowParameter(String pageId) {
        IFormView view = views.get(pageId);
        return view == null ? null : view.getFormShowParameter();
    }

    public IFormView getViewNoPlugin(String pageId) {
        return views.get(pageId);
    }
}
