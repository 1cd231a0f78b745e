// Stand-in for the platform's ORMUtil.
package kd.bos.form.field;

public class ORMUtil {
}
