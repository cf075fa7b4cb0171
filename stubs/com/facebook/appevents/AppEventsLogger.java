// Stand-in for the Facebook SDK's AppEventsLogger: app events are only logged.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    private static final String TAG = "StandInAppEventsLogger";

    public static void activateApp(Context context) {
        Log.d(TAG, "activate app");
    }

    public static void deactivateApp(Context context) {
        Log.d(TAG, "deactivate app");
    }
}
