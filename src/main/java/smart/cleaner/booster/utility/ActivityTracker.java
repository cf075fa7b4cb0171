/*
 * Keeps one shared, eagerly created list of activities that callers add to and remove from;
 * duplicates are allowed and each remove drops only the first matching entry.
 */
package smart.cleaner.booster.utility;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityTracker {
    public static ActivityTracker instance = new ActivityTracker();
    public List<Activity> activities = new ArrayList<>();

    private ActivityTracker() {

    }


    public static ActivityTracker getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
