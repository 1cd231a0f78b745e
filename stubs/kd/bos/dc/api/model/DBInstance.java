// Stand-in for the platform's DBInstance: a database of an account and the route it serves.
package kd.bos.dc.api.model;

public class DBInstance {
    private final String routeKey;
    private final String dbInstance;

    public DBInstance(String routeKey, String dbInstance) {
        this.routeKey = routeKey;
        this.dbInstance = dbInstance;
    }

    public String getRouteKey() {
        return routeKey;
    }

    public String getDBInsatnce() {
        return dbInstance;
    }
}
