/*
 * Starts one of this app's activities, or brings it forward, from any context.
 */
package wonder.city.baseutility.utility;

import android.content.Context;
import android.content.Intent;

/**
 * Brings one of this app's screens to the front, for example from a thread while the user is in
 * the system settings.
 */
public class ActivityLauncher {

    /**
     * An instance already in the task is moved to the front rather than created again.
     */
    public static void launch(Context context, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        // NEW_TASK lets a non-activity context, such as the application or a service, start the
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }
}
