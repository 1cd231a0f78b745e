// Stand-in for the platform's Instance: the running service instance; the stand-in runs every app in one process.
package kd.bos.instance;

public class Instance {
    public static String getAppName() {
        return "mservice-standin";
    }
}
