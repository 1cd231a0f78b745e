// Stand-in for the platform's SearchEnterListener: told when a search text is entered.
package kd.bos.form.control.events;

public interface SearchEnterListener {
    void search(SearchEnterEvent e);
}
