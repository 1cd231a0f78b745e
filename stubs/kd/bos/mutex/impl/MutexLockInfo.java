// Stand-in for the platform's MutexLockInfo.
package kd.bos.mutex.impl;

public class MutexLockInfo {
}
