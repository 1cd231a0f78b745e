// Stand-in for the platform's Account: a data centre account and its databases.
package kd.bos.dc.api.model;

import java.util.List;

public class Account {
    private final List<DBInstance> dbInstances;

    public Account(List<DBInstance> dbInstances) {
        this.dbInstances = dbInstances;
    }

    public List<DBInstance> getDBInstanceList() {
        return dbInstances;
    }
}
