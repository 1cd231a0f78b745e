// Stand-in for the platform's AdminAppResult.
package kd.bos.permission.api;

public class AdminAppResult {
}
