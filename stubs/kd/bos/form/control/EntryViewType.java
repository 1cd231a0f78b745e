// Stand-in for the platform's EntryViewType: how an entry is shown, as a grid or tiled.
package kd.bos.form.control;

public enum EntryViewType {
    GridView("gridview"), TiledView("tiledview");

    private final String value;

    EntryViewType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
