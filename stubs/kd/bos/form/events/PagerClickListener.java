// Stand-in for the platform's PagerClickListener.
package kd.bos.form.events;

public interface PagerClickListener {
}
