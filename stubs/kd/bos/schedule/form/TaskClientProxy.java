// Stand-in for the platform's TaskClientProxy.
package kd.bos.schedule.form;

public class TaskClientProxy {
}
