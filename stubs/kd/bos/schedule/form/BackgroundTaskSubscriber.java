// Stand-in for the platform's BackgroundTaskSubscriber.
package kd.bos.schedule.form;

public class BackgroundTaskSubscriber {
}
