// Stand-in for the platform's FieldInfo: the type of a table's column entries in the debug form's column check; it holds nothing here.
package kd.bos.db;

public class FieldInfo {
}
