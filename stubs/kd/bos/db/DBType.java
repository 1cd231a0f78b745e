// Stand-in for the platform's DBType.
package kd.bos.db;

public class DBType {
}
