// Stand-in for the platform's MutexHelper.
package kd.bos.form.operate;

public class MutexHelper {
}
