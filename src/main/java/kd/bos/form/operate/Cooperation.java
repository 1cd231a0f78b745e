/*
 * Builds the payload for the client action shareToYZJ_PC and sends it through the view's
 * IClientViewProxy. invokeOperation runs pcShare, which checks the page cache entry yzjShareData.
 * A non-blank entry is deserialized into a YzjShareDataModel by getshareDataFromPlugin. Otherwise
 * getshareDataGeneral builds the share content from the open form and its data model. Both
 * builders get the tenant Eid and a ticket key (from the login cache and the reflectively loaded
 * kd.bos.utils.YzjCooperationUtils) and return a map with "initdata" and "sharedata" entries, or
 * one "error" entry if the key cannot be built; the result is kept in the rtnArg field before it
 * is sent.
 */
package kd.bos.form.operate;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.bill.IMobileBillView;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.YzjShareDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IMobileView;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class Cooperation extends DefaultDynamicFormOperate
{

  private static Log log = LogFactory.getLog(Cooperation.class);

      /**
       * Read once, when the class loads; lightAppId below is copied from this value at the same
       * time, so it matches appId.
       */
      private static String appId = System.getProperty("YZJAppID");

  private static String appName = System.getProperty("YZJAppName");

  private static String  lightAppId= appId;

  /**
   * Per-instance holder for the last built payload; each share path overwrites it before passing
   * it to addAction.
   */
  private Map<String, Object> rtnArg = new HashMap<>();

  /**
   * Only getshareDataOther resets this field, and getshareDataGeneral logs it;
   * getshareDataFromPlugin uses a local variable of the same name instead.
   */
  private String  callBackUrl="";

  private static final String YZJSHAREDATA = "yzjShareData";
  private static final String BOS_FORM_BUSINESS = "bos-form-business";


  private static final String TITLE="title";
  private static final String CONTENT="content";
  private static final String WEBPAGEURL="webpageUrl";
  
  
  /**
   * The branch is chosen by the cache entry alone: any non-blank yzjShareData means a plugin
   * supplied the share content, and getshareDataFromPlugin deserializes it; otherwise the payload
   * is built from the current form. The payload is sent whichever branch ran, even when it holds
   * only an "error" entry.
   */
  private <T> void pcShare() throws Exception {
	 IPageCache pageCache =  getView().getService(IPageCache.class);
	 String syzjShareData = pageCache.get(Cooperation.YZJSHAREDATA);
    
    if(!StringUtils.isBlank(syzjShareData))
    {
	    //调用插件，指定分享内容。
    	 rtnArg = getshareDataFromPlugin();	    	
         log.info("--------云之家分享插件开始！");
    }
    else
    {
	    // 分享移动通用单据
     rtnArg = getshareDataGeneral();
     log.info("--------云之家分享移动通用单据开始！");    	 
    }


	  IClientViewProxy clientViewProxy = getView().getService(IClientViewProxy.class);
	

	  clientViewProxy.addAction("shareToYZJ_PC", rtnArg);

  }

  /**
   * Any exception from building or sending the payload, including the RuntimeException thrown when
   * the thumbnail cannot be loaded, is logged and dropped; the method returns null on every path.
   */
  @Override
  public OperationResult invokeOperation() {

    try {
		pcShare();
	} catch (Exception e) {
		log.error(e);
	}
    return null;
  }

  
    /**
     * Payload built from plugin-supplied data. If the ticket key fails, the returned map holds
     * only "error" and no initdata or sharedata.
     */
    private <T> Map<String, Object> getshareDataFromPlugin()
    {
    	Map<String, Object> arg = new HashMap<String,Object>();
    	
    	//获取Eid,KeyFile
    	 kd.bos.context.RequestContext requestContext = kd.bos.context.RequestContext.get();
    	
        // The tenant's account id selects the login cache type, and that cache supplies both the
        // "Eid" and the "KeyData" used for the ticket key.
        String tenantID =kd.bos.entity.cache.CacheKeyUtil.getAcctId(); 
        String cacheType = kd.bos.login.CacheLoginData.getType4YzjEKey(tenantID);
        Map<String, String> mpEidKey = kd.bos.login.CacheLoginData.getCache(cacheType);
        String eid =mpEidKey.get("Eid");
        
        // The user open id is inserted as a quoted string. An open id of abc gives
        // {"privatevalue":"abc","flag":"0","bizNo":"NEXTCLOUDERP"}.
        String sYzjPara = String.format("{\"privatevalue\":\"%s\",\"flag\":\"0\",\"bizNo\":\"NEXTCLOUDERP\"}", requestContext.getUserOpenId());
        String sKey="";
		try {
			// The reflective call wraps every failure in a RuntimeException; the catch here turns
			// it into a localized error entry instead of letting it reach invokeOperation.
			sKey = getYzjTicketKey(sYzjPara,mpEidKey.get("KeyData"));
		} catch (Exception e) {
			log.error("获取用租户的KeyFile失败，导致无法无法调用云之家即时通讯组件。");
			arg.put("error", ResManager.loadKDString("获取用租户的KeyFile失败", "Cooperation_0", BOS_FORM_BUSINESS, new Object[0]));
			return arg;
		}
		
    	

		// initdata pairs the tenant Eid with the ticket key computed above.
		Map<String,Object> initData = new HashMap<String,Object>();
		String ticket="";  
	
		initData.put("eid", eid);
		initData.put("data", sKey);
		

		String content="";
		String webpageUrl="";
		String cellContent="";
		String sharedObject="";
		String yzjGroupId="";
		List<String> listSelected = new ArrayList<String>();
		
	    IPageCache pageCache =  getView().getService(IPageCache.class);
	    String syzjShareData = pageCache.get(Cooperation.YZJSHAREDATA);
		// The cached JSON must deserialize to a YzjShareDataModel; if it does not, the exception
		// ends the operation in invokeOperation's catch.
		YzjShareDataModel<T> yzjShareDataModel=SerializationUtils.<YzjShareDataModel> fromJsonString(syzjShareData, YzjShareDataModel.class);
		
        String title = yzjShareDataModel.getTitle();   		
        listSelected=yzjShareDataModel.getSelected();
		title=yzjShareDataModel.getTitle();
		content=yzjShareDataModel.getcontent();
		webpageUrl=yzjShareDataModel.getWebpageUrl();
		cellContent=yzjShareDataModel.getCellContent();
		// Plugin data cannot choose the shared object; it is fixed to "all".
		sharedObject="all";
		yzjGroupId= "";
		
		
		String formid=yzjShareDataModel.getFormid();    	
    	String pkid=yzjShareDataModel.getPkId();
    	// Looked up from T_BAS_BILLYZJGROUP; it is an empty string when no row matches and appears
    	// only in the log line at the end.
    	yzjGroupId= getGroupId(formid, pkid);
    	
    	// A local variable that hides the callBackUrl field; the value comes from the plugin data,
    	// not from getCallBackUrl.
    	String callBackUrl=yzjShareDataModel.getCallBackUrl();
		
    	
    	Map<String,Object> shareData = new HashMap<String,Object>();
    	shareData.put("appId", appId);
    	shareData.put("appName", appName);
    	shareData.put("lightAppId", lightAppId);
    	shareData.put("title", title);
    	shareData.put("content",content);
    	// A failure here throws a RuntimeException that this method does not catch.
    	shareData.put("thumbData",getThumbData());
    	
    	// The "selected" key is added only when the list has entries; with an empty list it is
    	// left out of sharedata.
    	if(!StringUtils.isBlank(listSelected))
    	{
    		if(listSelected!=null && listSelected.size()>0)
    			shareData.put("selected", listSelected);
    	}
    	
    	shareData.put("webpageUrl", webpageUrl);
		shareData.put("cellContent", cellContent);
		shareData.put("sharedObject", sharedObject);
		shareData.put("callBackUrl", callBackUrl);
		
		log.info("getshareDataFromPlugin.getshareDataFromPlugin：单击轻应用分享插件分支yzjGroupId：{},  formid={}, pkid={}, callBackUrl：{}, webpageUrl：{}",
				yzjGroupId, formid, pkid, callBackUrl,webpageUrl);
		
		
    	arg.put("initdata", initData);
    	arg.put("sharedata", shareData);
    	return arg;

    }


    /**
     * Payload built from the open form when no plugin data is cached; the ticket-key handling
     * matches getshareDataFromPlugin.
     */
    private <T> Map<String, Object> getshareDataGeneral()
    {
    	Map<String, Object> arg = new HashMap<String,Object>();
    	
    	//获取Eid,KeyFile
    	 kd.bos.context.RequestContext requestContext = kd.bos.context.RequestContext.get();
    	
        String tenantID =kd.bos.entity.cache.CacheKeyUtil.getAcctId(); 
        String cacheType = kd.bos.login.CacheLoginData.getType4YzjEKey(tenantID);
        Map<String, String> mpEidKey = kd.bos.login.CacheLoginData.getCache(cacheType);
        String eid =mpEidKey.get("Eid");
        
        String sYzjPara = String.format("{\"privatevalue\":\"%s\",\"flag\":\"0\",\"bizNo\":\"NEXTCLOUDERP\"}", requestContext.getUserOpenId());
        String sKey="";
		try {
			sKey = getYzjTicketKey(sYzjPara,mpEidKey.get("KeyData"));
		} catch (Exception e) {
			log.error("获取用租户的KeyFile失败，导致无法无法调用云之家即时通讯组件。");
			arg.put("error", ResManager.loadKDString("获取用租户的KeyFile失败", "Cooperation_0", BOS_FORM_BUSINESS, new Object[0]));
			return arg;
		}
		
    	

		Map<String,Object> initData = new HashMap<String,Object>();
		String ticket="";  
	
		initData.put("eid", eid);
		initData.put("data", sKey);
		
        //分享内容的获取
        IDataModel model = this.getView().getService(IDataModel.class);
		// The form caption becomes the share title.
		String title = this.getView().getFormShowParameter().getFormConfig().getCaption().toString();
		String content="";
    	String openNewPage = "";
    	// The general branch sends a fixed thumbnail address as thumbUrl rather than thumbData.
    	String thumbUrl ="http://yunzhijia.com/pubacc/public/data/16/05/17/LbvBtFVR.jpg";
		String billNoField="";
		String billNo = "";
		
		// The bill number is read only when the entity type is a bill and names a bill-number
		// field; other forms fall through to the localized placeholder below.
		if(model.getDataEntityType() instanceof BillEntityType){	   
		 	BillEntityType billEntityType = (BillEntityType) model.getDataEntityType();
			billNoField = billEntityType.getBillNo();
			if(!StringUtils.isBlank(billNoField))
				billNo = (String)model.getValue(billNoField);
			
		}
		
    	// An empty string when the client URL contains neither action path that getShareUrl looks
    	// for.
    	String  formUrl=getShareUrl();
    	if(StringUtils.isBlank(billNo))
    		billNo = ResManager.loadKDString("空", "Cooperation_1", Cooperation.BOS_FORM_BUSINESS, new Object[0]);
		// With bill number X001 the content reads 单据编号为：[X001]的单据; with none it uses the localized
		// text for 空.
		content=String.format(ResManager.loadKDString("单据编号为：[%s]的单据", "Cooperation_2", Cooperation.BOS_FORM_BUSINESS, new Object[0]),billNo);
		String webpageUrl=formUrl;
    	
    	Map<String,Object> shareData = new HashMap<String,Object>();
    	shareData.put("content",content);
    	shareData.put("title", title);
    	shareData.put("thumbUrl", thumbUrl);
		shareData.put("webpageUrl", webpageUrl);
		
		log.info("getshareDataGeneral：单击轻应用分享另外分支的内容URL："+webpageUrl+", getshareDataFromPlugin.getshareDataFromPlugin：单击轻应用分享插件分支callBackUrl："+callBackUrl);
		
    	arg.put("initdata", initData);
    	arg.put("sharedata", shareData);
    	return arg;
    }
    
    
    /**
     * Builds a flat map with no initdata or sharedata nesting and no ticket key; title, content
     * and cellContent all carry appName, and thumbData and yzjGroupId are empty.
     */
    private <T> Map<String, Object> getshareDataOther()
    {         
		 String content="";
		 String webpageUrl="";
		 String cellContent="";
		 String sharedObject="all";
		 String formUrl = getShareUrl();
         content=appName;
		 cellContent=appName;
    	 String title = appName;
    	 callBackUrl="";
    	 
     	Map<String,Object> arg = new HashMap<String,Object>();	 
     	arg.put("appId", appId);
     	arg.put("appName", appName);
     	arg.put("lightAppId", lightAppId);
    	arg.put("title", title);
    	arg.put("content",content);
    	arg.put("thumbData","");
		arg.put("webpageUrl", formUrl);
		arg.put("cellContent", cellContent);
		arg.put("sharedObject", sharedObject);
		arg.put("callBackUrl", callBackUrl);
		arg.put("yzjGroupId", "");
		
		log.info("getshareDataOther：单击轻应用分享另外分支的内容URL："+webpageUrl);
    	
    	return arg;
    }
    
    /**
     * The base address is the client URL cut at the last /form/invokeAction.do, or failing that at
     * /form/batchInvokeAction.do. For example, /ierp/form/invokeAction.do with form F and pk 1
     * gives /ierp/integration/yzjShareOpen.do?formId=F&pkId=1.
     */
    private String getShareUrl()
    {
    	String formid=this.getView().getFormShowParameter().getFormId();
    	
    	String pkid="";
    	String formUrl="";
    	
    	Object view=this.getView();
    	// Only bill views carry a primary key in their show parameter, so other views share a URL
    	// with formId alone.
    	if(view instanceof IBillView)
    	{
    		BillShowParameter showParameter = (BillShowParameter) this.getView().getFormShowParameter();
    		if(!StringUtils.isBlank(showParameter.getPkId())) 
    			pkid=showParameter.getPkId().toString();
    	}
    	
    	kd.bos.context.RequestContext requestContext = kd.bos.context.RequestContext.get();
    	String clientUrl= requestContext.getClientUrl();
    	
        int last = clientUrl.lastIndexOf("/form/invokeAction.do");
        // A result of -1 (not found) or 0 (match at the very start) both fall back to the batch
        // action path.
        if(last <= 0) {
        	last = clientUrl.lastIndexOf("/form/batchInvokeAction.do");
        }
        // If neither action path is found past position 0, no URL is built and an empty string is
        // returned.
        if(last > 0) {
        	clientUrl = clientUrl.substring(0, last);
        	
        	
        	formUrl = clientUrl
        			+ "/integration/yzjShareOpen.do";
        	if (StringUtils.isNotBlank(formid)) {
        		formUrl = formUrl + "?formId=" + formid;
            }
        	if (StringUtils.isNotBlank(pkid)) {
        		formUrl = formUrl + "&pkId=" + pkid + "";
            }
        }
        return formUrl;

    }
    
    /**
     * Uses the same base-address rule as getShareUrl but appends the chat callback path. Base
     * /ierp with pk 1 and form F gives /ierp/auth/yzjChatCallbackAction.do?&pkid=1&formId=F, with
     * a lowercase pkid parameter.
     */
    private String getCallBackUrl()
    {
    	String formid=this.getView().getFormShowParameter().getFormId();
    	
    	String callBackUrl="";
    	
		// This cast expects the view's show parameter to be a BillShowParameter; any other type
		// throws ClassCastException.
		BillShowParameter showParameter = (BillShowParameter) this.getView().getFormShowParameter();		
		String pkid="";
		if(!StringUtils.isBlank(showParameter.getPkId())) 
			pkid=showParameter.getPkId().toString();    	
    	
    	kd.bos.context.RequestContext requestContext = kd.bos.context.RequestContext.get();
    	String clientUrl= requestContext.getClientUrl();
    	
        int last = clientUrl.lastIndexOf("/form/invokeAction.do");
        if(last <= 0) {
        	last = clientUrl.lastIndexOf("/form/batchInvokeAction.do");
        }
        if(last > 0) {
        	clientUrl = clientUrl.substring(0, last);
        	
        	callBackUrl = clientUrl
        			+ "/auth/yzjChatCallbackAction.do?";
        	
        	if (StringUtils.isNotBlank(pkid)) {
        		callBackUrl = callBackUrl + "&pkid=" + pkid ;
            }
        	
        	if (StringUtils.isNotBlank(formid)) {
        		callBackUrl = callBackUrl + "&formId=" + formid;
            }
        }
        return callBackUrl;

    }    

    /**
     * Mobile bill and mobile form views take the same cache-driven choice as pcShare; every other
     * view gets the flat payload from getshareDataOther. All three paths send the result under the
     * same action name.
     */
    private void sendshareData()
    {
    	Object view=this.getView();
    	
    	    if(view instanceof IMobileBillView || view instanceof IMobileView)    	
    	    {
    	   	  log.info("--------正在准备分享到云之家的信息...");
    	   	  IPageCache pageCache =  getView().getService(IPageCache.class);
    	   	  String syzjShareData = pageCache.get(Cooperation.YZJSHAREDATA);
    	   	  
    	   	  if(!StringUtils.isBlank(syzjShareData))
    	   	  {
            	   	//调用插件，指定分享内容。
        		    rtnArg = getshareDataFromPlugin();	    	
                    log.info("--------分享插件开始！");
    	   	  }
    	   	  else
    	   	  {
           	  // 分享移动通用单据
               rtnArg = getshareDataGeneral();
               log.info("--------分享移动通用单据开始！");    	 
    	   	  }

		     IClientViewProxy clientViewProxy = getView().getService(IClientViewProxy.class);
			

			 clientViewProxy.addAction("shareToYZJ_PC", rtnArg);    	          

             log.info("--------分享完毕！");
    	   

    	    }
    	      else
    	      {

    	    	  // 其它单据
                 rtnArg = getshareDataOther();
                 
    			  IClientViewProxy clientViewProxy = getView().getService(IClientViewProxy.class);
    			  clientViewProxy.addAction("shareToYZJ_PC", rtnArg);
    			  log.info("--------分享其他单据完毕！");
    	      }
    	      
    }
    
    
    /**
     * The handler reads only the first row, so with group ids g2 and g1 stored for one form and
     * pk, the ascending order returns g1. A null or blank result becomes an empty string.
     */
    private <T> String getGroupId(String formid,String pkid)
    { 
    	String strSQL = "SELECT FGROUPID FROM T_BAS_BILLYZJGROUP Where FFORMID=? AND FPKID=?  ORDER BY FGROUPID ";
    	 
    	 SqlParameter[] params = new SqlParameter[2];
    		// The parameters are bound by position in the order of the placeholders, form id
    		// first, then pk id.
    		params[0] = new SqlParameter(":FFORMID", java.sql.Types.VARCHAR, formid);
    		params[1] = new SqlParameter(":FPKID", java.sql.Types.VARCHAR, pkid);
        String  groupid= DB.query(DBRoute.basedata,strSQL, params, new ResultSetHandler<String>() {
            public String handle(ResultSet rs) throws Exception {
            	String sFdata = null; 
            	try {
					while (rs.next()) {
						sFdata =  rs.getString("FGROUPID");
						break;
					}
					return sFdata; 
				} catch (SQLException e) {
					// A SQL failure while reading the rows is rethrown as a KDException carrying
					// the sQL error code.
					throw new KDException(e, BosErrorCode.sQL, String.format("Error:%s", e.getMessage()));
				}
            }
        });

        if(StringUtils.isBlank(groupid))
        	groupid="";
        
        return groupid;
        
    }
    
    
    /**
     * Loads YzjCooperationUtils by name at run time and calls its no-argument getThumbData. A
     * missing class or method, or an exception thrown inside the call, becomes a RuntimeException.
     */
    private static String  getThumbData()
    {
        String result="";
        
        try {
            Class<?> servie = Class.forName("kd.bos.utils.YzjCooperationUtils");         
            Method method = servie.getMethod("getThumbData");
            result=(String) method.invoke(servie);
	    }catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException
	    | IllegalAccessException e) {
	    		throw new RuntimeException(e.getMessage(), e);
	    }
        
        return result; 	
       
    }
    
/**
 * Calls YzjCooperationUtils.getYzjTicketKey(content, key) by reflection. Every reflective failure
 * is wrapped in a RuntimeException, which both share builders catch and turn into their "error"
 * entry.
 */
private String getYzjTicketKey(String content,String key){


        
        try {
            Class<?> servie = Class.forName("kd.bos.utils.YzjCooperationUtils");
            
            Method method = servie.getMethod("getYzjTicketKey", new Class[] { String.class,String.class });
            
            return (String) method.invoke(servie, new Object[] { content,key});
		
        }
		 catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException
         | IllegalAccessException e) {
         throw new RuntimeException(e);
     }

 }

}
