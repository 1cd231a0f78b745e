// Stand-in for the platform's AbstractTaskClick.
package kd.bos.schedule.form;

public class AbstractTaskClick {
}
