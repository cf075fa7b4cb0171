package wonder.city.baseutility.utility;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * App lookups; the icon is CommonUtils.getAppIcon under this name.
 */
public class AppUtils {

    public static Drawable getAppIcon(Context context, String packageName) {
        return CommonUtils.getAppIcon(context, packageName);
    }
}
