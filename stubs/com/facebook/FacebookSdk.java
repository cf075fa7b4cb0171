// Stand-in for the Facebook SDK core (the SDK cannot be had here): keeps the application context.
package com.facebook;

import android.app.ActivityThread;
import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
        Log.d("StandInFacebookSdk", "initialized");
    }

    /** The context given at initialization, else the running application's. */
    public static Context getApplicationContext() {
        // Falls back to the running app; the SDK throws if uninitialized.
        return applicationContext != null ? applicationContext : ActivityThread.currentApplication();
    }
}
