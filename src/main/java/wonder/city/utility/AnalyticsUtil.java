/*
 * Thin wrappers over Firebase. reportCrash sends a caught throwable to Firebase Crash after a
 * fixed log line. The two logging methods send Analytics events and do nothing when the context is
 * null.
 */
package wonder.city.utility;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

public class AnalyticsUtil {

    public static void reportCrash(Throwable e) {
        FirebaseCrash.log("caughted by self");
        FirebaseCrash.report(e);
    }

    public static void logEvent(Context context, String eventName) {
        if (context != null) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
            if (firebaseAnalytics != null) {
                // Sends the event with no parameters.
                firebaseAnalytics.logEvent(eventName, null);
            }
        }
    }

    /**
     * Always logs under the single event name "Exception", with the place and the exception name
     * carried as parameters, so all such reports group under one event.
     */
    public static void logException(Context context, String exceptionPlace, String eventName) {
        if (context != null) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
            if (firebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("Exception_Place", exceptionPlace);
                bundle.putString("WhichException", eventName);
                firebaseAnalytics.logEvent("Exception", bundle);
            }
        }
    }
}
