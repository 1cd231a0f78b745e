// Stand-in for the platform's BuildFormDesignMeta: names a form's metadata (id, number, table) whose caches are cleared.
package kd.bos.metadata;

public class BuildFormDesignMeta {
    private String id;
    private String number;
    private String tableName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
