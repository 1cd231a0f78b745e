// Stand-in for the platform's RequestContextInfo.
package kd.bos.db;

public class RequestContextInfo {
}
