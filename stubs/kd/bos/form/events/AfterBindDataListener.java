// Stand-in for the platform's AfterBindDataListener.
package kd.bos.form.events;

public interface AfterBindDataListener {
}
