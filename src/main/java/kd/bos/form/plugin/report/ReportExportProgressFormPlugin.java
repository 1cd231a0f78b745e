/*
 * Drives the modal progress form for a report export: it dispatches a realtime scheduled job that
 * runs the export task, then polls that task's TaskInfo on each progress-bar tick to show the
 * percent and row counts, and on success downloads the file through the parent report view. State
 * lives in the page cache (task id, serialized job form info, and the start, finished and suspend
 * flags). When the form is reopened for an existing task, custom parameters take priority over
 * that cache. Cancel raises a suspend marker in the app cache. Moving the export to the background
 * registers the task with the client task list and starts a monitor thread.
 */
package kd.bos.form.plugin.report;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.report.ReportException;
import kd.bos.entity.report.ReportTaskParam;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.report.ReportView;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.BackgroundTaskSubscriber;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.TaskClientProxy;
import kd.bos.service.lookup.ServiceLookup;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.bos.threads.ThreadPools;

/**
 * The plugin listens to its own progress bar, so onProgress is where all polling of the task
 * happens.
 */
public class ReportExportProgressFormPlugin extends AbstractFormPlugin implements
		ProgresssListener
{
	  public static final String FORMID_EXPORTDATAPROGRESS = "bos_reportexportprogress";
	  private static final String BOS_FORM_BUSINESS = "bos-form-business";
	  public static final String CUSTPARAM_CONTEXT = "requestcontext";
	  public  static final String CUSTPARAM_ENTITYNAME = "entityname";
	  public static final String CUSTPARAM_ENTITYNUMBER = "entitynumber";
	  private static final String BACKGROUND_ACTIONID = "background_actionid";
	  public static final String CACHEKEY_TASKID = "export_taskid";
	  public static final String CACHEKEY_JOBFORMINFO = "export_jobforminfo";
	  private static final String KEY_BILLNAME = "listname";//标题
	  private static final String KEY_TOTAL = "total";//总计
	  private static final String KEY_COMPLETE = "complete";//完成度
	  private static final String KEY_INITTIPS = "inittips";
	  private static final String KEY_PROGRESSDATAS = "progressdatas";
	  private static final String KEY_PROGRESSBAR = "progressbarap";
	  private static final String CACHEKEY_ISSTART = "isstart";
	  private static final String CACHEKEY_ISFINISHED = "isfinished";
	  /**
	   * Set only by closeForm so that beforeClosed lets a close started by this plugin through.
	   * Unlike the other flags, it is held in the instance, not in the page cache.
	   */
	  private boolean canClose = false;
	  /**
	   * Filled lazily by getParentView.
	   */
	  private IFormView parentView;

	private static final String EXPORTAPP = "report_exp";
	
	private static Log log = LogFactory.getLog(ReportExportProgressFormPlugin.class);

	public void registerListener(EventObject e)
	{
		ProgressBar progressbar = (ProgressBar)getControl("progressbarap");
	    progressbar.addProgressListener(this);
	    addClickListeners(new String[] { "btncancel", "btnok" });
	}
	
	public void click(EventObject evt)
	{
		// Cancel only raises markers; this method makes no scheduler call. The app cache entry
		// (key and value are the same string) is what downloadFile checks at completion to skip
		// the download. The page cache flag makes beforeClosed refuse to close until
		// showTipNotification resets it.
		String controlKey = ((Control)evt.getSource()).getKey();
	    if ("btncancel".equals(controlKey)) {
	      LocaleString stoppingTip = new LocaleString(ResManager.loadKDString("导出正在终止，请稍等。", "ReportExportProgressFormPlugin_0", "bos-form-business",
	        new Object[0]));
	      getView().showLoading(stoppingTip);
	      getView().setVisible(Boolean.valueOf(false), new String[] { "exportpanel" });
	      getCurrentAppCache().put(getCurrentAppCacheKey(), getCurrentAppCacheKey());
	      setSuspending(true);
	    } else if ("btnok".equals(controlKey)) {
	      toBackground();
	    }
	}
	
	/**
	 * Answers the confirmation raised in beforeClosed: a Yes result moves the export to the
	 * background, and any other result restarts the bar that beforeClosed stopped.
	 */
	public void confirmCallBack(MessageBoxClosedEvent messageboxclosedevent)
	{
		  super.confirmCallBack(messageboxclosedevent);
		  if (messageboxclosedevent.getResult() == MessageBoxResult.Yes) {
		    //no need to check, because no other message box.
		    toBackground();
		  } else {
		    ProgressBar bar = (ProgressBar)getControl("progressbarap");
		    bar.start();
		  }
	}
	
	/**
	 * Closing is allowed only after the export has started and while no cancel is pending. If the
	 * task is not finished and the close did not come from closeForm, it asks about moving to the
	 * background, stops the bar so no polls run while the box is open, and cancels this close. If
	 * the export has not started or a cancel is pending, the close is always refused.
	 */
	public void beforeClosed(BeforeClosedEvent e) {
		   if ((isStart()) && (!isSuspending()))
		   {
		      if ((!this.canClose) && (!isFinished())) {
		        if (StringUtils.isNotBlank(getTaskId())) {
		          ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("CLOSE_CONFIRMED", this);
		          getView().showConfirm(
		            ResManager.loadKDString("您确认要把导出转为后台执行？", 
		            "ReportExportProgressFormPlugin_1", "bos-form-business", new Object[0]),
		            MessageBoxOptions.OKCancel, confirmCallBackListener);
		          stopBar();
		          e.setCancel(true);
		        }
		      }
		      return;
		   }
		   e.setCancel(true);
	}
	
	/**
	 * Covers both a fresh export (no task id, so a job is dispatched) and a form reopened from the
	 * background task list with an export_taskid custom parameter (only marked as started). The
	 * current state is then shown at once instead of waiting for the first tick.
	 */
	public void afterBindData(EventObject e) {
		   super.afterBindData(e);
		   Label title = (Label)getControl("listname");
		   String format = ResManager.loadKDString("正在导出%s，完成后将自动下载", "ReportExportProgressFormPlugin_2", "bos-form-business", new Object[0]);
		   title.setText(String.format(format, new Object[] {getEntityName()}));
		   
		   startBar();	   
		   if (StringUtils.isBlank(getTaskId())) {
		     dispatchTask();
		   } else {
		     setStart(true);
		   }

		   String taskId = getTaskId();
		   if (StringUtils.isNotBlank(taskId)) {
		     TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);		     
		     int progress = taskInfo.getProgress();
		     // Capped so the bar reaches 100 only in complete after the download; a task reporting
		     // 100 still shows 99 here.
		     if (progress >= 100) {
		       progress = 99;
		     }
		     ProgressBar bar = (ProgressBar)getView().getControl("progressbarap");
		     bar.setPercent(progress);
		     showExportDetails(taskInfo);
		   }
	}
	
	public void onProgress(ProgressEvent e)
	{
		String taskId = getTaskId();
		// The flag is read before setStart(true), so a first tick with no task id dispatches the
		// job once; later ticks see start as true and just return while no task id exists.
		boolean start = isStart();
		setStart(true);
		if ((!start) && (StringUtils.isBlank(taskId))) {
			dispatchTask();
			return;
		}
		if (StringUtils.isBlank(taskId)) {
			return;
		}
		TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
		// Ended tasks, failed or not, go to complete, which needs two ended polls before it
		// downloads.
		if (taskInfo.isTaskEnd()) {
			complete(taskInfo, e);
		} else {
			int progress = taskInfo.getProgress();
			if (progress >= 100) {
				progress = 99;
			}
			e.setProgress(progress);
			showExportDetails(taskInfo);
		}
	}
	
	private void toBackground() {
		// Closing first sets canClose, so beforeClosed lets this close through.
		closeForm();

		String taskId = getTaskId();
		if (StringUtils.isBlank(taskId)) {
			return;
		}

		TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
		// A task already held by TaskClientProxy is not added again, so no second monitor is
		// started for it.
		if (TaskClientProxy.isExistTask(taskId)) {
			return;
		}

		// The parent is cast to ReportView without a check. The task id and the "backgroundExport"
		// type are recorded on the report task parameter of "reportlistap", and that value is
		// written back even when it is null.
		ReportView parentView = (ReportView) getParentView();
		ReportTaskParam param = parentView.getReportCache()
				.getReportTaskParam(parentView.getPageId(),
						"reportlistap");
		if (param != null) {
			param.setTaskId(taskId);
			param.setTaskType("backgroundExport");
		}

		parentView.getReportCache().setReportTaskParam(parentView.getPageId(),
				"reportlistap", param);

		JobFormInfo jobFormInfo = getJobFormInfo();
		// Registers the task in the client task list and runs a one-off BackgroundTaskSubscriber
		// on the "task-background-monitor" pool with the current request context.
		TaskClientProxy.addTask(getView(), jobFormInfo, taskInfo);
		BackgroundTaskSubscriber subscriber = new BackgroundTaskSubscriber(
				RequestContext.get(), jobFormInfo, taskId);
		ThreadPools.executeOnce("task-background-monitor", subscriber);
	}

	  private JobFormInfo getJobFormInfo()
	  {
	    String str = null;
	    if (getView().getFormShowParameter().getCustomParams().containsKey("export_jobforminfo")) {
	      str = (String)getView().getFormShowParameter().getCustomParam("export_jobforminfo");
	    } else {
	      str = getPageCache().get("export_jobforminfo");
	    }
	    if (StringUtils.isBlank(str)) {
	      return null;
	    }
	    return SerializationUtils.fromJsonString(str, JobFormInfo.class);
	  }
	

	  private void showExportDetails(TaskInfo taskInfo) {
	    // Task data is a JSON map. A missing total or complete count is shown as the localized
	    // "unknown" text.
	    String strData = taskInfo.getData();
	    if (StringUtils.isBlank(strData)) {
	      return;
	    }
	    
	    String unknown = ResManager.loadKDString("未知", "ReportExportProgressFormPlugin_3", "bos-form-business",
	        new Object[0]);
	    Map<String, Object> data = SerializationUtils.fromJsonString(strData, Map.class);
	    String total = data.containsKey("total") ?  String.valueOf(data.get("total")) : unknown;
	    String complete = data.containsKey("complete") ? String.valueOf(data.get("complete")) : unknown;

	    boolean isLargeData = false;
	    IFormView parentView = getParentView();
	    // For a large-data parent report, the total panel is hidden and the total label is never
	    // filled.
	    if ((parentView instanceof ReportView)) {
	      ReportView reportView = (ReportView)parentView;
	      isLargeData = reportView.isLargeData();
	    }
	    if (isLargeData) {
	      getView().setVisible(Boolean.valueOf(false), new String[] { "flexpanelap1" });
	    } else {
	      Label totalLabel = (Label)getControl("total");
	      totalLabel.setText(total);
	    }
	    Label completeLabel = (Label)getControl("complete");
	    completeLabel.setText(complete);

	    // Once the task reports a total, hides the initial tips and updates the "progressdatas"
	    // control metadata with gr set to 1.
	    if (data.containsKey("total")) {
	      getView().setVisible(Boolean.valueOf(false), new String[] { "inittips" });

	      Map<String, Object> notHidden = new HashMap<String, Object>();
	      notHidden.put("gr", Integer.valueOf(1));
	      getView().updateControlMetadata("progressdatas", notHidden);
	    }
	  }
	
		private void complete(TaskInfo taskInfo, ProgressEvent e) {
		    IFormView parentView = getParentView();

		    // The flag is read before it is set. The first ended poll sees false, so it sets 99,
		    // refreshes the counts and returns. The next ended poll sees true and goes on to the
		    // download. A FAILED status is handled on every ended poll, before this check.
		    boolean isFinished = isFinished();
		    setFinished(true);
		    
		    Map<String, Object> taskData = getTaskCustData(taskInfo);
		    // The error text depends on the "cellDataSizeIsOver" marker in the parent's page
		    // cache. The ok button is disabled so a failed export cannot be moved to the
		    // background, and stopping the bar ends the polling.
		    if (StringUtils.equalsIgnoreCase("FAILED", taskInfo.getStatus())) {
		      String errMsg = "";
		      if (StringUtils.isNotEmpty(parentView.getPageCache().get("cellDataSizeIsOver"))) 
		        errMsg = ResManager.loadKDString("检测到单元格字符超出Excel限制，导出失败。", "ReportExportProgressFormPlugin_7", "bos-form-business",new Object[0]);
		      else {
		        errMsg = ResManager.loadKDString("导出失败，请查日志分析", "ReportExportProgressFormPlugin_4",
		          "bos-form-business", new Object[0]);
		      }
		      getView().setEnable(Boolean.valueOf(false), new String[] { "btnok" });
		      getView().showErrorNotification(errMsg);
		      stopBar();
		      return;
		    }
		    if (!isFinished) {
		      e.setProgress(99);
		      showExportDetails(taskInfo);
		      return;
		    }

		    getView().setEnable(Boolean.valueOf(false), new String[] { "btnok" });
		    parentView = getParentView();
		    	    
		    downloadFile(parentView, taskData);
		    // The download and messages were issued on the parent view; sending its actions
		    // through this view delivers them to the client with this response.
		    getView().sendFormAction(parentView);
		    e.setProgress(100);
		    stopBar();
		    closeForm();
		    // Clears the entity's suspend marker so a later export of the same entity is not
		    // treated as cancelled.
		    getCurrentAppCache().remove(getCurrentAppCacheKey());
		  }

		
		private IAppCache getCurrentAppCache() {
		      // The cache is looked up by the app id of the entity's metadata, not by page, so the
		      // key carries the entity number to keep entities apart.
		      return AppCache.get(EntityMetadataCache.getDataEntityType(getEntityNumber()).getAppId());
		}
		
		private void closeForm() {
		    // canClose must be set before close() so beforeClosed lets it through. The progress
		    // page id recorded for the task is cleared.
		    this.canClose = true;
		    TaskClientProxy.setProgressPageId(getTaskId(), "");
		    getView().close();
		  }
		
		private Map<String, Object> getTaskCustData(TaskInfo taskInfo) {
		    String strData = taskInfo.getData();
		    if (StringUtils.isBlank(strData)) {
		      // An empty map keeps callers working with the map itself when the task wrote no
		      // data.
		      return new HashMap<String, Object>();
		    }
		    return (Map<String, Object>)SerializationUtils.fromJsonString(strData, Map.class);
		  }

		private void startBar() {
		    ProgressBar bar = (ProgressBar)getView().getControl("progressbarap");
		    bar.start();
		}
		  
		private void stopBar() {
		    ProgressBar bar = (ProgressBar)getView().getControl("progressbarap");
		    bar.stop();
		  }
		  
		/**
		 * Checks run in order. If the counts differ, the export is treated as stopped. If a
		 * suspend marker is present, the export is treated as stopped and the marker is removed.
		 * Otherwise the URL is downloaded when it is non-blank and any message is shown. For
		 * example, complete 500, total 500 and no marker leads to the download. equals compares
		 * the deserialized objects, so the two counts must also be of the same type.
		 */
		private void downloadFile(IFormView view, Map<String, Object> taskData) {
		    if (!taskData.get("complete").equals(taskData.get("total"))) {
		      showTipNotification(view);
		      return;
		    }
		    if (getCurrentAppCache().get(getCurrentAppCacheKey(), String.class) != null) {
		      showTipNotification(view);
		      getCurrentAppCache().remove(getCurrentAppCacheKey());
		      return;
		    }
		    if (taskData.containsKey("downloadurl")) {
		      String url = (String)taskData.get("downloadurl");
		      if (StringUtils.isNotBlank(url)) {
		        view.download(url);
		      }
		    }
		    
		    Object messageType = taskData.get("messageType");
		    Object message = taskData.get("message");
		    if(messageType != null && message != null){
		    	// messageType is parsed as an int. A value matching SHOW_NOTIFICATION_MSG shows an
		    	// error notification, and any other value shows a message box.
		    	if (Integer.parseInt(messageType.toString()) == ReportException.ShowType.SHOW_NOTIFICATION_MSG.getType()) {
		    		view.showErrorNotification(message.toString());
		    	}else{
		    		view.showMessage(message.toString());
		    	}
		    }
		    
		}
		  
		private void showTipNotification(IFormView view) {
		    // Hides the loading text shown by cancel and clears the suspending flag, so
		    // beforeClosed then permits closeForm.
		    view.hideLoading();
		    setSuspending(false);
		    
		    String msg = ResManager.loadKDString("导出数据已被中止。", "ReportExportProgressFormPlugin_5",
		      "bos-form-business", new Object[0]);
		    view.showTipNotification(msg);
		}

		private boolean isSuspending() {
		    // Uses the same key string as the app cache marker, but here the value is "true" or
		    // "false"; a blank value counts as false.
		    String suspending = getPageCache().get(getCurrentAppCacheKey());
		    if (StringUtils.isBlank(suspending)) {
		      return false;
		    }
		    return Boolean.parseBoolean(suspending);
		}

		private void setSuspending(boolean suspending) {
		    getPageCache().put(getCurrentAppCacheKey(), String.valueOf(suspending));
		}
		
		private String getCurrentAppCacheKey() {
		      // For example, entity number "abc" gives "EXPT_SUSPEND_abc".
		      return "EXPT_SUSPEND_" + getEntityNumber();
		}
		
		private String getEntityNumber() {
		    return (String)getView().getFormShowParameter().getCustomParam("entitynumber");
		}
		
		private String getEntityName() {
		    return (String)getView().getFormShowParameter().getCustomParam("entityname");
		}
	
	  private void dispatchTask() {
	    // Dispatches first, then stores the task id and job info in the page cache, so later
	    // polls, getJobFormInfo and toBackground find them.
	    JobFormInfo jobFormInfo = buildJobFormInfo();
	    String taskId = ScheduleServiceHelper.dispatch(jobFormInfo.getJobInfo());
	    putTaskId(taskId);
	    putJobFormInfo(jobFormInfo);
	    setStart(true);
	  }
	
	  private void putJobFormInfo(JobFormInfo jobFormInfo) {
	    if (jobFormInfo == null) {
	      getPageCache().remove("export_jobforminfo");
	    } else {
	      String str = SerializationUtils.toJsonString(jobFormInfo);
	      getPageCache().put("export_jobforminfo", str);
	    }
	  }

	private JobFormInfo buildJobFormInfo() {
		JobInfo jobInfo = new JobInfo();
		String name = String
				.format(ResManager.loadKDString("报表导出 - %s",
						"ReportExportProgressFormPlugin_6",
						"bos-form-business", new Object[0]), getEntityName());
		jobInfo.setName(name);
		jobInfo.setJobType(JobType.REALTIME); // 后台任务都是一次性立即执行的实时任务
		// The user id is parsed as a long, so a non-numeric id throws NumberFormatException and no
		// job is dispatched.
		jobInfo.setRunByUserId(Long
				.parseLong(RequestContext.get().getUserId()));
	    jobInfo.setRunByLang(Lang.get());		

		String routeAppId = getView().getFormShowParameter().getServiceAppId();

		// Route choice, for example with service app "xx": "xx.export" is used when ServiceLookup
		// resolves it to itself. Otherwise "report_exp" is used if it is deployed, and otherwise
		// the route stays "xx". A blank service app id is left as it is.
		if (StringUtils.isNotBlank(routeAppId)) {
			String subRouteAppId = routeAppId + ".export";
			// 通过路由判断，如果存在"大数据量导出"路由则使用该路由
			if (subRouteAppId.equals(ServiceLookup
					.getServiceAppId(subRouteAppId))) {
				routeAppId = subRouteAppId; // 使用大数据量导出路由
			// 如果不存在"大数据量导出"路由，则判断是否存在统一导出中心是否存在
			} else if (ServiceLookup.hasDeployedAppId(EXPORTAPP)) {
				routeAppId = EXPORTAPP; // 使用统一导出中心路由
			}
		}
		
		log.info("报表导出构建任务对象 buildJobFormInfo ---- routeAppId : " + routeAppId);
		
		jobInfo.setAppId(routeAppId);
		jobInfo.setTaskClassname("kd.bos.mvc.export.ReportExportDataTask");

		// The job parameters carry the request context object itself, along with the entity, the
		// parent page and the permission item of this form.
		Map<String, Object> params = new HashMap<String, Object>();
	    params.put("requestcontext", RequestContext.get());
	    params.put("entitynumber", getEntityNumber());
	    params.put("entityname", getEntityName());
	    params.put("parentpageid", getView().getFormShowParameter().getParentPageId());
	    params.put("appId", getView().getFormShowParameter().getServiceAppId());
	    
	    params.put("permissionItemId",getView().getFormShowParameter().getCustomParam("permissionItemId"));//判断导出权限
	    jobInfo.setParams(params);

		JobFormInfo jobFormInfo = new JobFormInfo(jobInfo);
		jobFormInfo.setParentPageId(getView().getFormShowParameter()
				.getParentPageId());
		jobFormInfo.setRootPageId(getView().getFormShowParameter()
				.getRootPageId());
		// Copies all of this form's custom parameters into the JobFormInfo parameters.
		// ReportExportTaskClick puts them back as custom parameters on reopening, which is how
		// entitynumber and entityname reach the reopened form.
		jobFormInfo.getParams().putAll(
				getView().getFormShowParameter().getCustomParams());

		// The caller's close callback is kept. Otherwise a ReportExportCallBack callback with the
		// background action id is used.
		if (getView().getFormShowParameter().getCloseCallBack() != null) {
			jobFormInfo.setCloseCallBack(getView().getFormShowParameter()
					.getCloseCallBack());
		} else {
			CloseCallBack closeCallBack = new CloseCallBack(
					ReportExportCallBack.class.getName(), BACKGROUND_ACTIONID);
			jobFormInfo.setCloseCallBack(closeCallBack);
		}

		// A click on the background task entry is handled by ReportExportTaskClick.
		jobFormInfo.setClickClassName(ReportExportTaskClick.class.getName());
		jobFormInfo.setTimeout(7200);
		return jobFormInfo;
	}
	private String getTaskId() {
		// The custom parameter comes first, because a reopened form receives the task id from
		// ReportExportTaskClick. A fresh form falls back to the id stored by putTaskId.
		if (getView().getFormShowParameter().getCustomParams()
				.containsKey(CACHEKEY_TASKID)) {
			return (String) getView().getFormShowParameter().getCustomParam(
					CACHEKEY_TASKID);
		}
		return getPageCache().get(CACHEKEY_TASKID);
	}
	private void putTaskId(String taskId) {
		getPageCache().put(CACHEKEY_TASKID, taskId);
	}
	private boolean isStart() {
		// An absent or blank entry counts as false; isFinished follows the same rule.
		String start = getPageCache().get(CACHEKEY_ISSTART);
		if (StringUtils.isBlank(start)) {
			return false;
		}
		return Boolean.parseBoolean(start);
	}
	private void setStart(boolean start) {
		getPageCache().put(CACHEKEY_ISSTART, String.valueOf(start));
	}
	private boolean isFinished() {
		String finished = getPageCache().get(CACHEKEY_ISFINISHED);
		if (StringUtils.isBlank(finished)) {
			return false;
		}
		return Boolean.parseBoolean(finished);
	}
	private void setFinished(boolean finished) {
		getPageCache().put(CACHEKEY_ISFINISHED, String.valueOf(finished));
	}
	private IFormView getParentView() {
		// The parent view is fetched without plugins by the parent page id, and only on first use.
		if (this.parentView == null) {
			this.parentView = getView().getViewNoPlugin(
					getView().getFormShowParameter().getParentPageId());
		}
		return this.parentView;
	}
}
