package smart.cleaner.booster.custom.ui;

/**
 * Plain holder pairing a label with a title string resource id; nothing is validated.
 */
public class ItemData {
    public String label;
    public int titleResId;
}
