/*
 * Keeps the last toast in a static field so the next makeText cancels it; the caller still calls
 * show on the returned toast. The application context keeps any activity out of that field.
 */
package smart.cleaner.booster.custom.views;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts that replace each other: a new one cancels the one still showing.
 */
public class ToastUtil {

    private static Toast current;

    public static Toast makeText(Context context, int resId, int duration) {
        if (current != null) {
            current.cancel();
        }
        current = Toast.makeText(context.getApplicationContext(), resId, duration);
        return current;
    }
}
