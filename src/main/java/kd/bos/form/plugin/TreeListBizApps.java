/*
 * Provides static helpers for the developer portal. Before a page, script or unit test is deleted,
 * it gathers the resources that still reference it and either allows the deletion or shows those
 * references in a modal tip form. It reads exported metadata files from disk and deploys each one
 * by its suffix, then rebuilds page runtime metadata. It also builds trees of clouds, apps, menus
 * or function packets, and paged app or form lists that apply runtime visibility rules. Ownership
 * checks compare the ISV of an app or cloud with the current developer id from ISVService; apps
 * and clouds are read through the cache with run-mode blacklist filters.
 */
package kd.bos.form.plugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.devportal.AppElement;
import kd.bos.entity.devportal.AppFunctionPacketElement;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.isv.ISVService;
import kd.bos.log.api.AppLogInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.metadata.deploy.DeployMetadata;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.bos.servicehelper.devportal.BizCloudServiceHelp;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.runmode.RunModeServiceHelper;

import org.apache.commons.io.FilenameUtils;

/**
 * Holds no instance state; every method except the no-permission tip getter is static and reads
 * its context from RequestContext or the metadata services.
 */
class TreeListBizApps {
    public static final Log logger = LogFactory.getLog(TreeListBizApps.class);
    /**
     * ERROR is also the key under which the directory variant of getMetadataContent stores a read
     * failure in the caller's message object.
     */
    public static final String ERROR = "ERROR";
    public static final String NOPATH = "NOPATH";
    public static final String PAGE_WARN = "PAGE_WARN";
    public static final String CARD_WARN = "CARD_WARN";
    public static final String SCRIPT_WARN = "SCRIPT_WARN";
    public static final String DYM_WARN = "DYM_WARN";
    public static final String DYMX_WARN = "DYMX_WARN";
    public static final String SUCCESS = "SUCCESS";
    public static final String CONFLICT = "CONFLICT";
    public static final String EMPTY_COMMIT = "EMPTY COMMIT";
    /**
     * Read once, when the class loads, from the JVM system property of the same name.
     */
    public static final String USER_HOME = System.getProperty("user.home");
    public static final String UPLOADPATH = "KINGDEEUPDATEDOWNLOAD";
    public static final String DOWNLOADPATH = "KINGDEEDOWNLOAD";
    public static final String APPPLUGIN = "APPPLUGIN";
    public static final String PAGEPLUGIN = "PAGEPLUGIN";

    /**
     * Field names of bos_devportal_bizapp and bos_formmeta rows, reused as keys of the JSON
     * reference entries that checkDeleteResource builds.
     */
    private static final String NUMBER = "number";
    private static final String BIZUNIT = "bizunit";
    private static final String USETYPE = "usetype";
    private static final String BIZAPPNAME = "bizappname";
    private static final String BIZAPP = "bizapp";
    private static final String BIZUNITNAME = "bizunitname";
    private static final String BIZUNITID = "bizunitid";
    private static final String BIZAPPID = "bizappid";
    private static final String KEY_SUCCESS = "success";
    private static final String MESSAGE = "message";
    private static final String USERESOURCE = "useresource";
    /**
     * Developer id for which autoExtendedNumber adds no developer prefix; the comparison ignores
     * case.
     */
    public static final String ORITENENTISV = "kingdee";
    /**
     * Scene value under which checkDeleteResource ignores references coming from the app being
     * deleted and returns false without opening the tip form.
     */
    public static final String SCENE_DELETEAPP = "deleteapp";

    /**
     * Loads the localized "current developer has no permission for this resource" text from the
     * bos-form-business bundle under key TreeListBizApps_0, with no format arguments.
     */
    private String getNopermissiontip() {
        String nopermissiontip = ResManager.loadKDString("当前开发商没有该资源权限。", "TreeListBizApps_0", "bos-form-business",
                new Object[0]);
        return nopermissiontip;
    }

    /**
     * Resource bundle name used for every localized label and message built in this class.
     */
    private static final String BOS_FORM_BUSINESS = "bos-form-business";

    /**
     * FilenameUtils.getName keeps only the text after the last separator, so the three File
     * objects are named just dbschema, metadata and preinsdata and resolve against the process
     * working directory; each is then removed with deleteKd.
     */
    public static void deleteFiles(String deletePath) {
        File dbDir = new File(FilenameUtils.getName(deletePath + File.separator + "dbschema"));
        deleteKd(dbDir);
        File metaDir = new File(FilenameUtils.getName(deletePath + File.separator + "metadata"));
        deleteKd(metaDir);
        File insdataDir = new File(FilenameUtils.getName(deletePath + File.separator + "preinsdata"));
        deleteKd(insdataDir);
    }

    /**
     * Deletes depth-first: plain files first, subdirectories through recursion, and the directory
     * itself last, because File.delete cannot remove a directory that still has entries. The
     * boolean results of delete are ignored, so a file that cannot be removed is skipped silently;
     * a path that does not exist is neither a directory nor deletable, and the call does nothing.
     */
    public static void deleteKd(File file) {
        if (!file.isDirectory()) {
            if (file.delete()) {
            }
        } else if (file.isDirectory()) {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                File delfile = fileList[i];
                if (!delfile.isDirectory()) {
                    if (delfile.delete()) {
                    }
                } else if (delfile.isDirectory()) {
                    deleteKd(fileList[i]);
                }
            }
            if (file.delete()) {
            }
        }
    }

    /**
     * Like deleteFiles, only the last path segment survives FilenameUtils.getName before the file
     * or directory tree is handed to deleteKd.
     */
    public static void deleteFile(String deletePath) {
        File file = new File(FilenameUtils.getName(deletePath));
        deleteKd(file);
    }

    /**
     * Example: formNumber "abc" with svnLocalPath "/x" yields "/x/metadata/abc.dym", then
     * "/x/metadata/abc.zh_CN.dymx" and the three other language files. Every name from
     * getFileNames ends in .dym or .dymx, so all five pass the suffix check and keep their order.
     */
    public static List<String> getFilePaths(String formNumber, String svnLocalPath) {
        List<String> filePathList = new ArrayList<>();
        List<String> fileList = getFileNames(formNumber);
        for (String fileName : fileList) {
            if (!fileName.endsWith(".dym") && !fileName.endsWith(".dymx")) {
                continue;
            }
            filePathList.add(getMetaXmlPath(fileName, svnLocalPath));
        }
        return filePathList;
    }

    /**
     * Always returns five names in a fixed order: the base .dym file, then the .dymx language
     * files for zh_CN, en, en_US and zh_TW.
     */
    private static List<String> getFileNames(String formNumber) {
        List<String> fileList = new ArrayList<>();
        String dynFileName = String.format("%s.dym", formNumber);
        String dynLangFileName_CN = String.format("%s.zh_CN.dymx", formNumber);
        String dynLangFileName_EN = String.format("%s.en.dymx", formNumber);
        String dynLangFileName_EN_US = String.format("%s.en_US.dymx", formNumber);
        String dynLangFileName_TW = String.format("%s.zh_TW.dymx", formNumber);
        fileList.add(dynFileName);
        fileList.add(dynLangFileName_CN);
        fileList.add(dynLangFileName_EN);
        fileList.add(dynLangFileName_EN_US);
        fileList.add(dynLangFileName_TW);
        return fileList;
    }

    /**
     * Joins with a forward slash on every platform and does not trim a trailing slash, so
     * exportPath "/x/" gives "/x//metadata/name".
     */
    public static String getMetaXmlPath(String filename, String exportPath) {

        String fullPath = String.format("%s/metadata/%s", exportPath, filename);
        return fullPath;
    }

    public static String getSessionKey(String svnPath, String uuid) {
        //仅包含协议+ip+(:端口号)
        String re = "((http|https|svn|file)://)(([a-zA-Z0-9._-]+)|([0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}))(([a-zA-Z]{2,6})|(:[0-9]{1,4})?)";
        String sessionKey = "";
        Pattern pattern = Pattern.compile(re);
        Matcher matcher = pattern.matcher(svnPath);
        if (matcher.matches()) {
            sessionKey = svnPath;
        } else {
            String[] pathParts = svnPath.split(re);
            if (pathParts.length > 1) {
                sessionKey = svnPath.substring(0, svnPath.length() - pathParts[1].length());
            } else
                sessionKey = pathParts[0];
        }
        String userId = RequestContext.get().getUserId();
        return sessionKey + uuid + userId;
    }


    /**
     * Returns whatever AppMetaServiceHelper reports as the ISV of the app; the ownership checks
     * below compare this value with a developer id.
     */
    public static String getIsvByAppId(String bizAppId) {

        return AppMetaServiceHelper.getIsvByAppId(bizAppId);
    }

    public static String getIsvByCloudId(String bizCloudId) {
        return BizCloudServiceHelp.getIsvByCloudId(bizCloudId);

    }

    /**
     * A blank cloud id is rejected without a lookup; otherwise the cloud's ISV must equal the
     * current developer's ISV id.
     */
    public static boolean checkCloudResourceBelongsToCurDeveloper(String bizCloudId) {

        if (StringUtils.isBlank(bizCloudId)) {
            return false;
        }
        return getIsvByCloudId(bizCloudId).equals(getDeveloperInfo());
    }

    /**
     * Same rule as the cloud check, applied to an app: a blank id gives false, otherwise the app's
     * ISV must equal the current developer id.
     */
    public static boolean checkResourceBelongsToCurDeveloper(String bizAppId) {

        if (StringUtils.isBlank(bizAppId)) {
            return false;
        }
        return getIsvByAppId(bizAppId).equals(getDeveloperInfo());
    }

    /**
     * Compares the app's ISV with the developer passed in instead of the one in the current
     * context.
     */
    public static boolean checkResourceBelongsToCurDeveloper(String bizAppId, String developer) {

        if (StringUtils.isBlank(bizAppId)) {
            return false;
        }
        return getIsvByAppId(bizAppId).equals(developer);
    }


    /**
     * Current developer id; the ownership checks and autoExtendedNumber compare against this
     * value.
     */
    public static String getDeveloperInfo() {
        return ISVService.getISVInfo().getId();
    }

    /**
     * Any bos_devp_pagerelscript row with this script id counts as a reference, whether or not the
     * relation is enabled.
     */
    public static boolean isScriptBeReferenced(String scriptId) {

        QFilter[] qFilterArr = {new QFilter("scriptid", "=", scriptId)};
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("bos_devp_pagerelscript", "pageid", qFilterArr);
        if (dynamicObjects.length > 0) {
            return true;
        } else {
            return false;
        }
    }

    private static final String BOS_FORMMETA = "bos_formmeta";

    /**
     * Returns true only when the gathered result carries success=true. The "page" and "script"
     * cases collect referencing resources into jsonArray and set success from whether any were
     * found. An unrecognised resourceType never sets the success key, so it never returns true.
     * When deletion is refused in the delete-app scene, the method returns false without a dialog.
     * In any other scene it opens the bos_devp_delresourcetip modal listing the references, then
     * returns false.
     */
    public static boolean checkDeleteResource(String id, String bizAppId, IFormView view, String resourceType, String sceneType) {

        if (StringUtils.isBlank(id)) {
            return false;
        }
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        switch (resourceType) {
            case "page":

                // A missing form, or one without a number, is treated as deletable straight away,
                // and no reference lookup is run.
                DynamicObject thisform = BusinessDataServiceHelper.loadSingle(id, BOS_FORMMETA, NUMBER);
                if (thisform == null || StringUtils.isBlank(thisform.getString(NUMBER))) {
                    return true;
                }
                MetadataWriter writer = new MetadataWriter();
                // The reference query runs only when MetadataWriter reports existing references.
                // The filter is composed in call order: forms whose basedatafield is this id,
                // excluding the form itself and print models, or any form whose inheritpath
                // contains the id.
                if (writer.isExistFormRefs(id)) {
                    QFilter q1 = new QFilter("basedatafield", "=", id);
                    QFilter q2 = new QFilter("id", "!=", id);
                    QFilter q3 = new QFilter("modeltype", "!=", "PrintModel");
                    QFilter q4 = new QFilter("inheritpath", "like", "%" + id + "%");
                    QFilter filter = q1.and(q2).and(q3).or(q4);
                    QFilter[] refFormFilters = {filter};

                    DynamicObject[] forms = BusinessDataServiceHelper.load(BOS_FORMMETA, "id,name,number,modeltype,masterid,basedatafield", refFormFilters);

                    // Each referencing form is resolved through bos_devportal_unitrelform to its
                    // app and function packet; forms not registered in a unit are skipped. An
                    // exception on one form is logged and only that form is dropped, so the rest
                    // of the check still runs.
                    for (DynamicObject dynamicObject : forms) {
                        try {

                            DynamicObject unitRelForm = BusinessDataServiceHelper.loadSingle("bos_devportal_unitrelform", "bizapp,bizunit", new QFilter[]{new QFilter("form", "=", dynamicObject.get("id"))});
                            if (unitRelForm == null) {
                                continue;
                            }
                            JSONObject page = new JSONObject();
                            DynamicObject bizApp = unitRelForm.getDynamicObject("bizapp");
                            page.put("bizappid", bizApp.getString("id"));
                            page.put("bizappname", bizApp.getString("name"));
                            String bizunitid = unitRelForm.getString("bizunit");
                            page.put("bizunitid", bizunitid);
                            String bizunitname = AppMetaServiceHelper.getFunctionPacketById(bizunitid, bizApp.getString("id"), false).getName().getLocaleValue();
                            page.put("bizunitname", bizunitname);
                            page.put("id", dynamicObject.getString("id"));
                            page.put("name", dynamicObject.getString("name"));
                            page.put(NUMBER, dynamicObject.getString(NUMBER));
                            page.put("type", ResManager.loadKDString("页面", "TreeListBizApps_1", BOS_FORM_BUSINESS, new Object[0]));
                            String masterId = dynamicObject.getString("masterid");
                            String formId = dynamicObject.getString("id");
                            String entityId = dynamicObject.getString("basedatafield_id");
                            // Classifies the reference. If the form's id differs from its
                            // basedatafield id, it is a layout of another entity. If they match
                            // and its masterid is the deleted page, it is an extension. Otherwise
                            // it is an inheritance.
                            if (!formId.equals(entityId)) {
                                page.put("usetype", ResManager.loadKDString("布局", "TreeListBizApps_2", BOS_FORM_BUSINESS, new Object[0]));
                            } else if (StringUtils.isNotBlank(masterId) && masterId.equals(id)) {
                                page.put("usetype", ResManager.loadKDString("扩展", "TreeListBizApps_3", BOS_FORM_BUSINESS, new Object[0]));
                            } else {
                                page.put("usetype", ResManager.loadKDString("继承", "TreeListBizApps_4", BOS_FORM_BUSINESS, new Object[0]));
                            }
                            jsonArray.add(page);
                        } catch (Exception e) {
                            logger.error(e.getMessage());
                        }
                    }
                }

                // Second source of references: runtime menus. The table is keyed by form number,
                // so the page id is converted with MetadataDao.getNumberById; parameter type 12 is
                // java.sql.Types.VARCHAR. DISTINCT returns each app number once.
                String selectFields = "DISTINCT(FAPPID)";
                StringBuilder sb = new StringBuilder();
                sb.append("SELECT ").append(selectFields).append(" FROM T_META_MENURUNTIME WHERE FFORMID = ?");
                String menuSql = sb.toString();
                final SqlParameter[] params = new SqlParameter[1];
                params[0] = new SqlParameter(":FFORMID", 12, MetadataDao.getNumberById(id));
                // Collects the non-blank FAPPID values into a list; an SQLException is wrapped in
                // a KDException with the SQL error code and the driver message.
                final ResultSetHandler<Object> callBackHanlder = rs -> {
                    List<String> appIds = new ArrayList<>();
                    try {
                        while (rs.next()) {
                            final String appId = rs.getString("FAPPID");
                            if (StringUtils.isNotBlank(appId)) {
                                appIds.add(appId);
                            }
                        }

                        return appIds;
                    } catch (SQLException e) {
                        throw new KDException(e, BosErrorCode.sQL, new Object[]{String.format("Error:%s", e.getMessage())});
                    }
                };
                List<String> appIds = (List<String>) DB.query(DBRoute.basedata, menuSql, params, callBackHanlder);
                // The collected values are app numbers, so they are mapped back to bizapp rows
                // with a "number in" filter before the app metadata is loaded by id.
                if (appIds != null && appIds.size() > 0) {

                    QFilter[] appNumberFilters = {new QFilter(NUMBER, "in", appIds.toArray(new String[appIds.size()]))};
                    DynamicObject[] bizApps = BusinessDataServiceHelper.load("bos_devportal_bizapp", "id", appNumberFilters);
                    for (DynamicObject dynamicObject : bizApps) {

                        try {
                            // In the delete-app scene, menus of the app being deleted are not
                            // reported, so they do not block that app's own deletion.
                            if (SCENE_DELETEAPP.equals(sceneType) && dynamicObject.getString("id").equals(bizAppId)) {
                                continue;
                            }
                            AppMetadata appMetadata = AppMetaServiceHelper.loadAppMetadataFromCacheById(dynamicObject.getString("id"), false);
                            List<AppMenuElement> appMenus = appMetadata.getAppMenus();
                            Iterator<AppMenuElement> it = appMenus.iterator();
                            while (it.hasNext()) {
                                AppMenuElement appMenu = it.next();
                                String formId = appMenu.getFormId();
                                // Only menus whose form id equals the page id are reported; menus
                                // with a blank form id are skipped.
                                if (!StringUtils.isNotBlank(formId) || !formId.equals(id)) {
                                    continue;
                                }
                                JSONObject menu = new JSONObject();
                                menu.put(BIZAPPID, appMetadata.getAppElement().getId());
                                menu.put(BIZAPPNAME, appMetadata.getAppElement().getName().getLocaleValue());
                                menu.put(BIZUNITID, "");
                                menu.put(BIZUNITNAME, "");
                                menu.put("id", appMenu.getId());
                                menu.put("name", appMenu.getName().getLocaleValue());
                                menu.put(NUMBER, appMenu.getNumber());
                                menu.put("type", ResManager.loadKDString("应用菜单", "TreeListBizApps_5", BOS_FORM_BUSINESS, new Object[0]));
                                menu.put(USETYPE, ResManager.loadKDString("应用菜单引用", "TreeListBizApps_6", BOS_FORM_BUSINESS, new Object[0]));
                                jsonArray.add(menu);
                            }

                        } catch (Exception e) {
                            logger.error(e.getMessage());
                        }
                    }
                }


                // Third source: apps whose main form is this page, reported as app home-page
                // references with empty unit fields.
                QFilter[] mainFormFilters = {new QFilter("mainformid", "=", id)};
                DynamicObject[] bizApp = BusinessDataServiceHelper.load("bos_devportal_bizapp", "id,name,number", mainFormFilters);
                for (DynamicObject dynamicObject : bizApp) {

                    try {
                        if (SCENE_DELETEAPP.equals(sceneType) && dynamicObject.getString("id").equals(bizAppId)) {
                            continue;
                        }
                        JSONObject bizapp = new JSONObject();
                        bizapp.put(BIZAPPID, dynamicObject.getString("id"));
                        bizapp.put(BIZAPPNAME, dynamicObject.getString("name"));
                        bizapp.put(BIZUNITID, "");
                        bizapp.put(BIZUNITNAME, "");
                        bizapp.put("id", dynamicObject.getString("id"));
                        bizapp.put("name", dynamicObject.getString("name"));
                        bizapp.put(NUMBER, dynamicObject.getString(NUMBER));
                        bizapp.put("type", ResManager.loadKDString("应用", "TreeListBizApps_7", BOS_FORM_BUSINESS, new Object[0]));
                        bizapp.put(USETYPE, ResManager.loadKDString("应用首页引用", "TreeListBizApps_8", BOS_FORM_BUSINESS, new Object[0]));
                        jsonArray.add(bizapp);
                    } catch (Exception e) {
                        logger.error(e.getMessage());
                    }

                }

                // Any reference from the three sources refuses deletion; the message is formatted
                // with the page's name, which is reloaded with all fields loaded.
                if (jsonArray != null && jsonArray.size() > 0) {
                    DynamicObject form = BusinessDataServiceHelper.loadSingle(id, BOS_FORMMETA);
                    String name = form.getString("name");
                    jsonObject.put(KEY_SUCCESS, false);
                    jsonObject.put(MESSAGE, String.format(ResManager.loadKDString("\"%s\"页面已被使用，不能被删除。",
                            "TreeListBizApps_9", BOS_FORM_BUSINESS, new Object[0]), name));
                    jsonObject.put(USERESOURCE, jsonArray);
                    break;
                }
                jsonObject.put(KEY_SUCCESS, true);
                break;
            case "script":

                //判断脚本是否被使用
                JSONArray formIds = new JSONArray();
                // Gathers the ids of every page that registers this script; they filter the page
                // query below.
                DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("bos_devp_pagerelscript", "scriptid,pageid,enable", new QFilter[]{new QFilter("scriptid", "=", id)});
                for (DynamicObject dynamicObject : dynamicObjects) {
                    String formId = (String) dynamicObject.get("pageid");
                    formIds.add(formId);

                }
                //查询引用脚本的页面及其所属应用、业务单元
                QFilter[] pageFilters = {new QFilter("id", "in", formIds)};
                // Both DataSets are closed by try-with-resources. The unit-relation set is read
                // unfiltered and joined on id = form. Because the join is INNER, only referencing
                // pages that are registered in a unit appear in the result, ordered by page
                // number.
                try (DataSet pageDataSet = QueryServiceHelper.queryDataSet("DEV.FRAME.MainPage", BOS_FORMMETA, "id,name,number", pageFilters, "number asc");
                     DataSet unitRelDataSet = QueryServiceHelper.queryDataSet("DEV.DEVPORTAL.BizPage", "bos_devportal_unitrelform", "bizunit,bizapp,form", null, null);
                ) {
                    try (DataSet pages = pageDataSet.join(unitRelDataSet, JoinType.INNER).on("id", "form")
                            .select(new String[]{"id", "name", "number"}, new String[]{"bizunit", "bizapp", "form"})
                            .finish()) {
                        // Each joined row is resolved to its app and function packet through the
                        // metadata cache. A row that fails is logged and skipped.
                        for (Row row : pages) {
                            try {
                                JSONObject page = new JSONObject();
                                AppElement appElement = AppMetaServiceHelper.loadAppMetadataFromCacheById(row.getString("bizapp"), false).getAppElement();
                                AppFunctionPacketElement functionPacket = AppMetaServiceHelper.getFunctionPacketById(row.getString("bizunit"), row.getString("bizapp"), false);
                                page.put(BIZAPPID, appElement.getId());
                                page.put(BIZAPPNAME, appElement.getName().getLocaleValue());
                                page.put(BIZUNITID, functionPacket.getId());
                                page.put(BIZUNITNAME, functionPacket.getName().getLocaleValue());
                                page.put("id", row.getString("id"));
                                page.put("name", row.getString("name"));
                                page.put(NUMBER, row.getString("number"));
                                page.put("type", ResManager.loadKDString("页面", "TreeListBizApps_1", BOS_FORM_BUSINESS, new Object[0]));
                                page.put(USETYPE, ResManager.loadKDString("页面注册脚本插件", "TreeListBizApps_10", BOS_FORM_BUSINESS, new Object[0]));
                                jsonArray.add(page);
                            } catch (Exception e) {
                                logger.error(e.getMessage());
                            }
                        }
                    }

                }

                if (jsonArray != null && jsonArray.size() > 0) {
                    jsonObject.put(KEY_SUCCESS, false);
                    jsonObject.put(MESSAGE, ResManager.loadKDString("该脚本已被使用，不能被删除。", "TreeListBizApps_11", BOS_FORM_BUSINESS, new Object[0]));
                    jsonObject.put(USERESOURCE, jsonArray);
                    break;
                }
                jsonObject.put(KEY_SUCCESS, true);
                break;
            case "unittest":
                if (jsonArray != null && jsonArray.size() > 0) {
                    jsonObject.put(KEY_SUCCESS, false);
                    jsonObject.put(MESSAGE, ResManager.loadKDString("该单元测试已被使用，不能被删除。", "TreeListBizApps_12", BOS_FORM_BUSINESS, new Object[0]));
                    jsonObject.put(USERESOURCE, jsonArray);
                    break;
                }
                jsonObject.put(KEY_SUCCESS, true);
                break;
            default:
                break;
        }
        // jsonObject is never null at this point; only an explicit success=true allows the
        // deletion.
        if (jsonObject != null && jsonObject.getBooleanValue(KEY_SUCCESS)) {
            return true;
        }
        if (SCENE_DELETEAPP.equals(sceneType)) {
            return false;
        }

        // The tip form receives the scene, the message and the reference list serialized as JSON
        // text.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_devp_delresourcetip");
        parameter.setCaption(ResManager.loadKDString("删除资源提示", "TreeListBizApps_13", BOS_FORM_BUSINESS, new Object[0]));
        parameter.setCustomParam("scenetype", sceneType);
        parameter.setCustomParam(MESSAGE, jsonObject.get(MESSAGE));
        parameter.setCustomParam(USERESOURCE, jsonObject.get(USERESOURCE).toString());
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(parameter);
        return false;
    }

    //获取元数据文件内容，并部署
    public static void getMetadataContent(File filePath, JSONObject msg) {
        File[] files = filePath.listFiles();
        for (File file : files) {
            String fileName = file.getName();
            //部署元数据
            if (fileName.endsWith("dym") || fileName.endsWith("dymx")) {
                try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                    String line = null;
                    StringBuilder sb = new StringBuilder();
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                        sb.append(System.getProperty("line.separator"));
                    }
                    String content = sb.toString();
                    MetadataDao.deployMetadata(content);
                    rebuildRuntimeMetaById(content);
                } catch (IOException e) {
                    msg.put(ERROR, e);
                    return;
                }
            }
        }
    }

    /**
     * Reads the whole file, rejoining lines with the platform separator and a trailing one, then
     * picks the deployer by suffix. Only .dym also rebuilds runtime metadata; .dymx, .ks, .card
     * and .app/.appx each deploy through their own service. Any other suffix is read and ignored.
     * An IOException is rethrown as KDBizException carrying only its message.
     */
    public static void getMetadataContent(File file) {
        String fileName = file.getName();
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line = null;
            StringBuilder sb = new StringBuilder();
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append(System.getProperty("line.separator"));
            }
            String content = sb.toString();
            //判断文件类型
            if (fileName.endsWith(".dym")) {
                MetadataDao.deployMetadata(content);
                rebuildRuntimeMetaById(content);

            } else if (fileName.endsWith(".dymx")) {
                MetadataDao.deployMetadata(content);

            } else if (fileName.endsWith(".ks")) {
                MetadataDao.deployScript(content);

            } else if (fileName.endsWith(".card")) {
                MetadataDao.deployCard(content);

            } else if (fileName.endsWith(".app") || fileName.endsWith(".appx")) {
                AppMetaServiceHelper.deployAppMetadata(content);
            }
        } catch (IOException e) {
            throw new KDBizException(e.getMessage());
        }
    }

    /**
     * 部署完成后，重新构建下页面的运行态元数据
     *
     * @param content
     */
    public static void rebuildRuntimeMetaById(String content) {
        // The content is deserialized with the DeployMetadata binder, and collection primary keys
        // are ignored. Only non-multilanguage content leads to a rebuild of runtime metadata for
        // its master id; language packs are deployed only.
        DcxmlSerializer serializer = new DcxmlSerializer(DeployMetadata.getDCBinder());
        serializer.setColloctionIgnorePKValue(true); //忽略pk值
        DeployMetadata deployNew = (DeployMetadata) serializer.deserializeFromString(content, null);
        if (!deployNew.isMultilanguage()) {
            String formId = deployNew.getMasterId();
            MetadataDao.rebuildRuntimeMetaById(formId);
        }
    }

    /**
     * permissionItemId 权限id  permissionTarget formId
     * 判断是否有权限点权限
     *
     * @param pageNumber
     * @param permissionItemId
     */
    public static boolean checkPagePermission(String pageNumber, String permissionItemId) {

        // The permission check runs against bos_org with organisation 0 and no app id. The result
        // is granted only when the service returns exactly 1; any other code counts as no
        // permission.
        long userId = Long.parseLong(RequestContext.get().getUserId());
        int flag = PermissionServiceHelper.checkPermission(userId, "bos_org", 0L, null, pageNumber, permissionItemId);
        boolean isHasPermission = flag == 1;
        return isHasPermission;

    }

    /**
     * 记录日志
     *
     * @param id
     * @param opName         操作名称
     * @param opDescription 操作说明
     */
    public static void addLog(String id, String opName, String opDescription) {
        // The whole record build runs inside try, so a failure anywhere is only logged as a
        // warning and never reaches the caller.
        try {
            new LogServiceHelper();
            AppLogInfo info = new AppLogInfo();
            info.setUserID(Long.valueOf(RequestContext.get().getUserId()));
            /** 设置业务应用 */
            DynamicObject bizApp = BusinessDataServiceHelper.loadSingleFromCache("bos_devportal_bizapp", new QFilter[]{
                    new QFilter("number", "=", "devportal")});
            // The app id comes from the cached bizapp numbered "devportal"; if no such app exists,
            // the log entry has no app id.
            if (bizApp != null)
                info.setBizAppID(bizApp.getString("id"));
            /** 设置业务对象FormID */
            info.setBizObjID(id);
            /** 设置组织ID */
            info.setOrgID(RequestContext.get().getOrgId());
            /** 设置操作时间 */
            info.setOpTime(TimeServiceHelper.now());
            info.setClientType(RequestContext.get().getClient());
            info.setClientIP(RequestContext.get().getLoginIP());
            /** 设置操作名称 */
            info.setOpName(opName);
            /** 设置操作描述 */
            info.setOpDescription(opDescription);
            // 执行
            LogServiceHelper.addLog(info);
        } catch (Exception e) {
            logger.warn(e.getMessage());
        }
    }

    private static final String BOS_DEVPORTAL_BIZAPP = "bos_devportal_bizapp";

    /**
     * Adds the run-mode cloud blacklist on id and reads clouds from the cache ordered by sequence.
     * getSubsysTree and the sort in getApps use the resulting map.
     */
    private static Map<Object, DynamicObject> getClouds(QFilter[] filters) {
        String fields = "id,name,number,sequence";
        filters = RunModeServiceHelper.getCloudIdBlacklistFilters(filters, "id");
        Map<Object, DynamicObject> cloudsMap = BusinessDataServiceHelper.loadFromCache("bos_devportal_bizcloud", fields, filters, ORDERBY);

        return cloudsMap;
    }

    /**
     * Default ordering for clouds and apps: ascending sequence.
     */
    private static final String ORDERBY = "sequence asc";

    /**
     * Defaults onlyVisible to true, so the runtime visibility rules in the four-argument form
     * apply whenever isRuntime is set.
     */
    public static List<DynamicObject> getApps(QFilter[] filters, String orderBy, boolean isRuntime) {
        return getApps(filters, orderBy, isRuntime, true);
    }

    public static List<DynamicObject> getApps(QFilter[] filters, boolean isRuntime) {
        return getApps(filters, ORDERBY, isRuntime);
    }

    /**
     * Applies the app and cloud blacklists, loads apps from the cache in orderBy order, and, when
     * both isRuntime and onlyVisible are set, filters them by the runtime rules. The result is
     * then reordered by the sequence of each app's cloud.
     */
    public static List<DynamicObject> getApps(QFilter[] filters, String orderBy, boolean isRuntime, boolean onlyVisible) {
        filters = RunModeServiceHelper.getAppAndCloudBlacklistFilters(filters, "id", "bizcloud");
        Map<Object, DynamicObject> appsMap = BusinessDataServiceHelper.loadFromCache(BOS_DEVPORTAL_BIZAPP,
                "id,name,number,type,industry,bizcloud,sequence,visible", filters, orderBy);

        Set<String> extendedAppIds = new HashSet<>();
        if (isRuntime && onlyVisible) {
            // Finds extension apps, whose masterid is neither null nor a single space, and records
            // the ids of the apps they extend.
            QFilter mstNotNUll = new QFilter("masterid", "is not null", true);
            QFilter mstEmpty = new QFilter("masterid", "!=", " ");
            QFilter[] mstfilters = {mstNotNUll, mstEmpty};

            Map<Object, DynamicObject> appExtends = BusinessDataServiceHelper.loadFromCache("bos_devportal_bizapp", "masterid,visible", mstfilters);
            if (appExtends.size() > 0) {
                for (DynamicObject obj : appExtends.values()) {
                    extendedAppIds.add(obj.getString("masterid"));
                }
            }
        }

        List<DynamicObject> apps = new ArrayList<>();
        if (appsMap != null) {
            for (DynamicObject obj : appsMap.values()) {
                String appId = obj.getString("id");
                String appNum = obj.getString(NUMBER);
                // Runtime filtering: the app numbered "portal" is always dropped. An app that has
                // been extended is kept only if its cached AppInfo is real runtime, and it then
                // shows the runtime name. Every other app is kept only when its visible flag is
                // set.
                if (isRuntime && onlyVisible) {
                    if ("portal".equals(appNum)) {
                        // 个人工作台不能运行
                        continue;
                    }

                    if (extendedAppIds.contains(appId)) {
                        //扩展过的应用不显示自己本身
                        AppInfo appInfo = AppMetadataCache.getAppInfo(appNum);
                        if (!appInfo.isRealRuntime()) {
                            continue;
                        }
                        obj.set("name", appInfo.getName());
                    } else {
                        boolean visible = obj.getBoolean("visible");
                        if (!visible) {
                            continue;
                        }
                    }
                }
                apps.add(obj);
            }
        }

        //排序：按产品排序
        Map<Object, DynamicObject> cloudsMap = getClouds(null);
        try {
            // Collections.sort is stable, so apps of the same cloud, which compare as 0, keep
            // their cache order. Apps of different clouds sort by the difference of cloud
            // sequences; for example, 3 against 5 gives -2, so the first app goes ahead. A missing
            // cloud or sequence compares as 0. Any exception during sorting is logged, and the
            // list is returned as it stands.
            Collections.sort(apps, new Comparator<DynamicObject>() {
                @Override
                public int compare(DynamicObject o1, DynamicObject o2) {
                    if (o1.getString("bizcloud_id").equals(o2.getString("bizcloud_id"))) {
                        return 0;
                    } else {
                        DynamicObject cloud1 = cloudsMap.get(o1.getString("bizcloud_id"));
                        DynamicObject cloud2 = cloudsMap.get(o2.getString("bizcloud_id"));
                        if (cloud1 != null && cloud2 != null &&
                                StringUtils.isNotBlank(cloud1.getInt("sequence")) &&
                                StringUtils.isNotBlank(cloud2.getInt("sequence"))) {
                            return cloud1.getInt("sequence") - cloud2.getInt("sequence");
                        } else {
                            return 0;
                        }
                    }
                }
            });
        } catch (Exception exception) {
            logger.error(exception.getMessage());
        }

        return apps;
    }

    private static final String INDUSTRY = "industry";
    private static final String ROOTNODE = "rootNode";
    private static final String CLOUD = "cloud";

    /**
     * Builds a runtime tree whose leaves are clouds. onlyVisible and onlyDeployed default to true
     * but are not read in the cloud branch.
     */
    public static TreeNode getCloudSubsysTree(String[] bizCloudIds, String industryId) {
        TreeNode root = getSubsysTree(bizCloudIds, null, industryId, CLOUD, true);
        return root;
    }

    /**
     * Starts from a root node with id rootNode. With leafType "cloud", the root gets one child per
     * cloud, optionally limited by cloud ids and industry. Any other leafType builds cloud and app
     * nodes from getApps, and "menu" or "func" adds a level of menus or function packets under
     * each app. Any other value stops at apps.
     */
    public static TreeNode getSubsysTree(String[] bizCloudIds, String[] bizAppIds, String industryId, String leafType, boolean isRuntime,
                                         boolean onlyVisible, boolean onlyDeployed) {
        TreeNode root = new TreeNode("", ROOTNODE, ResManager.loadKDString("业务云", "TreeListBizApps_14", BOS_FORM_BUSINESS, new Object[0]), "root");
        root.setIsOpened(true);
        List<QFilter> filterList = new ArrayList<>();
        if (CLOUD.equals(leafType)) {
            if (bizCloudIds != null) {
                QFilter filter = new QFilter("id", "in", bizCloudIds);
                filterList.add(filter);
            }
            // The industry condition is built as industryId or 0, and cloud rows carry the same
            // industry field.
            if (StringUtils.isNotBlank(industryId)) {
                QFilter filter = new QFilter(INDUSTRY, "=", industryId);
                filter.or(new QFilter(INDUSTRY, "=", 0));
                filterList.add(filter);
            }

            QFilter[] filters = filterList.toArray(new QFilter[filterList.size()]);
            Map<Object, DynamicObject> cloudsMap = getClouds(filters);

            for (DynamicObject obj : cloudsMap.values()) {
                TreeNode node = new TreeNode(ROOTNODE, obj.getString("id"), obj.getString("name"), CLOUD);
                root.addChild(node);
            }
        } else {
            // App ids take precedence: when bizAppIds is given, bizCloudIds is not used as a
            // filter.
            if (bizAppIds != null) {
                QFilter filter = new QFilter("id", "in", bizAppIds);
                filterList.add(filter);
            } else if (bizCloudIds != null) {
                QFilter filter = new QFilter("bizcloud", "in", bizCloudIds);
                filterList.add(filter);
            }
            if (StringUtils.isNotBlank(industryId)) {
                QFilter filter = new QFilter(INDUSTRY, "=", industryId);
                filter.or(new QFilter(INDUSTRY, "=", 0));
                filterList.add(filter);
            }
            // In runtime, apps of type "2" are excluded. onlyDeployed further requires
            // deploystatus "2"; getAppListInfo applies both conditions together.
            if (isRuntime) {
                QFilter filter = new QFilter("type", "!=", "2");
                filterList.add(filter);
            }
            if (isRuntime && onlyDeployed) {
                QFilter filter = new QFilter("deploystatus", "=", "2");
                filterList.add(filter);
            }
            QFilter[] filters = filterList.toArray(new QFilter[filterList.size()]);
            List<DynamicObject> apps = getApps(filters, ORDERBY, isRuntime, onlyVisible);

            // Nodes are indexed by id so that each app attaches to the cloud node created the
            // first time that cloud is seen. Clouds therefore appear under the root in the order
            // of their first app, which follows the cloud-sequence sort. Apps without a cloud are
            // left out of the tree.
            Map<String, TreeNode> allNodeMap = new HashMap<>();
            for (DynamicObject obj : apps) {
                DynamicObject cldObj = obj.getDynamicObject("bizcloud");
                if (cldObj != null) {
                    String cldName = cldObj.getLocaleString("name").toString();
                    String cldId = cldObj.getString("id");
                    String appName = obj.getLocaleString("name").toString();
                    String appId = obj.getString("id");
                    String appNum = obj.getString(NUMBER);

                    if (cldId != null && allNodeMap.get(cldId) == null) {
                        TreeNode cldNode = new TreeNode(ROOTNODE, cldId, cldName, CLOUD);
                        allNodeMap.put(cldId, cldNode);
                        root.addChild(cldNode);
                    }
                    TreeNode appNode = new TreeNode(cldId, appId, appName, "app");
                    allNodeMap.put(appId, appNode);
                    allNodeMap.get(cldId).addChild(appNode);

                    // Menus hang flat under their app node, whatever their own menu hierarchy. In
                    // runtime they come from AppMetadataCache by app number; at design time they
                    // come from the app metadata loaded by id.
                    if ("menu".equals(leafType)) {
                        //叶子为菜单
                        if (isRuntime) {
                            //运行态从缓存取菜单
                            List<AppMenuInfo> appMenus = AppMetadataCache.getAppMenusInfoByAppId(appNum);
                            if (appMenus != null) {
                                for (AppMenuInfo appMenu : appMenus) {
                                    String menuId = appMenu.getId();
                                    String menuName = appMenu.getName().toString();
                                    TreeNode menuNode = new TreeNode(appId, menuId, menuName, "menu");
                                    allNodeMap.put(menuId, menuNode);
                                    allNodeMap.get(appId).addChild(menuNode);
                                }
                            }
                        } else {
                            AppMetadata appMeta = AppMetaServiceHelper.loadAppMetadataFromCacheById(appId, isRuntime);
                            if (appMeta != null) {
                                for (AppMenuElement appMenu : appMeta.getAppMenus()) {
                                    String menuId = appMenu.getId();
                                    String menuName = appMenu.getName().toString();
                                    TreeNode menuNode = new TreeNode(appId, menuId, menuName, "menu");
                                    allNodeMap.put(menuId, menuNode);
                                    allNodeMap.get(appId).addChild(menuNode);
                                }
                            }
                        }
                    } else if ("func".equals(leafType)) {
                        //叶子为业务单元
                        AppMetadata appMeta = AppMetaServiceHelper.loadAppMetadataFromCacheById(appId, isRuntime);
                        if (appMeta != null) {
                            for (AppFunctionPacketElement appFunc : appMeta.getAppFunctionPackets()) {
                                String funcId = appFunc.getId();
                                String funcName = appFunc.getName().toString();
                                TreeNode funcNode = new TreeNode(appId, funcId, funcName, "func");
                                allNodeMap.put(funcId, funcNode);
                                allNodeMap.get(appId).addChild(funcNode);
                            }
                        }
                    }
                }
            }
        }
        return root;
    }

    /**
     * Defaults onlyVisible and onlyDeployed to true.
     */
    public static TreeNode getSubsysTree(String[] bizCloudIds, String[] bizAppIds, String industryId, String leafType, boolean isRuntime) {
        return getSubsysTree(bizCloudIds, bizAppIds, industryId, leafType, isRuntime, true, true);
    }

    /**
     * Adds the industry filter and, in runtime, type not "2" with deploystatus "2" ahead of the
     * caller's filters. It loads all matching apps and pages them in memory. Rows run from
     * pageIndex*limit up to (pageIndex+1)*limit, exclusive; for example, page 2 with limit 10
     * yields indexes 20 to 29. datacount is the size after the visibility rules. When no app
     * matches, the map has neither datacount nor data.
     */
    public static Map<String, Object> getAppListInfo(QFilter[] filters, String industryId, boolean isRuntime, boolean onlyVisible, String orderBy, int pageIndex, int limit) {
        Map<String, Object> rt = new HashMap<>();
        List<QFilter> filterList = new ArrayList<>();
        if (StringUtils.isNotBlank(industryId)) {
            QFilter filter = new QFilter(INDUSTRY, "=", industryId);
            filter.or(new QFilter(INDUSTRY, "=", 0));
            filterList.add(filter);
        }
        if (isRuntime) {
            QFilter filter = new QFilter("type", "!=", "2");
            filter.and(new QFilter("deploystatus", "=", "2"));
            filterList.add(filter);
        }
        if (filters != null) {
            for (QFilter f : filters) {
                filterList.add(f);
            }
        }
        // If no condition was added, filters stays as passed in, including null.
        if (filterList.size() > 0) {
            filters = filterList.toArray(new QFilter[filterList.size()]);
        }
        List<DynamicObject> apps = getApps(filters, orderBy, isRuntime, onlyVisible);
        if (apps != null && apps.size() > 0) {
            rt.put("datacount", apps.size());
            DynamicObjectCollection col = new DynamicObjectCollection();
            for (int i = pageIndex * limit; i < (pageIndex + 1) * limit && i < apps.size(); i++) {
                col.add(apps.get(i));
            }
            rt.put("data", col);
        }
        return rt;
    }

    /**
     * Design-style listing: onlyVisible is false, so hidden and extended apps are not dropped even
     * when isRuntime is set.
     */
    public static Map<String, Object> getAppListInfo(QFilter[] filters, String industryId, boolean isRuntime, String orderBy, int pageIndex, int limit) {
        return getAppListInfo(filters, industryId, isRuntime, false, orderBy, pageIndex, limit);
    }

    /**
     * Runtime listing that keeps the visibility rules of getApps.
     */
    public static Map<String, Object> getRuntimeAppListInfo(QFilter[] filters, String industryId, String orderBy, int pageIndex, int limit) {
        return getAppListInfo(filters, industryId, true, true, orderBy, pageIndex, limit);
    }

    private static final String BIZCLOUD = "bizcloud";

    /**
     * Counts rows over the id column of a DataSet named after the entity; the DataSet is closed
     * when the try block ends.
     */
    public static int getCountByFilter(QFilter[] filters, String entityName) {
        try (
                DataSet ds = QueryServiceHelper.queryDataSet(entityName + "_getCount", entityName, "id", filters, null);
        ) {
            return ds.count("id", true);
        }
    }

    /**
     * Unlike getAppListInfo, pages in the database: the count comes from a separate query, and
     * load fetches only the requested page. In runtime, print models are left untouched. Other
     * forms that have an extension keep their place but take the caption from the runtime
     * FormConfig. No rows are dropped, so datacount and the page contents come from the same
     * filters.
     */
    public static Map<String, Object> getFormListInfo(QFilter[] filters, String industryId, boolean isRuntime, String orderBy, int pageIndex, int limit) {
        Map<String, Object> rt = new HashMap<>();
        List<QFilter> filterList = new ArrayList<>();
        if (StringUtils.isNotBlank(industryId)) {
            QFilter filter = new QFilter(INDUSTRY, "=", industryId);
            filter.or(new QFilter(INDUSTRY, "=", 0));
            filterList.add(filter);
        }
        if (isRuntime) {
            QFilter filter = new QFilter("type", "!=", "2");
            filterList.add(filter);
        }
        if (filters != null) {
            for (QFilter f : filters) {
                filterList.add(f);
            }
        }
        if (filterList.size() > 0) {
            filters = filterList.toArray(new QFilter[filterList.size()]);
        }

        int count = getCountByFilter(filters, "bos_formmeta");
        rt.put("datacount", count);
        DynamicObjectCollection col = new DynamicObjectCollection();

        DynamicObject[] formArray = BusinessDataServiceHelper.load("bos_formmeta", "id,name,number,type,modeltype,bizappid", filters, orderBy, pageIndex, limit);
        Set<String> extendedFormPks = new HashSet<>();
        if (isRuntime) {
            QFilter mstNotNUll = new QFilter("masterid", "is not null", true);
            QFilter mstEmpty = new QFilter("masterid", "!=", " ");
            QFilter[] mstfilters = {mstNotNUll, mstEmpty};

            Map<Object, DynamicObject> appExtends = BusinessDataServiceHelper.loadFromCache("bos_formmeta", "masterid,visible", mstfilters);
            if (appExtends.size() > 0) {
                for (DynamicObject obj : appExtends.values()) {
                    extendedFormPks.add(obj.getString("masterid"));
                }
            }
        }

        if (formArray != null) {
            for (DynamicObject obj : formArray) {
                String id = obj.getString("id");
                String formNum = obj.getString(NUMBER);
                String modelType = obj.getString("modeltype");
                if (isRuntime && !"PrintModel".equals(modelType)) {
                    if (extendedFormPks.contains(id)) {
                        //扩展过的页面不显示自己
                        FormConfig cfg = FormMetadataCache.getFormConfig(formNum);
                        if (cfg != null) {
                            obj.set("name", cfg.getCaption());
                        }
                    }
                }
                col.add(obj);
            }
        }
        rt.put("data", col);
        return rt;
    }

    /**
     * start is passed through as the page index, not as a row offset.
     */
    public static Map<String, Object> getRuntimeFormListInfo(QFilter[] filters, String industryId, String orderBy, int start, int limit) {
        return getFormListInfo(filters, industryId, true, orderBy, start, limit);
    }

    /**
     * Lower-cases the number and, unless the developer id is blank or equals ORITENENTISV,
     * prefixes it with that id and "_" when the prefix is not already there. "_ext" is always
     * appended. Example: developer "abc" with "Demo_Form" gives "abc_demo_form_ext", and "abc_x"
     * gives "abc_x_ext".
     */
    public static String autoExtendedNumber(String number) {
        String isv = getDeveloperInfo();
        number = number.toLowerCase(Locale.ENGLISH);
        if (!ORITENENTISV.equalsIgnoreCase(isv)
                && StringUtils.isNotBlank(isv)
                && !number.startsWith(isv.toLowerCase(Locale.ENGLISH) + "_")) {
            number = isv.toLowerCase(Locale.ENGLISH) + "_" + number;
        }
        number += "_ext";
        return number;
    }

    /**
     * Numbers of up to 25 characters get 1, 2, 3 and so on appended until the number is free; for
     * example, if "app" and "app1" exist, the result is "app2". Longer numbers are cut to 25 minus
     * the tag length, and the tag is appended. On each clash the cut shortens by the counter's
     * digit count. With tag "_x", the first try keeps 23 characters, counter 1 keeps 22 and adds
     * "_x1", and counter 10 keeps 21 and adds "_x10", so the result stays at 25 characters.
     */
    public static String autoAppNumber(String bizCloudId, String appNumber, String tag) {

        if (appNumber.length() <= 25) {
            boolean exists = checkAppNumber(bizCloudId, appNumber);
            if (exists) {
                int i = 1;
                String number = appNumber + i;
                while (checkAppNumber(bizCloudId, number)) {
                    i++;
                    number = appNumber + i;
                }
                appNumber = number;
            }
        } else {
            int tag_len = tag.length();
            appNumber = appNumber.substring(0, 25 - tag_len) + tag;
            int i = 0;
            int i_len;
            while (checkAppNumber(bizCloudId, appNumber)) {
                i++;
                i_len = String.valueOf(i).length(); //1,2,3...,10,11,12...,100
                appNumber = appNumber.substring(0, 25 - tag_len - i_len) + tag + i;
            }
        }
        return appNumber;
    }

    /**
     * Uniqueness is checked per cloud: the same number in another cloud does not count as taken.
     */
    private static boolean checkAppNumber(String bizCloudId, String appNumber) {
        QFilter q1 = new QFilter(BIZCLOUD, "=", bizCloudId);
        QFilter q2 = new QFilter(NUMBER, "=", appNumber);
        QFilter[] filters = {q1, q2};
        boolean exists = QueryServiceHelper.exists(BOS_DEVPORTAL_BIZAPP, filters);
        return exists;
    }
}
