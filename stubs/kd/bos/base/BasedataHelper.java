// Stand-in for the platform's BasedataHelper.
package kd.bos.base;

public class BasedataHelper {
}
