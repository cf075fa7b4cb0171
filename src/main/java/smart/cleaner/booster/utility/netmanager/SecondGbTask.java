package smart.cleaner.booster.utility.netmanager;

import android.content.Context;

/**
 * The gift-box data of the second slot; see FirstGbTask.
 */
public class SecondGbTask extends FirstGbTask {

    public SecondGbTask(Context context) {
        super(context);
    }

    @Override
    protected int slot() {
        return 2;
    }
}
