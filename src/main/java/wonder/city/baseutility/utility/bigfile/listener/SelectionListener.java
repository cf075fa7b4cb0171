/*
 * A single callback for any change of a file's selection; it carries no details of the change.
 */
package wonder.city.baseutility.utility.bigfile.listener;

/** Told when a file's selection changes. */
public interface SelectionListener {
    void onSelectionChanged();
}
