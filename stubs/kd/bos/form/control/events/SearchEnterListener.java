// Stand-in for the platform's SearchEnterListener: listens to enter in a search box.
package kd.bos.form.control.events;

public interface SearchEnterListener {
    void search(SearchEnterEvent e);
}
