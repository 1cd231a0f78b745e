// Stand-in for the platform's ProgressBar: keeps whether it runs and its percent; tick() is the client's timer: while it runs, it raises onProgress and shows the percent the listener gives.
package kd.bos.form.control;

import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;

public class ProgressBar extends Control {
    private boolean started;
    private int percent;

    public void addProgressListener(ProgresssListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public boolean isStarted() {
        return started;
    }

    public int getPercent() {
        return percent;
    }

    /** One tick of the client's timer; nothing happens while the bar is stopped. */
    public void tick() {
        if (!started) {
            return;
        }
        ProgressEvent e = new ProgressEvent(this);
        e.setProgress(percent);
        fire(ProgresssListener.class, l -> l.onProgress(e));
        percent = e.getProgress();
    }
}
