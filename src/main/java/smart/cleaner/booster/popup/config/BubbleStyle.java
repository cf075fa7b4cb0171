package smart.cleaner.booster.popup.config;

/** Look of a BubblePopup. */
public enum BubbleStyle {
    STANDARD
}
