// Stand-in for the platform's DataMutex.
package kd.bos.mutex;

public class DataMutex {
}
