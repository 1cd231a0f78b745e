// Stand-in for the platform's ILogService: the operation log, kept in memory.
package kd.bos.log.api;

import java.util.ArrayList;
import java.util.List;

public class ILogService {
    private final List<OpLogAppInfo> logs = new ArrayList<>();

    public void addLog(OpLogAppInfo log) {
        logs.add(log);
    }

    public List<OpLogAppInfo> getLogs() {
        return logs;
    }
}
