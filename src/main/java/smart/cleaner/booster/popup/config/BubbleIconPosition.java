package smart.cleaner.booster.popup.config;

/** Side of the text a BubblePopup's icon stands on. */
public enum BubbleIconPosition {
    LEFT
}
