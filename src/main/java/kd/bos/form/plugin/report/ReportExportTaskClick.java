/*
 * Handles a click on a background report-export task entry. While the task runs, it reopens the
 * modal progress form inside the parent view; once the task has ended, it shows the failure or
 * opens the export detail form. Reopening passes the job parameters, the serialized job form info
 * and the task id as custom parameters, which ReportExportProgressFormPlugin reads before its page
 * cache.
 */
package kd.bos.form.plugin.report;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.AbstractTaskClick;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.TaskClientProxy;
import kd.bos.schedule.form.event.ClickEventArgs;

public class ReportExportTaskClick extends AbstractTaskClick
{
	  private static final String BOS_FORM_BUSINESS = "bos-form-business";

	public void click(ClickEventArgs e) {
		super.click(e);

		TaskInfo taskInfo = queryTask();
		if (taskInfo == null) {
			return;
		}

		if (!taskInfo.isTaskEnd()) {
			showProgress();
		} else {
			complete(taskInfo);
		}

		IFormView view = getParentView();
		// When the parent view differs from the main view, its queued actions are sent through the
		// main view so they reach the client.
		if (view != null && !StringUtils.equals(getMainView().getPageId(), view.getPageId()))
			getMainView().sendFormAction(view);
	}

	private void showProgress() {
		// Returns early when isExistProgressForm is true.
		if (isExistProgressForm()) {
			return;
		}

		IFormView view = getParentView();
		JobFormInfo jobFormInfo = getJobFormInfo();
		if ((view == null) || (jobFormInfo == null)) {
			getMainView().showMessage(
					ResManager.loadKDString(
							"启动导出任务的列表界面已关闭，无法再打开导出进度界面",
							"ReportExportTaskClick_0", 
							"bos-form-business", new Object[0]));
			return;
		}
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId(ReportExportProgressFormPlugin.FORMID_EXPORTDATAPROGRESS);

		showParameter.getOpenStyle().setShowType(ShowType.Modal);

		showParameter.getCustomParams().putAll(jobFormInfo.getParams());
		showParameter.getCustomParams().put("export_jobforminfo",
				SerializationUtils.toJsonString(jobFormInfo));
		showParameter.getCustomParams().put("export_taskid", getTaskId());

		view.showForm(showParameter);

		// Records the new progress page id for the task; the progress plugin's closeForm clears it
		// again.
		setProgressPageId(showParameter.getPageId());
	}

	private void complete(TaskInfo taskInfo) {
		IFormView view = getParentView();
		if (view == null) {
			view = getMainView();
		}
		String strData = taskInfo.getData();
		if (StringUtils.isNotBlank(strData)) {
			Map<String, Object> data = (Map<String, Object>) SerializationUtils
					.fromJsonString(strData, Map.class);
			// A true fail flag with a non-blank failmessage in the task data takes precedence over
			// the task status: the message is shown and no detail form opens.
			if ((data.containsKey("fail"))
					&& (data.containsKey("failmessage"))) {
				boolean fail = (Boolean) data.get("fail");
				String failmessage = (String) data.get("failmessage");
				if ((fail) && (StringUtils.isNotBlank(failmessage))) {
					view.showMessage(failmessage);
					return;
				}
			}
		}

		// A failure status or missing data shows the failure reason, or a tip when there is none;
		// otherwise the detail form opens.
		if (taskInfo.isFailure() || StringUtils.isBlank(strData)) {
			showFailMessage(view, taskInfo);
		} else {
			showExportDetailForm(view);
		}
	}

	private void showFailMessage(IFormView view, TaskInfo taskInfo) {
		String failureReason = taskInfo.getFailureReason();
		if (StringUtils.isNotBlank(failureReason)) {
			view.showErrMessage(failureReason, "");
		} else
			view
					.showTipNotification(ResManager.loadKDString(
							"后台任务已终止，请刷新页面。",
							"ReportExportTaskClick_1",
							"bos-form-business", new Object[0]));
	}

	private void showExportDetailForm(IFormView view) {
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("bos_report_export_task");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.setCustomParam("taskId", getTaskId());
		view.showForm(showParameter);

		// The task is removed from the client task list after the detail form is shown.
		TaskClientProxy.delTask(getMainView(), getTaskId());
	}
}
