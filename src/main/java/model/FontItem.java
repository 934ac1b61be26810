package model;

/**
 * One font of a list: its category type, one-based position, asset path, name and the name shown.
 */
public class FontItem {
    private int type;
    private int position;
    private String path;
    private String name;
    private String displayName;

    /**
     * Leaves every field null or zero, so getPath and getDisplayName give null until they are set.
     */
    public FontItem() {
    }

    /**
     * position is one-based: the row at list index 2 has position 3.
     */
    public FontItem(int type, int position, String path, String name, String displayName) {
        this.type = type;
        this.position = position;
        this.path = path;
        this.name = name;
        this.displayName = displayName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
