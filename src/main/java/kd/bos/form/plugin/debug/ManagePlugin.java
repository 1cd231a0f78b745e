/*
 * Backs an administration and debugging form whose buttons clear or inspect platform caches, call
 * methods on a live form view by reflection, and compare entity metadata with the column
 * definitions in the database. click routes each button key registered in registerListener to a
 * helper. Each helper reads its inputs from the form model, and its result is pretty-printed by
 * JsonFormart into a code editor control. The debug path looks up a view by page id in the current
 * session, parses a method expression and evaluates it recursively, using ManagePlugInDebug
 * descriptors to resolve each method or field. The two scan reports load every entity listed in
 * t_meta_entity with ftype 11, group their tables by database route and read each route's column
 * catalog; they return JSON keyed by table name plus entity numbers.
 */
package kd.bos.form.plugin.debug;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.DBType;
import kd.bos.db.FieldInfo;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.form.control.CodeEdit;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.debug.Impl.ManagePlugInDebug;
import kd.bos.form.plugin.debug.executor.DMethodParam;
import kd.bos.form.plugin.debug.executor.MethodExpr;
import kd.bos.instance.Instance;
import kd.bos.ksql.exception.ParserException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.BuildFormDesignMeta;
import kd.bos.metadata.dao.MetaCacheUtils;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.devportal.AppReader;
import kd.bos.mservice.runmode.RunModeService;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.DispatchServiceHelper;

import org.apache.commons.collections.map.CaseInsensitiveMap;

/**
 * 元数据插件
 */
public class ManagePlugin extends AbstractFormPlugin {
    /**
     * Used for debug traces of the target app and for warnings from the scan reports, which log
     * failures and keep going instead of throwing.
     */
    private static Log log = LogFactory.getLog(ManagePlugin.class);
    /**
     * Key of the code editor control that receives the output of most buttons; the getcache branch
     * writes to the same control through the literal key.
     */
    private static final String REDISCACHE = "rediscache";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Every key listed here must have a matching branch in click, and a button whose key is
        // not registered here never reaches click.
        this.addClickListeners(new String[]{ "clearcache", "getcache", "getvalue", "getappcache", "getsessionlesscache", "cmpfieldtype", "booleanisnull" });
    }

    @Override
    public void click(EventObject evt) {
        // The source control's key selects the action; a branch with a required input that is null
        // shows a short message and returns before doing any work.
        Control c = (Control) evt.getSource();
        this.getModel().updateCache();
        if ("clearcache".equals(c.getKey())) {
            // The key is required for every cache type, even appmeta, which does not read it.
            Object cacheKey = this.getModel().getValue("cachekey");
            if (cacheKey == null) {
                this.getView().showMessage("key is null");
                return;
            }
            // A combocache value that matches no branch, null included, clears nothing and shows
            // no message.
            String cacheType = (String) this.getModel().getValue("combocache");
            if ("type".equals(cacheType)) {
                clearCacheByType((String) cacheKey);
            } else if ("number".equals(cacheType)) {
                clearCacheByNumber((String) cacheKey);
            } else if ("meta".equals(cacheType)) {
                clearMetaCacheByNumber((String) cacheKey);
            } else if ("app".equals(cacheType)) {
                clearAppCache((String) cacheKey);
            } else if ("appmeta".equals(cacheType)) {
                clearAppMetaCache();
            } else if ("appruntimemeta".equals(cacheType)) {
                clearAppRuntimeMetaCache((String) cacheKey);
            }
        } else if ("getcache".equals(c.getKey())) {
            String formNumber = (String) this.getModel().getValue("formnumber");
            String appid = (String) this.getModel().getValue("appid");
            if (StringUtils.isBlank(formNumber) || StringUtils.isBlank(appid)) {
                this.getView().showMessage(ResManager.loadKDString("表单编码 或 appid is null", "ManagePlugin_0", "bos-form-business", new Object[0]));
                return;
            }
            String type = (String) this.getModel().getValue("type");
            String localcache = "";
            String rediscache = "";
            String appName = Instance.getAppName();
            // Type "1" reads app metadata through appmethodname and the getAppMeta* service calls;
            // any other value reads form metadata through methodname, matching the input that
            // changeType makes visible.
            if ("1".equals(type)) {
                log.debug("kd.bos.form.plugin.ManagePlugin.getAppMetaByLocalCache:appName = " + appName);
                String appMethodName = (String) this.getModel().getValue("appmethodname");
                // The local and Redis copies come from the same app so they can be compared side
                // by side; a blank reply shows as empty text because JsonFormart returns "" for
                // blank input.
                localcache = this.getAppMetaByLocalCache(appid, formNumber, appMethodName);
                rediscache = this.getAppMetaByRedisCache(appid, formNumber, appMethodName);
            } else {
                log.debug("kd.bos.form.plugin.ManagePlugin.getMetaByLocalCache:appName = " + appName);
                String methodName = (String) this.getModel().getValue("methodname");
                localcache = this.getMetaByLocalCache(appid, formNumber, methodName);
                rediscache = this.getMetaByRedisCache(appid, formNumber, methodName);
            }
            CodeEdit localCacheEdit = (CodeEdit) getControl("localcache");
            localCacheEdit.setText(JsonFormart(localcache));
            CodeEdit redisCacheEdit = (CodeEdit) getControl("rediscache");
            redisCacheEdit.setText(JsonFormart(rediscache));

        } else if ("getappcache".equals(c.getKey())) {
            // In this branch the cachetype field holds the app key; in the sessionless branch the
            // same field holds the cache key within the region.
            Object appid = this.getModel().getValue("cachetype");
            if (appid==null) {
                this.getView().showMessage("appnumber is null");
                return;
            }
            Object cacheparam=this.getModel().getValue("cacheparam");
            if (cacheparam==null) {
                this.getView().showMessage("cacheparam is null");
                return;
            }
            String val = getAppCache((String) appid,(String) cacheparam);
            CodeEdit redisCacheEdit = (CodeEdit) getControl(ManagePlugin.REDISCACHE);
            redisCacheEdit.setText(JsonFormart(val));
        } else if ("getsessionlesscache".equals(c.getKey())) {
            Object region = this.getModel().getValue("region");
            Object cachetype=this.getModel().getValue("cachetype");
            if (cachetype==null) {
                this.getView().showMessage("cachetype is null");
                return;
            }
            Object cacheparam=this.getModel().getValue("cacheparam");
            // The region is passed through unchecked, and a null cacheparam makes
            // getSessionlessCache do a plain key read.
            String val = getSessionlessCache((String) region,(String) cachetype,cacheparam);
            CodeEdit redisCacheEdit = (CodeEdit) getControl(ManagePlugin.REDISCACHE);
            redisCacheEdit.setText(JsonFormart(val));
        } else if ("getvalue".equals(c.getKey())) {
            // The value 2 selects the parsed expression path through invokeMethod; only the value
            // 1 would select the dotted path walk of invokeMethodPath.
            debugMethod(2);
        } else if ("cmpfieldtype".equals(c.getKey())) {
            // The report is a JSON object that maps "table(numbers)" to the column names whose
            // database type does not fit the metadata type; it is an empty object when every
            // column matches.
            String val = getMetaDBTypeUnMatchFields();
            CodeEdit redisCacheEdit = (CodeEdit) getControl(ManagePlugin.REDISCACHE);
            redisCacheEdit.setText(JsonFormart(val));
        } else if ("booleanisnull".equals(c.getKey())) {
            // The report lists Boolean columns whose database default counts as null under
            // defaultIsNull, keyed the same way as the type mismatch report.
            String val = getBooleanFieldDefaultIsBlank();
            CodeEdit redisCacheEdit = (CodeEdit) getControl(ManagePlugin.REDISCACHE);
            redisCacheEdit.setText(JsonFormart(val));
        }
    }


    /**
     * Reads the page id, the method expression and the class type from the form, evaluates them
     * against the view of that page and writes the value into the result editor.
     */
    private void debugMethod(int ver) {
        //1 获取pageId
        String pageId = (String) this.getModel().getValue("pageid");
        //2 调试方法
        String methodExpr = (String) this.getModel().getValue("methods");
        String classType = (String) this.getModel().getValue("classtype");
        Object obj;
        if (ver==1) {
            obj = this.invokeMethodPath(pageId, methodExpr, classType);
        } else {
            obj = this.invokeMethod(pageId, methodExpr, classType);
        }
        //3 返回执行结果
        CodeEdit redisCacheEdit = (CodeEdit) getControl(ManagePlugin.REDISCACHE);
        // Strings are shown as they are, without JSON formatting; a DynamicObject is serialised to
        // JSON; a Map and any other value use toString, and null shows as empty text.
        if (obj instanceof String) {
            redisCacheEdit.setText((String) obj);
        } else if (obj instanceof Map) {
            redisCacheEdit.setText(obj.toString());
        } else if (obj instanceof DynamicObject) {
            redisCacheEdit.setText(SerializationUtils.toJsonString(obj));
        } else {
            redisCacheEdit.setText(obj == null ? "" : obj.toString());
        }
    }

    private String getMetaByLocalCache(String appId, String number, String methodName) {
        // Each of the four metadata readers forwards to DebugMetadataService in the app given by
        // appId. It passes the method name and the form number wrapped in a one-element array, and
        // casts the reply to String.
        return (String) DispatchServiceHelper.invokeBOSService(appId, "DebugMetadataService", "getMetaByLocalCache", new Object[]{methodName, new String[]{number}});
    }

    private String getMetaByRedisCache(String appId, String number, String methodName) {
        return (String) DispatchServiceHelper.invokeBOSService(appId, "DebugMetadataService", "getMetaByRedisCache", new Object[]{methodName, new String[]{number}});
    }

    private String getAppMetaByLocalCache(String appId, String number, String methodName) {
        return (String) DispatchServiceHelper.invokeBOSService(appId, "DebugMetadataService", "getAppMetaByLocalCache", new Object[]{methodName, new String[]{number}});
    }

    private String getAppMetaByRedisCache(String appId, String number, String methodName) {
        return (String) DispatchServiceHelper.invokeBOSService(appId, "DebugMetadataService", "getAppMetaByRedisCache", new Object[]{methodName, new String[]{number}});
    }

    private String getAppCache(String appKey, String cacheparam) {
        // Looks up cacheparam as a key in the app cache selected by appKey and asks for a String
        // value.
        return AppCache.get(appKey).get(cacheparam,String.class);
    }

    private String getSessionlessCache(String region, String cacheKey,Object cacheparam) {
        // Opens the named region with a default high-availability policy. With no cacheparam the
        // raw string under cacheKey is returned. Otherwise cacheparam is split on commas: "f1"
        // reads one field and "f1,f2" reads both fields, and either result is serialised to JSON.
        DistributeSessionlessCache cache=CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(region,new DistributeCacheHAPolicy());
        if (cacheparam==null) {
            return cache.get(cacheKey);
        } else {
            String[] params = cacheparam.toString().split(",");
            if (params.length == 1) {
                return SerializationUtils.toJsonString(cache.get(cacheKey,params[0]));
            }
            return SerializationUtils.toJsonString(cache.get(cacheKey, params));
        }
    }

    private void clearCacheByNumber(String formNumber) {
        // Clears cached data rows of the entity's table; an unknown number or an entity with no
        // table alias returns silently without clearing anything.
        MainEntityType mt = EntityMetadataCache.getDataEntityType(formNumber);
        if (mt == null || StringUtils.isBlank(mt.getAlias())) {
            return;
        }
        DataEntityCacheManager cm = new DataEntityCacheManager(mt.getAlias());
        cm.removeByDt();
    }

    private void clearMetaCacheByNumber(String formNumber) {
        // Builds a one-element list describing the form by id, number and, when the entity
        // resolves, its table, because MetadataDao.clearCache takes a list; an unknown entity
        // leaves the table name unset.
        String id = MetadataDao.getIdByNumber(formNumber, MetaCategory.Form);
        BuildFormDesignMeta meta = new BuildFormDesignMeta();
        meta.setId(id);
        meta.setNumber(formNumber);
        MainEntityType mt = EntityMetadataCache.getDataEntityType(formNumber);
        if (mt != null) {
            meta.setTableName(mt.getAlias());
        }
        List<BuildFormDesignMeta> list = new ArrayList();
        list.add(meta);

        MetadataDao.clearCache(list);
    }

    private void clearCacheByType(String className) {
        // The key is a fully qualified class name that is resolved to its ORM entity type so that
        // the data cache for that type can be removed. A class that cannot be loaded raises
        // KDException, and no confirmation message is shown.
        Class<?> c;
        try {
            c = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new KDException(e, BosErrorCode.actionClassNotFound, new Object[]{"class not found"});
        }
        IDataEntityType type = OrmUtils.getDataEntityType(c);
        DataEntityCacheManager cacheManager = new DataEntityCacheManager(type);
        cacheManager.removeByDt();
        this.getView().showMessage(String.format("clear cache by type:%s", className));
    }

    private void clearAppCache(String appKey) {
        // Empties the whole cache of the given app, not a single entry.
        IAppCache appCache = AppCache.get(appKey);
        appCache.clear();
    }

    private void clearAppMetaCache() {
        // Clears the cached rows of the bos_devportal_bizapp entity and AppReader's app number and
        // id caches, so that app lookups reload from storage.
        clearCacheByNumber("bos_devportal_bizapp");
        AppReader.cleanAllAppNumberAndIdCache();
    }

    private void clearAppRuntimeMetaCache(String appNumber) {

        if (StringUtils.isNotEmpty(appNumber)) {
            MetaCacheUtils.removeAppmetaDistributeCache(appNumber);
            AppMetadataCache.removeAppmetaLocalCache(appNumber);
            RunModeService runModeService = ServiceFactory.getService(RunModeService.class);
            runModeService.removeCache("all");
        }

    }

    private Object invokeMethod(String pageId, String methodExpr, String classType) {
        // 1 找到 pageId 对应的视图
        IFormView view = getFormView(pageId);
        if (view == null) {
            throw new KDException(BosErrorCode.bOS, new Object[]{"getFormView(pageId) is null."});
        }
        try {
            MethodExpr expr = MethodExpr.parseMethod(methodExpr);
            return execMethodExpr(expr, view);
        } catch (ParserException e1) {
            log.debug(e1.getMessage());
            return "";
        }
    }

    private Object execMethodExpr(MethodExpr expr, Object obj) {
        // 1 执行获取参数
        String retType = expr.getReturnType();
        // Without a declared return type, the root receiver is described by the
        // kd.bos.mvc.form.FormView descriptor.
        if (StringUtils.isBlank(retType)) {
            retType = "kd.bos.mvc.form.FormView";
        }
        ManagePlugInDebug pd = ManagePlugInDebug.getType(retType);
        List<Object> paramList = new ArrayList<>();
        if (expr.getParams() != null) {
            for (DMethodParam param : expr.getParams()) {
                if (param.getExpr() != null) {
                    // A nested argument expression is evaluated against the same root object obj,
                    // not against the receiver chosen below.
                    paramList.add(execMethodExpr(param.getExpr(), obj));
                } else {
                    // A literal is added only when it is not blank, so blank literals do not take
                    // a slot in paramList.
                    if (StringUtils.isNotBlank(param.getValue())) {
                        paramList.add(param.getValue());
                    }
                }
            }
        }
        // 2 如果 instance.expr是null 执行本体方法
        Object instance = obj;
        if (expr.getInstance() != null && expr.getInstance().getExpr() != null) {
            // A receiver expression is evaluated first, and its descriptor then comes from the
            // runtime class of the value it returns.
            instance = execMethodExpr(expr.getInstance().getExpr(), instance);
            // Walks up the superclass chain until a class has a registered descriptor. For
            // example, a runtime subclass without its own descriptor is handled with its parent's.
            // If no class in the chain matches, the loop ends with pd null.
            for (Class<?> instanceType = instance.getClass(); instanceType != null; instanceType = instanceType.getSuperclass()) {
                pd = ManagePlugInDebug.getType(instanceType.getName());
                if (pd != null) {
                    break;
                }
            }
            if (pd == null || instance == null) {
                throw new KDException(BosErrorCode.bOS, new Object[]{"instance is null."});
            }
        } else if (expr.getInstance() != null) {
            if (StringUtils.isNotBlank(expr.getInstance().getInstanceName())) {
                // A named instance is a class whose descriptor is used with a null receiver, so
                // the member is called or read statically.
                pd = ManagePlugInDebug.getType(expr.getInstance().getInstanceName());
                instance = null;
            }
            if (StringUtils.isBlank(expr.getInstance().getInstanceName())) {
                throw new KDException(BosErrorCode.bOS, new Object[]{"expr.instance.instanceName is null."});
            }
        }

        // Overload lookup receives the parsed parameter descriptions, while paramList holds the
        // values they were evaluated to.
        AccessibleObject ao = pd.getAction(expr.getMethodName(), expr.getParams());

        return invokeMethod(paramList, instance, ao);

    }

    private Object invokeMethod(List<Object> paramList, Object instance, AccessibleObject ao) {
        //3 执行方法返回结果
        Object obj = null;
        if (ao instanceof Method) {

            try {
                // With no collected values the method is invoked with no arguments.
                if (paramList.isEmpty()) {
                    obj = ((Method) ao).invoke(instance);
                } else {
                    // Each value is converted to the declared parameter type at the same index.
                    // For example, types (String, int) with values ["name", "3"] become ["name",
                    // 3]. boolean parameters are parsed from a String, and int and long from the
                    // String form of the value.
                    Object[] pars = new Object[paramList.size()];
                    for (int i = 0; i < paramList.size(); i++) {
                        if (((Method) ao).getParameterTypes()[i] == boolean.class) {
                            pars[i] = Boolean.parseBoolean((String) paramList.get(i));
                        } else if (((Method) ao).getParameterTypes()[i] == int.class) {
                            pars[i] = Integer.parseInt(String.valueOf(paramList.get(i)));
                        } else if (((Method) ao).getParameterTypes()[i] == long.class) {
                            pars[i] = Long.parseLong(String.valueOf(paramList.get(i)));
                        } else {
                            // Any other type is a plain cast, which throws ClassCastException when
                            // the value is not of that type.
                            pars[i] = ((Method) ao).getParameterTypes()[i].cast(paramList.get(i));
                        }
                    }
                    obj = ((Method) ao).invoke(instance, pars);
                }
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                throw new KDException(e, BosErrorCode.bOS, new Object[]{e.getMessage()});
            }
        } else {
            // A member that is not a Method is handled as a Field; setAccessible allows non-public
            // fields to be read, and a null receiver reads a static field.
            try {
                ((Field) ao).setAccessible(true);
                obj = ((Field) ao).get(instance);
            } catch (IllegalArgumentException | IllegalAccessException e) {
                throw new KDException(e, BosErrorCode.bOS, new Object[]{e.getMessage()});
            }
        }
        return obj;
    }

    private boolean isClassName(String instanceName) {
        return false;
    }

    private IFormView getFormView(String pageId) {
        // Looks the view up by page id in the current session without its plugins; both invoking
        // methods treat a null result as a missing page.
        return SessionManager.getCurrent().getViewNoPlugin(pageId);
    }

    private static String JsonFormart(String s) {
        // Indents JSON text by tracking bracket depth character by character. For example,
        // {"a":[1,2]} becomes "{", then a tab and "a":[, then two tabs and "1,", two tabs and "2",
        // a tab and "]", and finally "}", each on its own line.
        if (StringUtils.isBlank(s)) {
            return "";
        }

        int level = 0;
        //存放格式化的json字符串
        StringBuilder jsonForMatStr = new StringBuilder();
        for (int index = 0; index < s.length(); index++) {
            //将字符串中的字符逐个按行输出
            char c = s.charAt(index);
            // Indentation is added lazily at the start of each new line, so it reflects the depth
            // after any bracket that has just been closed.
            if (level > 0 && '\n' == jsonForMatStr.charAt(jsonForMatStr.length() - 1)) {
                jsonForMatStr.append(getLevelStr(level));
            }
            //遇到"{"和"["要增加空格和换行，遇到"}"和"]"要减少空格，以对应，遇到","要换行
            switch (c) {
                case '{':
                case '[':
                    // An opening bracket ends the line and deepens the indent for the lines that
                    // follow.
                    jsonForMatStr.append(c).append("\n");
                    level++;
                    break;
                case ',':
                    jsonForMatStr.append(c).append("\n");
                    break;
                case '}':
                case ']':
                    // A closing bracket goes on a new line at the reduced depth, so it lines up
                    // with the line that opened it.
                    jsonForMatStr.append("\n");
                    level--;
                    jsonForMatStr.append(getLevelStr(level));
                    jsonForMatStr.append(c);
                    break;
                default:
                    jsonForMatStr.append(c);
                    break;
            }
        }
        return jsonForMatStr.toString();
    }

    private static String getLevelStr(int level) {
        // Returns one tab per level; zero or a negative level gives an empty string.
        StringBuilder levelStr = new StringBuilder();
        for (int levelI = 0; levelI < level; levelI++) {
            levelStr.append("\t");
        }
        return levelStr.toString();
    }

    private Object invokeMethodPath(String pageId, String methodExpr, String classType) {
        // 1 找到 pageId 对应的视图
        Object obj = getFormView(pageId);
        if (obj == null) {
            throw new KDException(BosErrorCode.bOS, new Object[]{"getFormView(pageId) is null."});
        }
        //2 分割调用Action, 属性名或者方法名
        String[] currentMethods = null;
        if (methodExpr.contains(".")) {
            currentMethods = methodExpr.split("\\.");
        } else {
            currentMethods = new String[]{methodExpr};
        }
        // 3 循环执行
        if (StringUtils.isBlank(classType)) {
            classType = "kd.bos.mvc.form.FormView";
        }
        ManagePlugInDebug pd = ManagePlugInDebug.getType(classType);
        for (String methodName : currentMethods) {
            // For "getValue(name)" the index of "(" is 8, so the action is "getValue" and the text
            // between the brackets, "name", is the argument; a step without "(" uses the whole
            // text as the name.
            int idx = methodName.indexOf("(");
            String actionName = methodName.substring(0, idx < 0 ? methodName.length() : idx);
            String paramStr = "";
            if (idx > 0) {
                paramStr = methodName.substring(methodName.indexOf("(") + 1, methodName.length() - 1);
            }
            // The lookup is by name only, and at most one argument is passed, as the raw String
            // between the brackets.
            AccessibleObject ao = pd.getAction(actionName);

            if (ao instanceof Method) {
                try {
                    if (StringUtils.isBlank(paramStr)) {
                        obj = ((Method) ao).invoke(obj);
                    } else {
                        obj = ((Method) ao).invoke(obj, paramStr);
                    }
                } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                    // Reflection failures are only logged; obj keeps its previous value and the
                    // walk goes on with the next step.
                    log.debug(e.getMessage());
                }
                // The next descriptor comes from the declared return type, not from the runtime
                // class of the value as in execMethodExpr.
                pd = ManagePlugInDebug.getType(((Method) ao).getReturnType().getName());
            } else {
                try {
                    ((Field) ao).setAccessible(true);
                    obj = ((Field) ao).get(obj);
                } catch (IllegalArgumentException | IllegalAccessException e) {
                    log.debug(e.getMessage());
                }
                pd = ManagePlugInDebug.getType(((Field) ao).getType().getName());
            }
        }
        return obj;
    }

    private String getMetaDBTypeUnMatchFields() {
        // Compares the metadata type of every field with the data type of the matching column in
        // the database, for all entities found by the query below.
        String sql = "select fnumber from t_meta_entity where ftype = 11;";
        List<String> list = DB.query(DBRoute.meta, sql, new ResultSetHandler<List<String>>() {
            public List<String> handle(ResultSet rs) throws Exception {
                List<String> list = new ArrayList(16);
                while (rs.next()) {
                    list.add(rs.getString(1));
                }
                return list;
            }
        });   // 所有主表

        // tableNumbers maps a table to its entity numbers; routeTables groups tables under their
        // database route; tableFieldTypes maps a table to each column alias and its JDBC type. All
        // of them ignore case.
        Map<String, String> tableNumbers = new CaseInsensitiveMap();   // 维护信息
        Map<String, String> unsupportedFields = new CaseInsensitiveMap();  // 未支持的类型, 类型
        Map<String, Map<String, List<FieldInfo>>> routeTables = new CaseInsensitiveMap(); // route - table - field
        Map<String, Map<String, Integer>> tableFieldTypes = new CaseInsensitiveMap();

        for (String number : list) {
            MainEntityType met;
            try {
                met = EntityMetadataCache.getDataEntityType(number);
            } catch (Exception e) {
                String msg = "kd.bos.form.plugin.ManagePlugin.getMetaDBTypeUnMatchFields: number = " + number + " error =" + e.getMessage();
                log.warn(msg);
                continue;
            }
            String dbRoute = met.getDBRouteKey();

            Map<String, List<FieldInfo>> tableEntries = routeTables.get(dbRoute);
            if (tableEntries == null) {
                tableEntries = new CaseInsensitiveMap();
                routeTables.put(dbRoute, tableEntries);
            }

            String tabName = met.getAlias();

            // Several entities can share a table; their numbers are joined with "|", so entities a
            // and b on one table give "a|b".
            String metaNumber = tableNumbers.get(tabName);
            if (StringUtils.isBlank(metaNumber)) {
                metaNumber = number;
            } else {
                metaNumber = metaNumber + "|" + number;
            }
            tableNumbers.put(tabName, metaNumber);

            // Only the keys of this map are read later, to know which tables to query on each
            // route; the list values stay empty.
            tableEntries.put(tabName, new ArrayList());

            Map<String, Integer> fieldTypes = tableFieldTypes.get(tabName);
            if (fieldTypes == null) {
                fieldTypes = new CaseInsensitiveMap();
                tableFieldTypes.put(tabName, fieldTypes);
            }

            // Base data fields and other field handles record their column alias and JDBC type; if
            // two fields share an alias, the later one overwrites the earlier.
            Set<Entry<String, IDataEntityProperty>> set = met.getAllFields().entrySet();
            for (Entry<String, IDataEntityProperty> entry : set) {
                IDataEntityProperty dep = entry.getValue();
                try {
                    if (dep instanceof BasedataProp) {
                        String fieldName = dep.getAlias();
                        int type = ((IFieldHandle) dep).getDbType();
                        fieldTypes.put(fieldName, type);
                    } else if (dep instanceof IFieldHandle) {
                        String fieldName = dep.getAlias();
                        int type = ((IFieldHandle) dep).getDbType();
                        fieldTypes.put(fieldName, type);
                    } else {
                        unsupportedFields.put(tabName, dep.getAlias());
                    }
                } catch (Exception e) {
                    String msg = String.format("kd.bos.form.plugin.ManagePlugin.getMetaDBTypeUnMatchFields: number='%s' fieldName='%s' error='%s'", new Object[]{number, dep.getAlias(), e.getMessage()});
                    log.warn(msg);
                }
            }
        }

        Map<String, List<String>> unmatchedFields = new CaseInsensitiveMap();
        // Each route's catalog is queried separately; a failure on one route is logged and the
        // remaining routes are still checked.
        for (Entry<String, Map<String, List<FieldInfo>>> entry : routeTables.entrySet()) {
            String dbRoute = entry.getKey();
            Object[] tableNames = ((Map) entry.getValue()).keySet().toArray();
            try {
                // 查数据库里表的字段
                Map<String, Map<String, Column>> dbTableFields = getFieldInfo(DBRoute.of(dbRoute), tableNames);
                for (Entry<String, Map<String, Column>> dbTableEntry : dbTableFields.entrySet()) {
                    String tableName = dbTableEntry.getKey();
                    Map<String, Column> dbFieldMap = dbTableEntry.getValue();
                    // Because the maps ignore case, table names returned by the catalog in another
                    // case, such as the upper case of Oracle, still find their metadata.
                    Map<String, Integer> metaFieldMap = tableFieldTypes.get(tableName);
                    for (Entry<String, Integer> metaFieldEntry : metaFieldMap.entrySet()) {
                        String fieldName = metaFieldEntry.getKey();
                        Integer metaFieldType = metaFieldEntry.getValue();
                        Column col = dbFieldMap.get(fieldName);
                        // Columns that are absent from the database or have no type are skipped;
                        // only existing columns with a type that does not fit are reported.
                        if (col != null && StringUtils.isNotBlank(col.type) && (!compareType(metaFieldType, col.type))) {
                            List<String> fieldlist = unmatchedFields.get(tableName);
                            if (fieldlist == null) {
                                fieldlist = new ArrayList();
                                unmatchedFields.put(tableName, fieldlist);
                            }
                            fieldlist.add(fieldName);
                        }
                    }
                }
            } catch (Exception e) {
                String msg = String.format("kd.bos.form.plugin.ManagePlugin.getMetaDBTypeUnMatchFields: error='%s'", new Object[]{e.getMessage()});
                log.warn(msg);
            }
        }

        Map<String, List<String>> result = new CaseInsensitiveMap();
        // Keys become the table name with its entity numbers, for example "t_x(a|b)", so each row
        // of the report can be traced back to its entities.
        for (Entry<String, List<String>> entry : unmatchedFields.entrySet()) {
            String number = tableNumbers.get(entry.getKey());
            result.put(entry.getKey() + "(" + number + ")", entry.getValue());
        }
        return SerializationUtils.toJsonString(result);
    }


    private String getBooleanFieldDefaultIsBlank() {
        // Uses the same collection steps as the type comparison, but records only Boolean fields
        // and reports their columns whose database default counts as null.
        String sql = "select a.fnumber from t_meta_entity a where a.ftype = 11 ;";
        List<String> list = DB.query(DBRoute.meta, sql, new ResultSetHandler<List<String>>() {
            public List<String> handle(ResultSet rs) throws Exception {
                List<String> list = new ArrayList(10);
                while (rs.next()) {
                    list.add(rs.getString(1));
                }
                return list;
            }
        });   // 所有主表

        Map<String, String> tableNumbers = new CaseInsensitiveMap();   // 维护信息
        Map<String, String> unsupportedFields = new CaseInsensitiveMap();  // 未支持的类型, 类型
        Map<String, Map<String, List<FieldInfo>>> routeTables = new CaseInsensitiveMap(); // route - table - field
        Map<String, Map<String, Integer>> tableFieldTypes = new CaseInsensitiveMap();

        for (String number : list) {
            MainEntityType met;
            try {
                met = EntityMetadataCache.getDataEntityType(number);
            } catch (Exception e) {
                String msg = "kd.bos.form.plugin.ManagePlugin.getMetaDBTypeUnMatchFields: number = " + number + " error =" + e.getMessage();
                log.warn(msg);
                continue;
            }
            String tabName = met.getAlias();
            // Entities without a table alias are skipped before their route is registered, so no
            // empty table name is sent to the catalog query.
            if (StringUtils.isBlank(tabName)) {
                continue;
            }
            String dbRoute = met.getDBRouteKey();

            Map<String, List<FieldInfo>> tableEntries = routeTables.get(dbRoute);
            if (tableEntries == null) {
                tableEntries = new CaseInsensitiveMap();
                routeTables.put(dbRoute, tableEntries);
            }

            String metaNumber = tableNumbers.get(tabName);
            if (StringUtils.isBlank(metaNumber)) {
                metaNumber = number;
            } else {
                metaNumber = metaNumber + "|" + number;
            }
            tableNumbers.put(tabName, metaNumber);

            tableEntries.put(tabName, new ArrayList());

            Map<String, Integer> fieldTypes = tableFieldTypes.get(tabName);
            if (fieldTypes == null) {
                fieldTypes = new CaseInsensitiveMap();
                tableFieldTypes.put(tabName, fieldTypes);
            }

            Set<Entry<String, IDataEntityProperty>> set = met.getAllFields().entrySet();
            for (Entry<String, IDataEntityProperty> entry : set) {
                IDataEntityProperty dep = entry.getValue();
                try {
                    // Only Boolean fields are recorded; all other fields of the entity are ignored
                    // in this report.
                    if (dep instanceof BooleanProp) {
                        String fieldName = dep.getAlias();
                        int type = ((IFieldHandle) dep).getDbType();
                        fieldTypes.put(fieldName, type);
                    }
                } catch (Exception e) {
                    String msg = String.format("kd.bos.form.plugin.ManagePlugin.getMetaDBTypeUnMatchFields: number='%s' fieldName='%s' error='%s'", new Object[]{number, dep.getAlias(), e.getMessage()});
                    log.warn(msg);
                }
            }
        }

        Map<String, List<String>> unmatchedFields = new CaseInsensitiveMap();
        for (Entry<String, Map<String, List<FieldInfo>>> entry : routeTables.entrySet()) {
            String dbRoute = entry.getKey();
            Object[] tableNames = entry.getValue().keySet().toArray();
            try {
                // 查数据库里表的字段
                Map<String, Map<String, Column>> dbTableFields = getFieldInfo(DBRoute.of(dbRoute), tableNames);
                for (Entry<String, Map<String, Column>> dbTableEntry : dbTableFields.entrySet()) {
                    String tableName = dbTableEntry.getKey();
                    Map<String, Column> dbFieldMap = dbTableEntry.getValue();
                    Map<String, Integer> metaFieldMap = tableFieldTypes.get(tableName);
                    for (Entry<String, Integer> metaFieldEntry : metaFieldMap.entrySet()) {
                        String fieldName = metaFieldEntry.getKey();
                        Integer metaFieldType = metaFieldEntry.getValue();
                        Column col = dbFieldMap.get(fieldName);

                        // The column type is not compared here; a column is reported when it
                        // exists and its catalog default counts as null for that database.
                        if (col != null && defaultIsNull(DBRoute.of(dbRoute), col.defaultValue)) {
                            List<String> fieldlist = unmatchedFields.get(tableName);
                            if (fieldlist == null) {
                                fieldlist = new ArrayList();
                                unmatchedFields.put(tableName, fieldlist);
                            }

                            fieldlist.add(fieldName);
                        }
                    }
                }
            } catch (Exception e) {
                String msg = String.format("kd.bos.form.plugin.ManagePlugin.getMetaDBTypeUnMatchFields: error='%s'", new Object[]{e.getMessage()});
                log.warn(msg);
            }
        }

        Map<String, List<String>> result = new CaseInsensitiveMap();
        for (Entry<String, List<String>> entry : unmatchedFields.entrySet()) {
            String number = tableNumbers.get(entry.getKey());
            result.put(entry.getKey() + "(" + number + ")", entry.getValue());
        }
        return SerializationUtils.toJsonString(result);
    }

    private boolean compareType(Integer metaFieldType, String dbFieldType) {
        // Compares values with java.sql.Types codes: 12 is VARCHAR, -9 NVARCHAR, 1 CHAR, -15 NCHAR
        // and 2011 NCLOB for text; 91, 92 and 93 are DATE, TIME and TIMESTAMP. For example,
        // "varchar" becomes VARCHAR and fits type 12. A database type not listed here gives false
        // and is therefore reported.
        boolean match = false;
        // Oracle and DM name the types in capitals; MySQL and PostgreSQL in lower case
        switch (dbFieldType.toUpperCase()) {
            case "NUMBER":
            case "BIGINT":
            case "INT":
            case "INTEGER":
            case "SMALLINT":
            case "TINYINT":
            case "DECIMAL":
            case "NUMERIC":
                // Integer and decimal column types fit BIGINT (-5), INTEGER (4), SMALLINT (5),
                // TINYINT (-6) or DECIMAL (3).
                match = metaFieldType == -5 || metaFieldType == 4 || metaFieldType == 5 || metaFieldType == -6 || metaFieldType == 3;
                break;
            case "NCLOB":
            case "TEXT":
            case "MEDIUMTEXT":
            case "LONGTEXT":
                match = metaFieldType == 12 || metaFieldType == -9 || metaFieldType == 1 || metaFieldType == -15 || metaFieldType == 2011;
                break;
            case "NVARCHAR2":
            case "CHAR":
            case "CHARACTER":
                match = metaFieldType == 12 || metaFieldType == -9 || metaFieldType == 1 || metaFieldType == -15 || metaFieldType == 2011;
                break;
            case "DATE":
            case "DATETIME":
            case "TIMESTAMP":
            case "TIMESTAMP WITHOUT TIME ZONE":
                match = metaFieldType == 91 || metaFieldType == 92 || metaFieldType == 93;
                break;
            case "VARCHAR2":
            case "VARCHAR":
            case "CHARACTER VARYING":
                match = metaFieldType == 12 || metaFieldType == -9 || metaFieldType == 1 || metaFieldType == -15 || metaFieldType == 2011;
                break;
            case "BLOB":
            case "LONGBLOB":
            case "BYTEA":
                // Binary column types fit only Types.BLOB.
                match = metaFieldType == Types.BLOB;
                break;
            default:
                break;
        }
        return match;
    }

    private boolean defaultIsNull(DBRoute dbRoute, String defaultValue) {
        // Decides whether a catalog default string means "no default". Oracle and DM report a
        // blank value when no default is set; MySQL always gives false, so it never reports a
        // column; any other database type throws.
        DBType dbType = DB.getDBType(dbRoute);
        if (DBType.Oracle == dbType || DBType.DM == dbType) {
            //如果默认值为null
            return StringUtils.isBlank(defaultValue);
        } else if (DBType.MySQL == dbType) {
            //对于mysql，如果默认值为null，则会忽略默认值，此处一直返回false
            return false;
        } else if (DBType.PostgreSQL == dbType) {

            //如果默认值为null，则会为"DEFAULT NULL::CHARACTER VARYING"或"DEFAULT NULL::INTEGER"
            if (StringUtils.isBlank(defaultValue)) {
                return true;
            }
            // The PostgreSQL default comes with a cast such as "''::character varying", which
            // splits to "''" and, once the quotes are removed, is blank, so the result is true.
            // "'0'::character varying" leaves "0", so the result is false.
            String[] str = defaultValue.split("::");
            return StringUtils.isBlank(str[0].replace("'", ""));
        } else {
            throw new RuntimeException("dbType " + dbType.name() + " not supported yet!");
        }
    }

    private Map<String, Map<String, Column>> getFieldInfo(DBRoute dbRoute, Object[] tableNames) {
        // Reads table, column, data type and default from the catalog of the route's database for
        // the given tables, and returns table to column to Column. Any database type other than
        // Oracle, DM, MySQL and PostgreSQL throws.
        DBType dbType = DB.getDBType(dbRoute);
        SqlBuilder sql = new SqlBuilder();
        Object upperTableNames[] = null;
        if (DBType.Oracle == dbType || DBType.DM == dbType) {
            // The Oracle and DM catalog views store unquoted names in upper case, so the names are
            // upper-cased before the IN list is built.
            upperTableNames = new Object[tableNames.length];
            for (int i = 0; i < tableNames.length; i++) {
                upperTableNames[i] = StringUtils.upperCase((String) tableNames[i]);
            }
            sql.append("/*dialect*/" + "SELECT TABLE_NAME, COLUMN_NAME, DATA_TYPE, DATA_DEFAULT FROM USER_TAB_COLUMNS WHERE", new Object[0])
                    .appendIn("TABLE_NAME", upperTableNames);
        } else if (DBType.MySQL == dbType) {
            // MySQL limits the search to the current schema through SCHEMA(); the PostgreSQL query
            // filters by table name only.
            sql.append("/*dialect*/" + "SELECT TABLE_NAME, column_name,data_type, column_default FROM information_schema.COLUMNS WHERE table_schema = SCHEMA () and ", new Object[0])
                    .appendIn("table_name", tableNames);
        } else if (DBType.PostgreSQL == dbType) {
            sql.append("/*dialect*/" + "SELECT TABLE_NAME, column_name,data_type, column_default FROM information_schema.columns WHERE ", new Object[0])
                    .appendIn("table_name", tableNames);
        } else {
            throw new RuntimeException("dbType " + dbType.name() + " not supported yet!");
        }
        Map<String, Map<String, Column>> map = DB.query(dbRoute, sql, new ResultSetHandler<Map<String, Map<String, Column>>>() {
            public Map<String, Map<String, Column>> handle(ResultSet rs) throws Exception {
                // Both map levels ignore case, so callers can look up tables and columns by their
                // metadata alias in any case.
                Map<String, Map<String, ManagePlugin.Column>> map = new CaseInsensitiveMap();
                while (rs.next()) {
                    String tableName = rs.getString(1);
                    Map<String, ManagePlugin.Column> columns = map.get(tableName);
                    if (columns == null) {
                        columns = new CaseInsensitiveMap();
                        map.put(tableName, columns);
                    }
                    ManagePlugin.Column col = new ManagePlugin.Column(rs.getString(2), rs.getString(3));
                    col.setDefaultValue(rs.getString(4));
                    columns.put(rs.getString(2), col);
                }
                return map;
            }
        });
        return map;
    }

    /**
     * Holds one catalog row: the column name, its data type and its default as text; the report
     * methods read type and defaultValue directly.
     */
    static class Column {
        String name;
        String type;
        String defaultValue;

        String getName() {
            return name;
        }

        String getType() {
            return type;
        }

        String getDefaultValue() {
            return defaultValue;
        }

        void setDefaultValue(String defaultValue) {
            this.defaultValue = defaultValue;
        }

        Column(String name, String type) {
            this.name = name;
            this.type = type;
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        // Applies the visibility rule once the initial value of type is bound, so the correct
        // method name input shows when the form opens.
        super.afterBindData(e);
        // 切换执行方式
        changeType();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // Only a change of the type field reruns the visibility rule.
        String propertyName = e.getProperty().getName();
        if ("type".equals(propertyName)) {
            changeType();
        }
    }

    private void changeType() {
        // Shows methodname for type "0" and appmethodname for type "1", hiding the other input;
        // any other value leaves the visibility unchanged.
        String type = (String) this.getModel().getValue("type");
        switch (type) {
            case "0":
                this.getView().setVisible(Boolean.TRUE, new String[]{"methodname"});
                this.getView().setVisible(Boolean.FALSE, new String[]{"appmethodname"});
                break;
            case "1":
                this.getView().setVisible(Boolean.TRUE, new String[]{"appmethodname"});
                this.getView().setVisible(Boolean.FALSE, new String[]{"methodname"});
                break;
            default:
                break;
        }
    }
}
