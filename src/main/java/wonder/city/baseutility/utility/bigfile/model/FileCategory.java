/*
 * Carries one card's display data and its file list. A card starts with status 0, no title and no
 * files until the scan sets them. The fields are only stored and handed back.
 */
package wonder.city.baseutility.utility.bigfile.model;

import java.util.ArrayList;

/**
 * One big-file card. The title is set with setTitle and read with getName, the icon set with
 * setIconRes and read with getIcon. Status: 0 scanning, 1 idle or empty, 2 has files.
 */
public class FileCategory {

    private String title;
    private String advice;
    private int iconRes;
    /**
     * Null until setFiles runs, so readers must expect null on a fresh card.
     */
    private ArrayList<BigFileItem> files;
    private int status;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return title;
    }

    public String getAdvice() {
        return advice;
    }

    public void setAdvice(String advice) {
        this.advice = advice;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getIcon() {
        return iconRes;
    }

    /** The list itself, not a copy. */
    public ArrayList<BigFileItem> getFiles() {
        // Changes made through this reference show on the card directly.
        return files;
    }

    public void setFiles(ArrayList<BigFileItem> files) {
        this.files = files;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
