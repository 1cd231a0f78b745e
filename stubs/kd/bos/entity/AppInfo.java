// Stand-in for the platform's AppInfo: the runtime information of an app: its name, and whether it runs (deployed).
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class AppInfo {
    private final LocaleString name;
    private final boolean realRuntime;

    public AppInfo(LocaleString name, boolean realRuntime) {
        this.name = name;
        this.realRuntime = realRuntime;
    }

    public LocaleString getName() {
        return name;
    }

    public boolean isRealRuntime() {
        return realRuntime;
    }
}
