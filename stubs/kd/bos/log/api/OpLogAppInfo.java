// Stand-in for the platform's OpLogAppInfo.
package kd.bos.log.api;

public class OpLogAppInfo {
}
