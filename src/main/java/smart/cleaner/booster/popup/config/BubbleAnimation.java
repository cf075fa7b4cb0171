package smart.cleaner.booster.popup.config;

/** How a BubblePopup comes in: FLYIN slides it up from below the screen. */
public enum BubbleAnimation {
    FLYIN
}
