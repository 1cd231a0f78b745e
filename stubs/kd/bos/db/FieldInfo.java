// Stand-in for the platform's FieldInfo.
package kd.bos.db;

public class FieldInfo {
}
