// Stand-in for the platform's ThreadPools.
package kd.bos.threads;

public class ThreadPools {
}
