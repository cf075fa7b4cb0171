package smart.cleaner.booster.custom.ui;

/**
 * Plain holder pairing a display label with its count; nothing is validated.
 */
public class ItemData {
    public String label;
    public int count;
}
