// Stand-in for the platform's ThreadPools: a task given to run once is run at once, in the caller's thread.
package kd.bos.threads;

public class ThreadPools {
    public static void executeOnce(String name, Runnable task) {
        // Unlike the platform, which runs the task on a pool thread, the task here finishes before
        // executeOnce returns.
        task.run();
    }
}
