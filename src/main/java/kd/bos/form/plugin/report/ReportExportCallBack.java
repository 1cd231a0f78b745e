/*
 * Acts on a closed form's return data to download an exported file and show an optional message.
 * closedCallBack reads a "taskinfo" JSON string from the return map and turns it into a TaskInfo.
 * downloadFile then parses that task's own data JSON. A missing view, return data, key or blank
 * string ends the callback without doing anything.
 */
package kd.bos.form.plugin.report;

import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.report.ReportException;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.schedule.api.TaskInfo;

public class ReportExportCallBack implements ICloseCallBack {

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        if (e.getView() == null) {
            return;
        }
        if (e.getReturnData() == null) {
            return;
        }
        // The return data must be a map from string to string; "taskinfo" holds the whole
        // serialized task.
        Map<String, String> returnData = (Map<String, String>) e.getReturnData();
        if (!returnData.containsKey("taskinfo")) {
            return;
        }

        String taskInfoStr = returnData.get("taskinfo");
        if (StringUtils.isBlank(taskInfoStr)) {
            return;
        }
        TaskInfo taskInfo = SerializationUtils.fromJsonString(taskInfoStr, TaskInfo.class);

        downloadFile(e.getView(), taskInfo);
    }

    private void downloadFile(IFormView view, TaskInfo taskInfo) {

        final  String strData = taskInfo.getData();
        if (StringUtils.isBlank(strData)) {
            return;
        }
        // The task data is a second JSON object nested as a string inside the task JSON, so it is
        // parsed separately.
        final Map<String, Object> data = SerializationUtils.fromJsonString(strData, Map.class);
        String url = (String) data.get("downloadurl");
        if (StringUtils.isNotBlank(url)) {
            // The download and the message below are independent, so one result can trigger both.
            view.download(url);
        }
        // 业务自定义类型和提示内容返回
        Object messageType = data.get("messageType");
        Object message = data.get("message");
        if (messageType != null && message != null) {
            // messageType must be integer text; a value that matches neither show type shows
            // nothing.
            if (Integer.parseInt(messageType.toString()) == ReportException.ShowType.SHOW_NOTIFICATION_MSG.getType()) {
                view.showErrorNotification(message.toString());
            } else if (Integer.parseInt(messageType.toString()) == ReportException.ShowType.SHOW_MESSAGE.getType()) {
                view.showMessage(message.toString());
            }
        }

    }

}
