/*
 * Holds one big file's MediaStore fields plus the list's selection flag. Scans fill it through the
 * setters, call prepare so a display name exists, and the list later reads it and flips selected.
 * The type, id and date stay as given, with no checks.
 */
package wonder.city.baseutility.utility.bigfile.model;

import java.io.File;

/** One big file found through MediaStore; type 0 video, 1 audio, 2 document. */
public class BigFileItem {

    private String id;
    private int type;
    private String name;
    private String path;
    private long size;
    private String date;
    /**
     * Starts false. The list changes it when the user ticks the row.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /** MediaStore date_modified: epoch seconds as text. */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** Fills the name from the path when MediaStore gave none, before the row shows it. */
    public void prepare() {
        // A null or empty name with a known path takes the last path segment, for example
        // "/sdcard/Movies/a.mp4" gives "a.mp4". With no path the name stays as it is.
        if ((name == null || name.length() == 0) && path != null) {
            name = new File(path).getName();
        }
    }
}
