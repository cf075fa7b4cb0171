/*
 * Exposes the CircleLoadingView styleable array through a nested Styleable class, so code can read
 * it under that name.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;

/** Resource ids read under their own names. */
public class ResourceIds {

    public static class Styleable {
        /** 0 start colour, 1 end colour, 2 stroke width, 3 sweep factor, 4 sweep step. */
        public static final int[] CircleLoadingView = R.styleable.CircleLoadingView;
    }
}
