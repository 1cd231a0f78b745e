// Stand-in for the platform's AutoReleaseLock.
package kd.bos.mutex;

public class AutoReleaseLock {
}
