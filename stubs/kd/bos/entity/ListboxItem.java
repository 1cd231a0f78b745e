// Stand-in for the platform's ListboxItem: an item of a list box: its id and the text shown.
package kd.bos.entity;

public class ListboxItem {
    private String id;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
