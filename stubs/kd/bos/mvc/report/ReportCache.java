// Stand-in for the platform's report cache of a page: the task parameter of each report list, by page id and list key.
package kd.bos.mvc.report;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.report.ReportTaskParam;

public class ReportCache {
    private final Map<String, ReportTaskParam> params = new HashMap<>();

    public ReportTaskParam getReportTaskParam(String pageId, String listKey) {
        return params.get(pageId + "/" + listKey);
    }

    public void setReportTaskParam(String pageId, String listKey, ReportTaskParam param) {
        params.put(pageId + "/" + listKey, param);
    }
}
