/*
 * Static ad helpers: house-ad timing read from preferences, installed-package checks, store links
 * with a referrer, debug detection, bitmap decoding, download and PNG encoding, Facebook SDK start
 * and AdMob requests. isTestMode just follows isDebugEnabled, so buildAdRequest adds test devices
 * only in debuggable builds. The only state is the static adKey field.
 */
package wonder.city.ads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Helpers the ad code shares: SDK start and requests, house-ad rules, the store page and images.
 */
public class AdSdkHelper {

    /**
     * House ads show once the delay the server sets ("r_ad_first_t", seconds, see
     * AdPrefs.setRewardAdFirstTime) has passed since the first launch.
     */
    public static boolean isAdsAllowed(Context context) {
        // The delay defaults to 0 seconds, so until the server sets it the check passes at once.
        int delaySeconds = context.getSharedPreferences("spadat", Context.MODE_PRIVATE).getInt("r_ad_first_t", 0);
        long firstLaunch = AdPrefs.getFirstLaunchTime(context);
        // The seconds are widened to long before the multiply, which keeps large delays from
        // overflowing int. Example: a delay of 3600 needs 3600000 ms since the first launch.
        return System.currentTimeMillis() - firstLaunch >= delaySeconds * 1000L;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        // Null and empty names count as not installed, without asking the package manager.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Only the lookup matters: NameNotFoundException is how a missing package shows up.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the store page of packageName, crediting referrerPackage; the web page when no store
     * app is there.
     */
    public static void openStore(Context context, String packageName, String referrerPackage) {
        // The equals sign of utm_source is pre-encoded as %3D, so the whole pair stays inside the
        // single referrer parameter.
        String query = "details?id=" + packageName + "&referrer=utm_source%3D" + referrerPackage;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + query));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/" + query));
            context.startActivity(intent);
        }
    }

    /** True for a debuggable build. */
    public static boolean isDebugEnabled(Context context) {
        // Reads the debuggable flag from the running app's own application info.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** Debuggable builds ask AdMob for test ads. */
    public static boolean isTestMode(Context context) {
        return isDebugEnabled(context);
    }

    public static WeakReference<Bitmap> decodeBitmap(byte[] data) {
        // Null or empty data gives null without calling the decoder.
        if (data == null || data.length == 0) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        // Data that does not decode gives null. Callers must check both the reference and its
        // content, because a WeakReference can be cleared once nothing else holds the bitmap.
        return bitmap == null ? null : new WeakReference<Bitmap>(bitmap);
    }

    /**
     * Downloads and decodes an image on the calling thread; null when there is none.
     */
    public static WeakReference<Bitmap> loadBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The 15-second connect and read timeouts bound the wait. On the main thread the
            // platform refuses network access, and the catch turns that into null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            InputStream in = connection.getInputStream();
            // An HTTP error status makes getInputStream throw, which also ends in null.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap == null ? null : new WeakReference<Bitmap>(bitmap);
        } catch (Exception e) {
            return null;
        } finally {
            // The connection is released on every path, failures included.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The switch for the alternate Facebook placement ids (PIDFDC / PIDFDF). */
    public static boolean useAltPlacementIds(Context context) {
        // The same switch FacebookAdPreloader checks before it remaps its placement ids.
        return AdSwitchPrefs.loadEnabled(context);
    }

    /**
     * Static, so the latest setAdKey call wins for the whole process.
     */
    private static String adKey;

    /** Names the snapshot file the ad now being preloaded belongs to. */
    public static void setAdKey(Context context, String snapshotName) {
        adKey = snapshotName;
    }

    public static void initSdk(Context context) {
        // Uses the application context. AdPreloader calls this before every interstitial load.
        FacebookSdk.sdkInitialize(context.getApplicationContext());
    }

    /** An AdMob request, with the test devices in test mode. */
    public static AdRequest buildAdRequest(Context context) {
        AdRequest.Builder builder = new AdRequest.Builder();
        // The test device ids are added only when isTestMode holds; other builds get a plain
        // request.
        if (isTestMode(context)) {
            builder = builder.addTestDevice("B40437689EA9F60FD56BC3D0FF084EF1")
                    .addTestDevice("14DA0A876E655A2C645C8721962617C6")
                    .addTestDevice("8893B15DD591C115C00E37F77B4B88A2");
        }
        return builder.build();
    }
}
