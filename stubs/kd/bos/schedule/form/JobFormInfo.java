// Stand-in for the platform's JobFormInfo.
package kd.bos.schedule.form;

public class JobFormInfo {
}
