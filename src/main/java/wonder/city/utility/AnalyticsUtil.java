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

    public static void logEvent(Context mContext, String eventName) {
        if (mContext != null) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(mContext.getApplicationContext());
            if (firebaseAnalytics != null) {
                firebaseAnalytics.logEvent(eventName, null);
            }
        }
    }

    public static void logException(Context mContext, String exception_place, String eventName) {
        if (mContext != null) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(mContext.getApplicationContext());
            if (firebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("Exception_Place", exception_place);
                bundle.putString("WhichException", eventName);
                firebaseAnalytics.logEvent("Exception", bundle);
            }
        }
    }
}
