// Stand-in for the platform's ProgresssListener: told of each tick of a progress bar.
package kd.bos.form.control.events;

public interface ProgresssListener {
    void onProgress(ProgressEvent e);
}
