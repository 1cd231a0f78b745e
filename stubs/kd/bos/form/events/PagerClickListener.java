// Stand-in for the platform's PagerClickListener: told when a list's pager is clicked.
package kd.bos.form.events;

public interface PagerClickListener {
    void pagerClick(PagerClickEvent event);
}
