/*
 * Checks and requests usage-statistics access through AppOpsManager. hasUsageAccess is true only
 * for MODE_ALLOWED on KitKat or later. openUsageAccessSettings opens the system usage-access
 * screen on Lollipop or later when access is missing, and shows a toast on older versions.
 */
package smart.cleaner.booster.usage;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.widget.Toast;

import smart.cleaner.booster.clean.battery.security.cooler.NewMainActivity;

public class UsageAccess {

	private static boolean usageAccessChecked = false;
	private static Class<?> mainActivity = NewMainActivity.class;
	
	 @SuppressLint("NewApi") public static boolean hasUsageAccess(Context context){
	        final AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
	        // Starting at -1 means an IllegalArgumentException leaves a mode that is not
	        // MODE_ALLOWED, so the result is false.
	        int mode = -1;
	        boolean hasUsageAccess = false;
	        // Below KitKat the method always returns false.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ){
	        	try {
	        		mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
	        				Process.myUid(),context.getPackageName());
	        	} catch (IllegalArgumentException e) {}
	            hasUsageAccess = (mode == AppOpsManager.MODE_ALLOWED);
	        } 
	        return hasUsageAccess;
	    }

	public static void openUsageAccessSettings(Context context)
	{
		// On KitKat, hasUsageAccess can run, but this branch shows only the toast.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	        if (!hasUsageAccess(context)) {
	            context.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
	        }
	    } else {
	        Toast.makeText(context, "This phone has no Usage Access Settings page",
	                Toast.LENGTH_SHORT).show();
	    }
	}
}
