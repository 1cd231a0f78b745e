// Stand-in for the platform's NavigationCache.
package kd.bos.form.operate;

public class NavigationCache {
}
