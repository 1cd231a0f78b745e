// Stand-in for the platform's DBType: the kinds of database.
package kd.bos.db;

public enum DBType {
    Oracle, DM, MySQL, PostgreSQL
}
