// Stand-in for the platform's AppInfo.
package kd.bos.entity;

public class AppInfo {
}
