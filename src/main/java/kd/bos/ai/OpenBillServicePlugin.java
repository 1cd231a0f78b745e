/*
 * Handles an AI voice command that asks to open a form or application by name, and replies with a
 * spoken title or a text message. wrapAICommand reads the name and optional form id.
 * getTargetFormInfos loads matching form metadata and their apps, looks up a menu entry for each
 * form, and trims the list when some names match exactly. With no match it replies with text, and
 * with several matches it replies with a choice list grouped by app. With exactly one match it
 * builds an OPEN_MENU command, sends it to one session or to all of the user's sessions, and
 * replies with a title that a configured voice-text plugin may fill in.
 */
package kd.bos.ai;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.ai.model.AICommandType;
import kd.bos.ai.model.CommandModel;
import kd.bos.ai.model.ResponseModel;
import kd.bos.ai.model.UiNameModel;
import kd.bos.ai.util.AICommandUtil;
import kd.bos.bill.AbstractBillWebApiPlugin;
import kd.bos.bill.events.AICommandEvent;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.api.AICommand;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.session.SessionQuery;

/**
 * Bill web API plugin whose only entry point is doAICommand; every other method serves the command
 * flow it starts.
 */
public class OpenBillServicePlugin extends AbstractBillWebApiPlugin {
    private static Log logger = LogFactory.getLog(OpenBillServicePlugin.class);
    /**
     * Whitespace regex used to strip every run of spaces from the bill name before it is put into
     * a message, so "Sales  Order" is shown as "SalesOrder".
     */
    private static final String SEPARATOR = "\\s+";

    private static final String PARAM_BILL_NAME = "billName";
    private static final String PARAM_FORM_ID = "formId";

    private static final String BOS_FORM_BUSINESS = "bos-form-business";
    private static final String FORM_ID = "formid";
    private static final String APPDESC = "appDesc";
    private static final String APPNAME = "appName";
    private static final String OPENBILLSERVICEPLUGIN_6 = "OpenBillServicePlugin_6";

    /**
     * App metadata loaded once per plugin instance by getAllAppMetadatas and reused for every menu
     * lookup made by that instance.
     */
    private List<AppMetadata> cacheList = null;

    /**
     * Times the whole command, including queries and message sending, and logs the elapsed
     * milliseconds.
     */
    @Override
    public void doAICommand(AICommandEvent e) {
        long start = System.currentTimeMillis();
        wrapAICommand(e);
        long end = System.currentTimeMillis();
        logger.info("doAICommand take times: " + (end - start));
    }

    /**
     * Loads the list on the first call only, so later calls on the same instance return that same
     * list even if apps change meanwhile.
     */
    public List<AppMetadata> getAllAppMetadatas(){
        if(cacheList == null) {
            cacheList = BizAppServiceHelp.getAllAppMetadatas();
        }

        return cacheList;
    }

    /**
     * Always sets a result on the event unless an exception is thrown outside the inner try. Both
     * result paths mark the ApiResult as successful and report failures only through the text in
     * its data.
     */
    private void wrapAICommand(AICommandEvent e){
        try(EntityTraceSpan span = EntityTracer.create(OpenBillServicePlugin.class.getSimpleName(), "wrapAICommand")) {
            AICommand cmd = e.getCommand();
            Map<String, Object> commandParams = cmd.getParameter();
            span.addLocaleTag("parameter", commandParams);
            // A missing billName stays null, while a missing formId becomes "" so that
            // getTargetFormInfos falls back to a name search.
            String billName = commandParams.get(PARAM_BILL_NAME) == null ? null : commandParams.get(PARAM_BILL_NAME).toString();
            String formId = commandParams.get(PARAM_FORM_ID) == null ? "" : commandParams.get(PARAM_FORM_ID).toString();
            // Without a name there is nothing to search, so the method answers with a text
            // response and returns before any session or metadata lookup.
            if (billName == null || billName.isEmpty()) {
                ApiResult ret = new ApiResult();
                ret.setSuccess(true);
                Object data = ResponseModel.createTextResponse(ResManager.loadKDString("打开报表失败。参数中报表名称为空", "OpenBillServicePlugin_0", BOS_FORM_BUSINESS,
						new Object[0]));
                ret.setData(data);
                e.setResult(ret);
                span.addLocaleTag("ApiResult", ret);
                return;
            }
            long aitokenStart = System.currentTimeMillis();
            RequestContext requestContext = RequestContext.get();
            String aitoken = requestContext.getGlobalSessionId();
            // A kdSessionId from the caller is used only if it is one of the current user's
            // sessions; otherwise the token cached under the user's open id is used, and that
            // token may be blank.
            if(commandParams.get("kdSessionId")!=null && isUserSession(requestContext, commandParams.get("kdSessionId").toString())){
                aitoken =commandParams.get("kdSessionId").toString();
            }else{
                aitoken =getAiTokenFromCache(requestContext.getUserOpenId());
            }
            long aitokenEnd = System.currentTimeMillis();
            span.addLocaleTag("getAiTokenFromCache take times: ", (aitokenEnd - aitokenStart));
            Object data = null;
            try {
                long start = System.currentTimeMillis();
                // Any exception from here on, including failures of the voice-text plugin, is
                // caught below and turned into a generic error text.
                List<Map<String, Object>> queryResult = getTargetFormInfos(billName, formId);
                long end = System.currentTimeMillis();
                span.addLocaleTag("getMostLikelyTarget take times:", (end - start));
                span.addLocaleTag(ResManager.loadKDString("表单信息如下","OpenBillServicePlugin_14",BOS_FORM_BUSINESS,new Object[0]), SerializationUtils.toJsonString(queryResult));
                if (queryResult.isEmpty()) {
                    data = ResponseModel.createTextResponse(getNotFoundMsg(billName));
                }else if(queryResult.size()>1){
                    UiNameModel uiNameModel=formatResultMsg(queryResult);
                    String playMsg = String.format(ResManager.loadKDString("您要找哪个“%s”","OpenBillServicePlugin_16",BOS_FORM_BUSINESS,new Object[0]), billName);

                    uiNameModel.setTitle(playMsg);
                    data=ResponseModel.createUiNameResponse(uiNameModel);
                }else {
                    Map<String,Object> oOpenTarget = queryResult.get(0);
                    String menuItemId = (String) oOpenTarget.get("menuId");
                    String bizappid = (String) oOpenTarget.get("bizappId");
                    String appMainPageId = (String) oOpenTarget.get("formid");
                    // An app-name match has a bizappId but no menuId or formid, so it still gets
                    // past this check and opens the app itself.
                    if (menuItemId == null && appMainPageId == null && bizappid==null) {
                        data = ResponseModel.createTextResponse(getNotFoundMsg(billName));
                    } else {
                        CommandModel command = new CommandModel();
                        command.setType(AICommandType.OPEN_MENU.getCommand());
                        // Forwards every caller parameter except billName; the keys set below then
                        // overwrite any caller values of the same name, for example formId becomes
                        // the matched form's number.
                        Map<String, Object> para = fetchParams(commandParams);
                        if (para == null) {
                            para = new HashMap<>();
                        }
                        para.put("menuId", menuItemId);
                        para.put("bizappId", bizappid);
                        para.put("isAIVoiceRequest",Boolean.TRUE);
                        para.put("formId",oOpenTarget.get("formid"));
                        command.setPara(para);
                        // With no usable token the command goes to every session of the user, so
                        // each open client can act on it; otherwise only the token's session gets
                        // it.
                        if(StringUtils.isBlank(aitoken)){
                            span.addTag("aitoken==null || aitoken.isEmpty() =","true");
                            long getUserSessionsStart = System.currentTimeMillis();
                            List<String> sessionIds = SessionQuery.getUserSessions(requestContext.getAccountId(), requestContext.getUserId());
                            long getUserSessionsEnd = System.currentTimeMillis();
                            span.addLocaleTag("getUserSessions take times", getUserSessionsEnd - getUserSessionsStart);
                            span.addLocaleTag("sessionids len", sessionIds.size());
                            for (String id : sessionIds) {
                                AICommandUtil.sendOpenMenuCommand(id, command);
                            }
                            long sendOpenMenuCommandEnd = System.currentTimeMillis();
                            span.addLocaleTag("sendOpenMenuCommand take times: ", sendOpenMenuCommandEnd - getUserSessionsEnd);
                        }else{

                            long tokenStart = System.currentTimeMillis();
                            span.addTag("aitoken==null || aitoken.isEmpty() =","false");
                            AICommandUtil.sendOpenMenuCommand(aitoken, command);
                            long tokenEnd = System.currentTimeMillis();
                            span.addLocaleTag("aitoken sendOpenMenuCommand take times", (tokenEnd - tokenStart));
                        }
                        
                        // The open command has already been sent at this point, so the reply built
                        // here only describes the single target and supplies the title to play.
                        UiNameModel uiNameModel=formatResultMsg(queryResult);
                        String playMsg =getToPlayMsg(billName,commandParams);
                        uiNameModel.setTitle(playMsg);

                        data=ResponseModel.createUiNameResponse(uiNameModel);
                    }
                }
            } catch (Exception ex) {
                // Logs the cause and replaces the reply with a text that names the bill; the
                // command may already have been sent if the failure came from the title step.
                logger.error(ex.getMessage(), ex);
                data= ResponseModel.createTextResponse(String.format(ResManager.loadKDString("抱歉！打开%s的过程发生异常。","OpenBillServicePlugin_2",BOS_FORM_BUSINESS,new Object[0]),billName));
            }

            if (data == null)
                throw new RuntimeException(ResManager.loadKDString("data不能为空。","OpenBillServicePlugin_4",BOS_FORM_BUSINESS,new Object[0]));
            // Reached with data set by one of the branches above or by the catch.
            ApiResult ret = new ApiResult();
            ret.setSuccess(true);
            ret.setData(data);
            e.setResult(ret);
            span.addLocaleTag("ApiResult", ret);
        }
    }
    /**
     * Groups candidates by bizappId into one AppItem per app, with one SelectItem per form (value
     * = formid, label = name). The title is left empty for the caller to set.
     */
    private UiNameModel formatResultMsg(List<Map<String,Object>> queryResult){
        List<UiNameModel.AppItem> list = new ArrayList<>(10);
        // A HashMap is used, so the order of app groups does not follow the order of the query
        // result.
        Map<String,List<Map<String,Object>>> appMaps =new HashMap<>(16);
        for(Map<String,Object> obj:queryResult){
            String appId = (String) obj.get("bizappId");
            // Entries without an app id cannot be placed in any group and are left out of the
            // choice list.
            if(StringUtils.isEmpty(appId)){
                    continue;
            }
            List<Map<String,Object>> appForms = appMaps.get(appId);
            if(appForms==null){
                appForms =new ArrayList<>(10);
            }
            appForms.add(obj);
            appMaps.put(appId,appForms);
        }

        for (Map.Entry<String, List<Map<String,Object>>> entry : appMaps.entrySet()) {
            List<Map<String,Object>> forms = entry.getValue();
            if(forms==null ||forms.isEmpty()){
                continue;
            }
            // App name, description and logo are the same for all forms of one app, so they are
            // taken from its first entry; a missing value becomes "".
            Map<String,Object> first = forms.get(0);
            String appDesc = first.get(APPDESC)==null ? "" : (String) first.get(APPDESC);
            String appName =first.get(APPNAME)==null ? "" : (String) first.get(APPNAME);
            String logo =first.get("logo")==null ? "" : (String) first.get("logo");

            int size = forms.size();
            List<UiNameModel.SelectItem> selects = new ArrayList<>(size);
            for(int i=0;i<size;i++){
                Map<String,Object> menu = forms.get(i);
                String desc =menu.get("name")==null ? "" :menu.get("name").toString();
                String value =menu.get(FORM_ID)==null ? "" :menu.get(FORM_ID).toString();
                selects.add(new UiNameModel.SelectItem(value,desc));
            }
            list.add(new UiNameModel.AppItem(appName,logo,appDesc,selects));
        }

        return new UiNameModel("",list);
    }

    /**
     * Falls back to the name plus a fixed localized suffix when no voice config row exists for
     * this name. Otherwise it instantiates the configured plugin and fills its template, and any
     * failure there propagates as a KDException.
     */
    private String getToPlayMsg(String billName,Map<String,Object>  commandParams) {
        try(EntityTraceSpan span = EntityTracer.create(OpenBillServicePlugin.class.getSimpleName(), "getToPlayMsg")) {
            DynamicObject pluginDO = getVoiceTextConfig(billName);
            if (pluginDO == null) {
                span.addTag(ResManager.loadKDString("报表未实现语音播报插件，使用默认播报内容。","OpenBillServicePlugin_15",BOS_FORM_BUSINESS,new Object[0]), billName);
                return billName + String.format(ResManager.loadKDString("已经为您呈现","OpenBillServicePlugin_5",BOS_FORM_BUSINESS,new Object[0]));
            }
            String className = pluginDO.getString("pluginclassname");
            String voiceTextTemplete = pluginDO.getString("voicetext");

            IUIVoiceText plugin = createVoiceTextPlugin(className);

            return fillValue(plugin,voiceTextTemplete,commandParams);
        }
    }

    /**
     * Matches on the exact name, not the like-match used for forms, and returns the first row or
     * null when none exists.
     */
    private DynamicObject getVoiceTextConfig(String billName){
        String entityName = "open_uivoiceconfig";
        QFilter[] filters = new QFilter[]{new QFilter("name", "=", billName)};

        DynamicObjectCollection queryResult =QueryServiceHelper.query(entityName,"name,pluginclassname,voicetext",filters);
        if (queryResult.isEmpty()) {
            return null;
        }
        return queryResult.get(0);
    }

    /**
     * Creates the plugin through its public no-argument constructor. A blank class name, a missing
     * class, a failed constructor or a class that does not implement IUIVoiceText each end in a
     * KDException with a localized message.
     */
    private IUIVoiceText createVoiceTextPlugin(String className){
        if(StringUtils.isNotBlank(className)){
            try {
                Class<?> pluginClass = Class.forName(className);
                Object pluginObj =pluginClass.newInstance();
                if (pluginObj instanceof IUIVoiceText) {
                    return (IUIVoiceText) pluginObj;
                }
                throw new KDException(new ErrorCode("###", String.format(ResManager.loadKDString("插件%s的class不存在。","OpenBillServicePlugin_6",BOS_FORM_BUSINESS,new Object[0]), className)));
            } catch (ClassNotFoundException e) {
                throw new KDException(e, new ErrorCode("###", String.format(ResManager.loadKDString("插件%s的class不存在。","OpenBillServicePlugin_6",BOS_FORM_BUSINESS,new Object[0]), className)));
            } catch (InstantiationException e) {
                throw new KDException(e,new ErrorCode("###",String.format(ResManager.loadKDString("插件%s实例化失败。","OpenBillServicePlugin_7",BOS_FORM_BUSINESS,new Object[0]),className)));
            } catch (IllegalAccessException e) {
                throw new KDException(e,new ErrorCode("###",String.format(ResManager.loadKDString("插件%s的实例无法访问。","OpenBillServicePlugin_9",BOS_FORM_BUSINESS,new Object[0]),className)));
            }
        }else {
            throw new KDException(new ErrorCode("###",ResManager.loadKDString("插件名称为空。","OpenBillServicePlugin_10",BOS_FORM_BUSINESS,new Object[0])));
        }
    }
    /**
     * Replaces each "[key]" in the template with the plugin's value for that key. For example,
     * "[count] orders pending" with {count="5"} becomes "5 orders pending". Placeholders without a
     * value are left as they are, and a null or empty template throws.
     */
    private String fillValue(IUIVoiceText plugin, String voiceTextTemplete, Map<String,Object>  commandParams) {
        if(voiceTextTemplete !=null && !voiceTextTemplete.isEmpty()) {
            Map<String,String> voiceValue = plugin.getVoiceValue(commandParams);
            for(Map.Entry<String ,String > entry: voiceValue.entrySet()){
                voiceTextTemplete =voiceTextTemplete.replace("["+entry.getKey()+"]",entry.getValue());
            }
            return voiceTextTemplete;
        }else{
            throw new KDException(new ErrorCode("###",String.format(ResManager.loadKDString("语音播报插件没有配置“语音播报模板”。插件名称：%s。","OpenBillServicePlugin_11",BOS_FORM_BUSINESS,new Object[0]),plugin.getClass().getName())));
        }
    }
    /**
     * Copies all parameters except billName. With exactly one entry it returns null, and the
     * caller then uses an empty map. For example, {billName, formId, kdSessionId} yields {formId,
     * kdSessionId}.
     */
    private Map<String,Object>  fetchParams(Map<String,Object>  commandParams){
        if(commandParams.size()==1){
            return null;
        }
        Map<String,Object>  para = new HashMap<>(commandParams.size()-1);
        for(Map.Entry<String ,Object > entry:commandParams.entrySet()){
            if(!PARAM_BILL_NAME.equals(entry.getKey())){
                para.put(entry.getKey(),entry.getValue());
            }
        }
        return para;
    }

    /**
     * Returns null for a null name. Otherwise it returns the localized not-found text with all
     * whitespace removed from the name.
     */
    private String getNotFoundMsg(String billName) {
        if (billName == null) {
            return billName;
        } else {
            return String.format(ResManager.loadKDString("找不到名称为“%s”的报表或应用, 名称是否不对？","OpenBillServicePlugin_12",BOS_FORM_BUSINESS,new Object[0]), billName.replaceAll(SEPARATOR, ""));
        }
    }

    private String getCannotOpenMsg(String billName) {
        if (billName == null) {
            return billName;
        } else {
            return String.format(ResManager.loadKDString("抱歉，“%s”不是一个可打开的菜单。","OpenBillServicePlugin_13",BOS_FORM_BUSINESS,new Object[0]), billName.replaceAll(SEPARATOR, ""));
        }
    }

    /**
     * Reads from the shared distributed cache in the "ai_command" region under the key "aitoken_"
     * + openId; the result is null when nothing is stored there.
     */
    private String getAiTokenFromCache(String openId) {
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(null, new DistributeCacheHAPolicy(true, true));
        String key = "aitoken_" + openId;
        return cache.get(this.getType4Command(), key);
    }

    private String getType4Command() {
        return "ai_command";
    }

    /**
     * Checks whether the session id belongs to the user of the current request; a null session
     * list counts as no match.
     */
    private boolean isUserSession(RequestContext requestContext, String sessionId) {
        List<String> sessionIds = SessionQuery.getUserSessions(requestContext.getAccountId(), requestContext.getUserId());
        return sessionIds != null && sessionIds.contains(sessionId);
    }

    /**
     * Searches by exact form number when formId is non-blank, otherwise by name substring. Each
     * result map carries app fields, and for form matches also id, formid, name and, when a menu
     * is found, menuId. An exact app-name match short-circuits the search, and an exact form-name
     * match triggers removeNoPerfectMatchItem.
     */
    public List<Map<String, Object>> getTargetFormInfos(String formName,String formId) {
        try(EntityTraceSpan span = EntityTracer.create(OpenBillServicePlugin.class.getSimpleName(), "getTargetFormInfos")) {
            List<Map<String,Object>> formInfos = new ArrayList<>();
            QFilter[] filters = new QFilter[1];
            // The name is wrapped in % on both sides, so "Order" matches any form whose name
            // contains it.
            if(StringUtils.isBlank(formId)){
                filters[0] = new QFilter("name", "like", "%" + formName + "%");
            }else{
                filters[0] = new QFilter("number", "=", formId);
            }
            long dbStart = System.currentTimeMillis();
            Map<Object, DynamicObject> bizObjMap = BusinessDataServiceHelper.loadFromCache("bos_formmeta", "id,number,bizappid,name", filters);
            long dbEnd = System.currentTimeMillis();
            span.addLocaleTag("load bos_formmeta", (dbEnd - dbStart));

            // Collects the distinct app ids of all matched forms so the apps are loaded in one
            // call rather than once per form.
            Object[] bizAppIds = bizObjMap.values().stream().map(dyn -> dyn.get("bizappid")).distinct().toArray();
            long appLoadStart = System.currentTimeMillis();
            Map<Object, DynamicObject> bizappMap = BusinessDataServiceHelper.loadFromCache(bizAppIds, "bos_devportal_bizapp");
            long appLoadEnd = System.currentTimeMillis();
            span.addLocaleTag("load bizAppIds:", (appLoadEnd - appLoadStart));
            boolean isPerfectMatchName = false;
            long menuInfoCost = 0;
            for (Map.Entry<Object, DynamicObject> fid2FormEntry : bizObjMap.entrySet()) {
                Map<String,Object> targetFormInfos = new HashMap<>();
                DynamicObject formObj = fid2FormEntry.getValue();
                // Forms whose app is not found are skipped and never become candidates.
                DynamicObject bizAppObj = bizappMap.get(formObj.get("bizappid"));
                if(bizAppObj==null){
                    continue;
                }
                /*
                 *否则返回应用/表单
                 * */
                targetFormInfos.put("bizappId",bizAppObj.getPkValue());
                targetFormInfos.put("appDesc",bizAppObj.getLocaleString("description").getLocaleValue());
                targetFormInfos.put("logo",bizAppObj.get("image"));
                targetFormInfos.put("appName",bizAppObj.getLocaleString("name").getLocaleValue());

                // If the spoken name is an app's name, the result becomes just that app entry, and
                // forms collected earlier are discarded.
                if(formName.equals(bizAppObj.getLocaleString("name").getLocaleValue())){
                    // 优先匹配应用名称
                    formInfos.clear();
                    formInfos.add(targetFormInfos);
                    // The flag is cleared so the single app entry, which has no name key, is not
                    // removed by the exact-name filter after the loop.
                    isPerfectMatchName = false;
                    // 直接返回，不用再查其它表单
                    break;
                }
                targetFormInfos.put("id",fid2FormEntry.getKey());
                targetFormInfos.put(FORM_ID,formObj.get("number"));
                targetFormInfos.put("name",formObj.get("name").toString());

                /* 单据名称完全相等的优先处理 */
                if (formName.equals(formObj.get("name").toString())) {
                    // An exact form-name match is noted here but acted on only after the loop,
                    // once all candidates are collected.
                    isPerfectMatchName = true;
                }
                long mStart = System.currentTimeMillis();

                // The metadata key of the form is compared with each menu's formId across all
                // apps.
                MenuInfo menuInfo = getMenuInfoByFormFId(fid2FormEntry.getKey().toString());
                long mEnd = System.currentTimeMillis();
                menuInfoCost += (mEnd - mStart);
                if (menuInfo != null) {
                    targetFormInfos.put("menuId", menuInfo.getMenu().getId());
                    // When a menu exists, the menu's owning app replaces the form's own bizappId,
                    // so the open command targets the app that holds the menu.
                    targetFormInfos.put("bizappId", menuInfo.getAppFid());
                }
                formInfos.add(targetFormInfos);
            }
            span.addLocaleTag("getMenuInfo size", bizObjMap.size());
            span.addLocaleTag("getMenuInfo", menuInfoCost);
            span.addLocaleTag(ResManager.loadKDString("打开单据如下：","OpenBillServicePlugin_17",BOS_FORM_BUSINESS,new Object[0]), SerializationUtils.toJsonString(formInfos));
            // Runs only when at least one form name equals the spoken name exactly, so partial
            // matches are kept otherwise.
            if (isPerfectMatchName) {
                removeNoPerfectMatchItem(formName, formInfos);
            }
            return formInfos;
        }
    }

    /**
     * Removes candidates in two passes and changes the list in place. The first pass drops every
     * entry whose name differs from formName. The second pass, run only if a survivor has a
     * menuId, drops survivors without one. Example: "Sales Order" with a menu, "Sales Order"
     * without a menu and "Sales Order Return" leaves only the first, which the caller then opens
     * directly.
     */
    protected void removeNoPerfectMatchItem(String formName, List<Map<String,Object>> formInfos){
        Map<String, Object> formObj;
        boolean containMenuId = false;
        Iterator<Map<String, Object>> it = formInfos.iterator();
        List<String> message = new ArrayList<>(formInfos.size());
        while (it.hasNext()) {
            formObj = it.next();
            // An entry with no "name" key is never equal to formName, so it is removed here.
            if (!formName.equals(formObj.get("name"))) {
                message.add(SerializationUtils.toJsonString(formObj));
                it.remove();
                continue;
            }
            if (formObj.get("menuId") != null) {
                containMenuId = true;
            }
        }
        if (!message.isEmpty()) {
            logger.info("在准确匹配名称中因名字不能完全匹配，删除 " + message);
        }
        // Entries without a menu are dropped only when a menu-backed alternative remains, so the
        // list is never emptied by this second pass.
        if (containMenuId) {
            List<String> removedWithoutMenu = new ArrayList<>(formInfos.size());
            it = formInfos.iterator();
            while (it.hasNext()) {
                formObj = it.next();
                if (StringUtils.isBlank(formObj.get("menuId"))) {
                    removedWithoutMenu.add(SerializationUtils.toJsonString(formObj));
                    it.remove();
                }
            }
            if (!removedWithoutMenu.isEmpty()) {
                logger.info("在准确匹配名称中因名字不能完全匹配，删除 " + removedWithoutMenu);
            }
        }
    }

    /**
     * Scans every menu of every app. A match whose parameter type is "ListShowParameter" is
     * returned at once; otherwise the last matching menu found wins, and null is returned when no
     * menu matches.
     */
    private MenuInfo getMenuInfoByFormFId(String fid) {
        try(EntityTraceSpan span = EntityTracer.create(OpenBillServicePlugin.class.getSimpleName(), "getMenuInfoByFormFId")) {
            long start = System.currentTimeMillis();
            List<AppMetadata> appMetas = getAllAppMetadatas();
            long end = System.currentTimeMillis();
            span.addLocaleTag("getAllAppMetadatas", (end - start));

            MenuInfo menuInfo = null;
            for (AppMetadata appMetadata : appMetas) {
                //遍历所有应用，获取菜单元数据
                List<AppMenuElement> appMenus = appMetadata.getAppMenus();
                for (AppMenuElement appMenuElement : appMenus) {
                    if (Objects.equals(appMenuElement.getFormId(), fid)) {
                        menuInfo = new MenuInfo(appMenuElement, appMetadata.getId());
                        // List-type menus are preferred, so a form reachable as both a list and
                        // another kind of menu opens as the list.
                        if ("ListShowParameter".equals(appMenuElement.getParameterType())) {
                            return menuInfo;
                        }
                    }
                }
            }
            return menuInfo;
        }
    }

    /**
     * Pairs a matched menu element with the id of the app that owns it, for use in
     * getTargetFormInfos.
     */
    private class MenuInfo {
        AppMenuElement menu;
        String appFid;

        MenuInfo(AppMenuElement menu, String appFid) {
            this.menu = menu;
            this.appFid = appFid;
        }

        public AppMenuElement getMenu() {
            return menu;
        }

        public String getAppFid() {
            return appFid;
        }
    }

}
