// Stand-in for Firebase Crash Reporting (the service cannot be had here): reports are only logged.
package com.google.firebase.crash;

import android.util.Log;

/**
 * Nothing is sent to Firebase Crash Reporting, which would upload reports; here log and report
 * only write to logcat.
 */
public class FirebaseCrash {
    private static final String TAG = "StandInFirebaseCrash";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void report(Throwable error) {
        Log.w(TAG, "report", error);
    }
}
