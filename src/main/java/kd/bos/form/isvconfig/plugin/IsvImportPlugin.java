/*
 * Drives a form where an administrator registers the developer identifier, either by uploading a
 * qualification file or by pasting an authorization code; the radio value "0" selects file mode
 * and any other value selects code mode. An uploaded file is read from the temporary file cache
 * into the page cache under "isvLicense". On the OK click, save takes that cached text or the text
 * area content, decodes it and checks the identifier. It then stores the info directly, or, when
 * T_BAS_ISV already has a row, parks the serialized info in the page cache and asks for
 * confirmation. A confirmed rebuild deletes the existing rows before storing, and a successful
 * store writes an operation log and marks "returndata" so closing the form hands "1" to the
 * parent.
 */
package kd.bos.form.isvconfig.plugin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.ISVInfo;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Button;
import kd.bos.form.control.Hyperlink;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.isv.ISVService;
import kd.bos.lang.Lang;
import kd.bos.log.api.ILogService;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.svc.attach.IAttachmentPanel;
import kd.bos.mvc.cache.PageCache;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.session.EncreptSessionUtils;

/**
 * 开发商资质文件导入页面
 *
 */
public class IsvImportPlugin extends AbstractFormPlugin implements UploadListener {

    /**
     * Used only to record a failure to read the current developer info while creating new data.
     */
    private static Log logger = LogFactory.getLog(IsvImportPlugin.class);

    /**
     * Resource project name passed with every localized string key in this class.
     */
    private static final String BOS_FORM_BUSINESS = "bos-form-business";

    /**
     * createNewData appends a lang parameter to this base address before setting it on the help
     * hyperlink.
     */
    private static String isvUpgradeUrl = "https://help.vendor.example/knowledge/specialDetail/218022218066869248?category=218025874795916544&id=419127002101266176&productLineId=29";

    @Override
    public void initialize() {
        // Registers btnok so its clicks reach click below; click casts the event source to Button
        // and acts only on this key.
        this.addClickListeners("btnok");

    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Attaching this plugin as the panel's upload listener is what makes upload receive the
        // file URLs after each upload.
        IAttachmentPanel attachmentPanel = this.getControl("attachmentpanelap");
        attachmentPanel.addUploadListener(this);
    }



    /*
     * 表单新建数据
     */

    @Override
    public void createNewData(BizDataEventArgs e) {
        // The entity is built by hand so the descriptive texts, the default mode and the current
        // identifier are set before binding.
        DynamicObject obj = (DynamicObject)this.getModel().getDataEntityType().createInstance();
        obj.set("textfield",ResManager.loadKDString("开发授权码是用以识别开发商身份的重要凭证，是其所开发产品能否通过云帆认证的必备条件，开发过程中需要用到，且后续不能修改。",
                "IsvImportPlugin_1", BOS_FORM_BUSINESS));
        obj.set("textfield1",ResManager.loadKDString("若其所开发的产品后续需要通过云帆平台进行商业发布则必须正确初始化。","IsvImportPlugin_2", BOS_FORM_BUSINESS));
        obj.set("textfield2",ResManager.loadKDString("2.开发商资质文件请到","IsvImportPlugin_3", BOS_FORM_BUSINESS));
        obj.set("textfield3",ResManager.loadKDString("申请下载，帮助文档请参阅","IsvImportPlugin_4", BOS_FORM_BUSINESS));
        obj.set("textfield4",ResManager.loadKDString("通过文件验证开发商资质","IsvImportPlugin_5", BOS_FORM_BUSINESS));
        obj.set("textfield5",ResManager.loadKDString("通过授权码验证开发商资质","IsvImportPlugin_6", BOS_FORM_BUSINESS));
        //根据语言，跳转不同的链接地址
        String locale = "zh-CN";
        Lang lang = Lang.get();
        if ((Lang.zh_CN != lang) && (Lang.zh_TW != lang)) {
            locale = "en-US";
        }
        Hyperlink isvUpgradeHyperLink = this.getControl("hyperlinkap111");
        isvUpgradeHyperLink.setUrl(isvUpgradeUrl+"&lang=" + locale);

        // The default mode "0" is file upload, so the code text area starts disabled to match it.
        obj.set("radiogroupfield", "0");
        this.getView().setEnable(false, "textareafield");
        e.setDataEntity(obj);
        ISVInfo isv = null;
        // A failure to read the existing developer info is only logged; the form still opens, with
        // the identifier field left empty.
        try {
            isv = ISVServiceHelper.getISVInfo();
        } catch (Exception ex) {
            logger.warn(ex);
        }
        // The identifier field is read-only; it is filled only here and by doSave after a
        // successful store.
        this.getView().setEnable(false, "textfieldisv1");
        if (isv != null && StringUtils.isNotBlank(isv.getId())) {
            obj.set("textfieldisv1", isv.getId());
        }
    }


    /*
     * 界面初始化用户身份判断
     * */
    public void afterBindData(EventObject e) {
        //先判断用户是否有管理员权限，没有管理员则全部置灰、按钮置灰
        if (!PermissionServiceHelper.isAdminUser(Long.parseLong(RequestContext.get().getUserId()))) {
            // A user who is not an administrator gets OK, the register button and the upload panel
            // disabled and the form in view mode, with a tip beside OK saying who may upload.
            this.getView().setEnable(false, "btnok", "buttonreg", "attachmentpanelap");
            this.getView().setStatus(OperationStatus.VIEW);
            Button btnok = this.getView().getControl("btnok");
            Tips tips = new Tips("text", null, new LocaleString("zh_CN",
                    ResManager.loadKDString("请使用有管理员权限的用户上传或者用administrator在开发服务云上传。",
                            "IsvImportPlugin_7", BOS_FORM_BUSINESS)), false, null);
            tips.setPlace("right");
            btnok.addTips(tips);
        }
        // Matches the default mode "0" set in createNewData: the file panel is shown and the code
        // panel hidden.
        this.setFlexPanelApVi("flexpanelapfile","flexpanelapcode");
    }

    @Override
    public void upload(UploadEvent evt) {
        UploadListener.super.upload(evt);
        // Only the first uploaded URL is read. Each upload overwrites "isvLicense" in the page
        // cache, so the last file uploaded is the one saved.
        Object[] urls =  evt.getUrls();
        if (urls != null && urls.length > 0) {
            Map<String, Object> urlObj = (Map<String, Object>)urls[0];
            String url = (String)urlObj.get("url");
            String jsonStr = this.download(url);
            PageCache cache = (PageCache)this.getView().getPageCache();
            cache.put("isvLicense", jsonStr);
        }
    }

    @Override
    public void click(EventObject evt) {
        Button btn = (Button) evt.getSource();
        if ("btnok".equals(btn.getKey())) {
            // In mode "0" the license comes from the page cache filled by upload, otherwise from
            // the text area; blank input shows a message and returns before save is reached.
            String type = (String)this.getModel().getValue("radiogroupfield");
            String isvLicense = "";
            if ("0".equals(type)) {
                PageCache cache = (PageCache)this.getView().getPageCache();
                isvLicense = cache.get("isvLicense");
                if (StringUtils.isBlank(isvLicense)) {
                    this.getView().showMessage(
                            ResManager.loadKDString("请导入开发商资质文件。",
                                    "IsvImportPlugin_8", BOS_FORM_BUSINESS));
                    return;
                }
            } else {
                isvLicense = (String)this.getModel().getValue("textareafield");
                if (StringUtils.isBlank(isvLicense)) {
                    this.getView().showMessage(
                            ResManager.loadKDString("请输入开发商授权码。",
                                    "IsvImportPlugin_9", BOS_FORM_BUSINESS));
                    return;
                }
            }
            this.save(isvLicense);
        }
    }


    /**
     * Reacts only to radio changes: changeImportType sets enabled states, then the matching panel
     * is shown and the other hidden.
     */
    public void propertyChanged(kd.bos.entity.datamodel.events.PropertyChangedArgs e) {
        if ("radiogroupfield".equals(e.getProperty().getName())) {
            String type = (String)this.getModel().getValue("radiogroupfield");
            this.changeImportType(type);
            if ("0".equals(type)) {
                this.setFlexPanelApVi("flexpanelapfile","flexpanelapcode");
            } else {
                this.setFlexPanelApVi("flexpanelapcode","flexpanelapfile");
            }
        }
    }



    /**
     * Shows the first panel and hides the second by rewriting their "vi" metadata; per the inline
     * comments, 63 shows a panel and 0 hides it.
     */
    private void setFlexPanelApVi(String flexPanelAp1,String flexPanelAp2){

        //flexPanelAp1显示
        Map<String, Object> flexPanelAp1Vi = new HashMap<>(1);
        flexPanelAp1Vi.put("vi", 63);
        this.getView().updateControlMetadata(flexPanelAp1, flexPanelAp1Vi);

        //flexPanelAp2不显示
        Map<String, Object> flexPanelAp2Vi = new HashMap<>(1);
        flexPanelAp2Vi.put("vi", 0);
        this.getView().updateControlMetadata(flexPanelAp2, flexPanelAp2Vi);
    }


    /**
     * Handles the Yes/No box raised by save; only a Yes answer to "rebuildIsvCallBack" acts, and
     * No leaves everything unchanged.
     */
    public void confirmCallBack(MessageBoxClosedEvent ce) {
        if("rebuildIsvCallBack".equals(ce.getCallBackId()) && MessageBoxResult.Yes.equals(ce.getResult())) {
            String isvInfoStr = this.getPageCache().get("isvInfo");
            // The info is needed because the confirmation arrives in a later request; without it
            // the rebuild stops before anything is deleted.
            if(StringUtils.isBlank(isvInfoStr)){
                throw new KDException(BosErrorCode.bOS,new Object[]{ResManager.loadKDString("pageCache传递的开发商标识信息为空，无法继续执行删除重建",
                        "IsvImportPlugin_10", BOS_FORM_BUSINESS)});
            }
            // The existing rows are removed before the cached info is deserialized and handed to
            // doSave.
            delIsv();
            ISVInfo isvInfo = (ISVInfo)SerializationUtils.fromJsonString(isvInfoStr, ISVInfo.class);
            doSave(isvInfo);
        }
    }

    /**
     * Decodes the license text, validates the identifier, builds an ISVInfo and either stores it
     * or asks to rebuild; each failed check shows a message and returns.
     */
    private void save(String isvLicense){

        Map<String, String> isvObj = null;
        String type = (String)this.getModel().getValue("radiogroupfield");
        try {
            isvObj = ISVService.decode(isvLicense);
        } catch (Exception e) {
            // A decode failure gets a message that matches the current mode: a file for "0", a
            // code otherwise.
            if ("0".equals(type)) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("资质文件格式不正确，请重新上传。",
                                "IsvImportPlugin_11", BOS_FORM_BUSINESS));
            } else {
                this.getView().showTipNotification(
                        ResManager.loadKDString("授权码格式不正确，请重新输入。",
                                "IsvImportPlugin_12", BOS_FORM_BUSINESS));
            }
            return;
        }

        String isv = (String)isvObj.get("isv");
        // Accepts one lowercase letter followed by up to three lowercase letters or digits, so 1
        // to 4 characters: "ab12" passes, "1abc" and "abcde" fail. The two literal identifiers
        // compared below skip this check. hasUpper is true when the pattern matches.
        String regex = "^[a-z][a-z0-9]{0,3}$";
        boolean hasUpper = Pattern.matches(regex, isv);
        if (!"kingdee".equals(isv) && !"kdtest".equals(isv) && !hasUpper) {
            this.getView().showMessage(
                    ResManager.loadKDString("开发商标识必须使用小写字母或数字并且不能以数字开头，长度不能超过4位。",
                            "IsvImportPlugin_13", BOS_FORM_BUSINESS));
            return;
        }

        // String.valueOf turns any value into text; an absent "isVid" key becomes the string
        // "null".
        String isvId = String.valueOf(isvObj.get("isVid"));
        String isvType = (String)isvObj.get("type");
        ISVInfo isvInfo = new ISVInfo();
        isvInfo.setId(isv);
        isvInfo.setName(isv);
        isvInfo.setType(isvType);
        isvInfo.setIsvId(isvId);
        // The sign keeps the full undecoded license text, not only the decoded fields.
        isvInfo.setSign(isvLicense);

        // The confirm box is answered asynchronously, so the info is serialized into the page
        // cache for confirmConfirmCallBack; otherwise it is stored at once.
        if (this.existIsv()) {
            this.getPageCache().put("isvInfo", SerializationUtils.toJsonString(isvInfo));
            this.getView().showConfirm(
                    ResManager.loadKDString("已存在开发商标识，删除重建会导致原开发商标识的数据不能更改，确认需要删除重建开发商标识吗？",
                            "IsvImportPlugin_14", BOS_FORM_BUSINESS), MessageBoxOptions.YesNo,
                    new ConfirmCallBackListener("rebuildIsvCallBack"));
        } else {
            this.doSave(isvInfo);
        }
    }

    /**
     * Reads the first FISVID on the meta route; true only when that value is non-blank, so an
     * empty table or a blank first value counts as no identifier.
     */
    private boolean existIsv() {
        String isvId = (String)DB.query(DBRoute.meta, "select FISVID from T_BAS_ISV", new ResultSetHandler<String>() {
            public String handle(ResultSet rs) throws Exception {
                String isv = null;
                if (rs.next()) {
                    isv = rs.getString(1);
                }

                return isv;
            }
        });
        if (StringUtils.isNotBlank(isvId)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The result of ISVService.save decides the branch. Success shows a message, fills the
     * identifier field, sets "returndata" to "1" and logs; failure only shows a message.
     */
    private void doSave(ISVInfo isvInfo) {
        if (ISVService.save(isvInfo)) {
            this.getView().showMessage(ResManager.loadKDString("保存成功。", "IsvImportPlugin_15", BOS_FORM_BUSINESS));
            this.getView().getModel().setValue("textfieldisv1", isvInfo.getId());
            this.getPageCache().put("returndata", "1");
            this.writeLog();
        } else {
            this.getView().showMessage(ResManager.loadKDString("已有开发商标识，保存失败。", "IsvImportPlugin_16", BOS_FORM_BUSINESS));
        }

    }

    private void writeLog() {
        OpLogAppInfo logAppInfo = this.buildOpLogAppInfo();
        // The log service is looked up through ServiceFactory on each call.
        ILogService logService = (ILogService)ServiceFactory.getService(ILogService.class);
        logService.addLog(logAppInfo);
    }

    /**
     * Fills the log from the request context (user, org, client type and IP) plus the current
     * time. The app id is looked up by the number "sys", and the form id serves as both business
     * object and keyword.
     */
    private OpLogAppInfo buildOpLogAppInfo() {
        OpLogAppInfo logInfo = new OpLogAppInfo();
        // Long.valueOf throws NumberFormatException if the user id is not numeric, so no log is
        // written then.
        logInfo.setUserID(Long.valueOf(RequestContext.get().getUserId()));
        String formId = this.getView().getFormShowParameter().getFormId();
        String bizAppId = BizAppServiceHelp.getAppIdByAppNumber("sys");
        logInfo.setBizAppID(bizAppId);
        logInfo.setBizObjID(formId);
        logInfo.setOrgID(RequestContext.get().getOrgId());
        logInfo.setOpTime(new Date());
        logInfo.setClientType(RequestContext.get().getClient());
        logInfo.setClientIP(RequestContext.get().getLoginIP());
        // The bridge carries the localized operation name; status "1" is written for every entry,
        // since this method is only reached after a successful store.
        MultiLangEnumBridge bridge = new MultiLangEnumBridge("保存", "IsvImportPlugin_19", BOS_FORM_BUSINESS);

        logInfo.setOpName("save", bridge);
        logInfo.setStatus("1");
        logInfo.setKeyWord(formId);
        return logInfo;
    }

    /**
     * The parent receives "1" only after a successful save in this page session; otherwise the
     * form closes without returning data.
     */
    public void beforeClosed(BeforeClosedEvent e) {
        String data = this.getPageCache().get("returndata");
        if (StringUtils.isNotBlank(data)) {
            this.getView().returnDataToParent(data);
        }

    }

    /**
     * Clears every row of T_BAS_ISV on the meta route and the user config rows keyed
     * bos_isv_register on the basedata route.
     */
    private void delIsv() {
        DB.execute(DBRoute.meta, "delete from T_BAS_ISV");
        DB.execute(DBRoute.basedata, "delete from T_BAS_USERCONFIG where FKEY = 'bos_isv_register'");
    }

    /**
     * Returns "" for a null URL. Otherwise it reads the whole cached file and decodes it as UTF-8.
     */
    private String download(String url) {
        String jsonStr = "";
        if (url != null) {
            // The URL is passed through encryptSession before the temporary file cache is asked
            // for the stream.
            url = EncreptSessionUtils.encryptSession(url);
            TempFileCache downLoad = CacheFactory.getCommonCacheFactory().getTempFileCache();

            try {
                InputStream in = downLoad.getInputStream(url);
                Throwable inThrowable = null;

                try {
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    Throwable osThrowable = null;

                    try {
                        byte[] buffer = new byte[512];
                        int length = 0;

                        // Copies in 512-byte chunks until read returns -1, so files of any size
                        // are gathered in memory before decoding.
                        while((length = in.read(buffer)) != -1) {
                            os.write(buffer, 0, length);
                        }

                        jsonStr = new String(os.toByteArray(), "UTF-8");
                    } catch (Throwable readError) {
                        osThrowable = readError;
                        throw readError;
                    } finally {
                        // Both streams are closed on every path; if the body already failed, a
                        // close error is attached as suppressed to that failure instead of
                        // replacing it.
                        if (os != null) {
                            if (osThrowable != null) {
                                try {
                                    os.close();
                                } catch (Throwable closeError) {
                                    osThrowable.addSuppressed(closeError);
                                }
                            } else {
                                os.close();
                            }
                        }

                    }
                } catch (Throwable streamError) {
                    inThrowable = streamError;
                    throw streamError;
                } finally {
                    if (in != null) {
                        if (inThrowable != null) {
                            try {
                                in.close();
                            } catch (Throwable closeError) {
                                inThrowable.addSuppressed(closeError);
                            }
                        } else {
                            in.close();
                        }
                    }

                }
            } catch (IOException ioException) {
                // An IOException becomes a read-failure KDException; any other Exception becomes a
                // parse-failure one. Both carry the caught exception's cause, not the exception
                // itself.
                throw new KDException(BosErrorCode.bOS, ResManager.loadKDString("资质文件读取失败",
                        "IsvImportPlugin_17", BOS_FORM_BUSINESS), ioException.getCause());
            } catch (Exception exception) {
                throw new KDException(BosErrorCode.bOS, ResManager.loadKDString("资质文件解析失败",
                        "IsvImportPlugin_18", BOS_FORM_BUSINESS), exception.getCause());
            }
        }

        return jsonStr;
    }



    /**
     * Mode "0" enables the upload panel and disables the text area; any other value does the
     * reverse.
     */
    private void changeImportType(String type) {
        if ("0".equals(type)) {
            // Writes the mode back to the radio field as an integer, 0 or 1.
            this.getModel().setValue("radiogroupfield", 0);
            this.getView().setEnable(false, new String[]{"textareafield"});
            this.getView().setEnable(true, new String[]{"attachmentpanelap"});
        } else {
            this.getModel().setValue("radiogroupfield", 1);
            this.getView().setEnable(false, new String[]{"attachmentpanelap"});
            this.getView().setEnable(true, new String[]{"textareafield"});
        }

    }
}
