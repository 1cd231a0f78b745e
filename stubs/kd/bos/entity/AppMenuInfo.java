// Stand-in for the platform's AppMenuInfo: a runtime menu of an app: its id and name.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class AppMenuInfo {
    private final String id;
    private final LocaleString name;

    public AppMenuInfo(String id, LocaleString name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public LocaleString getName() {
        return name;
    }
}
