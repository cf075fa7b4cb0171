/*
 * Holds one group's display data and its item list. The size and state are stored as given and
 * never derived from the items here.
 */
package wonder.city.baseutility.utility.junk.model;

import java.util.ArrayList;

/** One list group: its name, total size, check state (5 empty ... 9 none checked) and items. */
public class JunkGroup {

    private String name;
    private long size;
    private int state;
    /**
     * Starts as an empty list, but setItems can replace it, even with null.
     */
    private ArrayList<JunkItem> items = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public ArrayList<JunkItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<JunkItem> items) {
        this.items = items;
    }
}
