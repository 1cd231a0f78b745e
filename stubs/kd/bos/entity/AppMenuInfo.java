// Stand-in for the platform's AppMenuInfo.
package kd.bos.entity;

public class AppMenuInfo {
}
