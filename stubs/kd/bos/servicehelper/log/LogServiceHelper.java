// Stand-in for the platform's LogServiceHelper: the operation log, in memory (cleared by the host's reset).
package kd.bos.servicehelper.log;

import java.util.ArrayList;
import java.util.List;

import kd.bos.log.api.AppLogInfo;
import kd.bos.service.ServiceFactory;

public class LogServiceHelper {
    private final List<AppLogInfo> logs = new ArrayList<>();

    public static void addLog(AppLogInfo info) {
        ServiceFactory.getService(LogServiceHelper.class).logs.add(info);
    }

    /** The entries logged, in order. */
    public static List<AppLogInfo> getLogs() {
        return ServiceFactory.getService(LogServiceHelper.class).logs;
    }
}
