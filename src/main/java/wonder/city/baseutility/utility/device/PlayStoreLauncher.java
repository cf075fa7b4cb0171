package wonder.city.baseutility.utility.device;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class PlayStoreLauncher {

    public static void openAppInStore(Context context) {
        final Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()));
        boolean foundStore = false;
        // Lists every activity that can handle the market URI; entries lacking activity or
        // application info are skipped by the check below.
        final List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo info : resolveInfos) {
            if (info != null && info.activityInfo != null
                    && info.activityInfo.applicationInfo != null) {
                if (!GOOGLE_PLAY_PKG.equals(info.activityInfo.applicationInfo.packageName)) {
                    continue;
                }
                final ActivityInfo activity = info.activityInfo;
                final ComponentName name = new ComponentName(activity.applicationInfo.packageName,
                        activity.name);
                // NEW_TASK is needed because the context passed in need not be an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(name);
                context.startActivity(intent);
                foundStore = true;
                break;
            }
        }
        // Reached when no Play activity matched, including when the resolve list is empty.
        if (!foundStore) {
            final Intent webIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
            webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(webIntent);
            } catch (ActivityNotFoundException anf) {
            }
        }
    }

    private static final String GOOGLE_PLAY_PKG = "com.android.vending";
}
