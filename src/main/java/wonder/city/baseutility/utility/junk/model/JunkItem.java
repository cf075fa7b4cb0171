/*
 * A plain data holder for one scan result: setters fill it, getters feed display and cleaning, and
 * its natural order ranks a sorted list by size so the biggest savings come first.
 */
package wonder.city.baseutility.utility.junk.model;

/**
 * One junk entry: an app cache (type 0 system, 1 user), an .apk (2), a .log (3) or a temp file
 * (4); 88 marks a progress-only entry. Sorted largest first.
 */
public class JunkItem implements Comparable<JunkItem> {

    private int type;
    private String name;
    private String packageName;
    private String path;
    private long size;
    private String advice;
    /**
     * New items start selected, so an item counts toward a cleanup unless something calls
     * setChecked(false).
     */
    private boolean checked = true;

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

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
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

    public String getAdvice() {
        return advice;
    }

    public void setAdvice(String advice) {
        this.advice = advice;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public int compareTo(JunkItem other) {
        // Arguments are swapped to sort descending: with this at size 10 and other at 30,
        // Long.compare(30, 10) is positive, so this goes after; Long.compare also avoids the
        // overflow a subtraction of two longs could hit.
        return Long.compare(other.size, size);
    }
}
