/*
 * Watches notifications posted by other apps. When auto-cleaning is on, it moves clearable ones
 * from monitored packages into NotifCleanerHelper.notifications and cancels them from the status
 * bar. initialize loads the saved next index and settings, builds the monitored-package list and
 * registers SettingsReceiver for local broadcasts. It then runs refreshNotifications to sweep
 * notifications already showing and merge stored records. Each collected notification triggers a
 * local update broadcast, a new summary through HotNotifier.showCleanAlert and a save of the list
 * with the next index.
 */
package smart.cleaner.booster.notification.cleaner;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import smart.cleaner.booster.notification.HotNotifier;

import wonder.city.baseutility.utility.device.ConfigHolder;
import wonder.city.baseutility.utility.CommonUtils;

@TargetApi (Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationListener extends NotificationListenerService {

	private final String tag = getClass ().getSimpleName ();
	private SettingsReceiver settingsReceiver;
	private LocalBroadcastManager localBroadcastManager;
	// Next index for a new CleanNotification. The start value 1 means it has not yet been loaded
	// from storage, which initialize checks.
	private int nextNotificationId = 1;
	private boolean autoCleanEnabled = false;
	// Packages whose notifications are collected; initialize and SettingsReceiver change it.
	private ArrayList<String> monitoredPackages = new ArrayList<String> ();
	// Set by initialize and cleared in onDestroy. While false, a posted notification only triggers
	// initialize, and the sweep that follows picks up what is showing.
	private boolean isListening = false;
	
	@Override
	public void onNotificationPosted (StatusBarNotification sbn) {
		if (isListening) {
			// The summary is rebuilt and the list saved only when this notification was actually
			// collected.
			if (collectNotification (sbn)) {
				HotNotifier.showCleanAlert (getApplicationContext ());
				NotifCleanerHelper.saveNotifications (getApplicationContext (), nextNotificationId);
			}
		} else {
			initialize ();
		}
	}
	
	@Override
	public void onNotificationRemoved (StatusBarNotification sbn) {
	}
	
	@Override
	public void onListenerConnected () {
		initialize ();
	}
	
	@Override
	public void onDestroy () {
		super.onDestroy ();
		try {
			// If initialize never ran, localBroadcastManager is null. The resulting exception is
			// caught and printed only in debug mode.
			localBroadcastManager.unregisterReceiver (settingsReceiver);
			settingsReceiver = null;
		} catch (Exception e) {
			if (CommonUtils.isDebugMode (this)) e.printStackTrace ();
		}
		isListening = false;
	}
	
	// Before Lollipop a notification is cancelled by package, tag and id; from Lollipop on it is
	// cancelled by key.
	private void removeNotification (StatusBarNotification notification) {
		if (notification != null) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				cancelNotification (notification.getPackageName (), notification.getTag (), notification.getId ());
			} else {
				removeNotificationByKey (notification);
			}
		}
	}

	@TargetApi (Build.VERSION_CODES.LOLLIPOP)
	private void removeNotificationByKey (StatusBarNotification notification) {
		if (notification != null) {
			try {
				// A SecurityException is ignored, so a failed cancel does not interrupt
				// collection.
				cancelNotification (notification.getKey ());
			} catch (SecurityException ex) {
			}
		}
	}
	
	// Sweeps the active notifications through collectNotification, then appends stored records
	// older than those in memory. If anything changed, it broadcasts an update and refreshes the
	// summary.
	private void refreshNotifications () {
		StatusBarNotification[] sbns = null;
		try {
			// If the active list can't be read, sbns stays null and only stored records are
			// merged.
			sbns = getActiveNotifications ();
		} catch (SecurityException ex) {
		} catch (RuntimeException ex) {
		}
		CleanNotification[] storedNotifs = NotifCleanerHelper.loadNotifications (getApplicationContext ());
		boolean isCollected = false;
        if (sbns != null && sbns.length != 0) {
            for (StatusBarNotification sbn : sbns) {
                // collectNotification is called before the || so every notification is handled,
                // even after an earlier one returned true.
                isCollected = collectNotification(sbn) || isCollected;
            }
        }
		boolean isUpdated = isCollected;
        if (storedNotifs != null && storedNotifs.length != 0) {
			// The in-memory list is newest first, so its last entry holds the lowest index. Stored
			// records are skipped while they are the index-0 entry or not older than that. For
			// example, memory [9, 7] with stored [8, 6, 5] gives lastIndex 7: 8 is skipped and 6
			// and 5 are appended.
			int mergeStart = 0;
			int lastIndex = 0;
			if (NotifCleanerHelper.notifications.size () > 0) {
				lastIndex = NotifCleanerHelper.notifications.get (NotifCleanerHelper.notifications.size () - 1).index;
				while (mergeStart < storedNotifs.length && (storedNotifs [mergeStart].index == 0
						|| storedNotifs [mergeStart].index >= lastIndex)) {
					mergeStart++;
				}
			}
			for (int iNew = mergeStart; iNew < storedNotifs.length; iNew++) {
				// A stored index-0 entry goes back to the front only if it is the first stored
				// record and the list doesn't already start with one. All other records are
				// appended in stored order.
				if (iNew == 0 && storedNotifs [iNew].index == 0 &&
						(NotifCleanerHelper.notifications.size () == 0 || NotifCleanerHelper.notifications.get (0).index != 0)) {
					NotifCleanerHelper.notifications.add (0, storedNotifs [iNew]);
				} else {
					NotifCleanerHelper.notifications.add (storedNotifs [iNew]);
				}
				isUpdated = true;
			}
		}
		if (isUpdated) {
			if (localBroadcastManager == null) {
				localBroadcastManager = LocalBroadcastManager.getInstance (this);
			}
			// Local broadcast telling receivers in this app that the cleaner list changed.
			Intent intent = new Intent ("com.phone.clean.notification.update");
			localBroadcastManager.sendBroadcast (intent);
			HotNotifier.showCleanAlert (getApplicationContext ());
		}
		// The list and the next index are saved only for newly collected notifications, not for
		// entries merged from storage.
		if (isCollected) {
			NotifCleanerHelper.saveNotifications (getApplicationContext (), nextNotificationId);
		}
	}

	@SuppressLint ("NewApi")
	private boolean collectNotification (StatusBarNotification notification) {
		
		String packageName = notification.getPackageName ();
		if (autoCleanEnabled && notification.isClearable () && monitoredPackages.contains (packageName)) {
			// nextNotificationId advances here even when the record is then dropped for having no
			// text.
			CleanNotification cn = new CleanNotification (this, notification, nextNotificationId++);
			// Removed all notifications without text instead of adding an empty one
			if (cn.text != null && !cn.text.equals ("")) {
				// The new record goes right after a leading index-0 entry, or at the front
				// otherwise. startPos marks the first slot after it for the duplicate scan.
				int startPos = 1;
				if (NotifCleanerHelper.notifications.size () > 0 && NotifCleanerHelper.notifications.get (0).index == 0) {
					startPos = 2;
					NotifCleanerHelper.notifications.add (1, cn);
				} else {
					NotifCleanerHelper.notifications.add(0, cn);
				}
				// Keeps at most 201 entries by removing from the end. For example, 203 entries
				// lose positions 202 and 201.
				int i = NotifCleanerHelper.notifications.size();
				if	(i > 200) {
					i--;
					while (i > 200) {
						NotifCleanerHelper.notifications.remove(i);
						i--;
					}
				}
				// Compare with existing in the list. Do not allow multiple notifications
				while (startPos < 5 && startPos < NotifCleanerHelper.notifications.size()) {
					CleanNotification cItem = NotifCleanerHelper.notifications.get(startPos);
					if (CommonUtils.isEqual(cn.packageName, cItem.packageName)
							&& cn.notificationId == cItem.notificationId
							&& CommonUtils.isEqual(cn.title, cItem.title)
							&& CommonUtils.isEqual(cn.text, cItem.text)) {
                        NotifCleanerHelper.notifications.remove(startPos);
					} else {
                        startPos++;
                    }
				}
				if (localBroadcastManager == null) {
					localBroadcastManager = LocalBroadcastManager.getInstance (this);
				}
				Intent intent = new Intent ("com.phone.clean.notification.update");
				localBroadcastManager.sendBroadcast (intent);
				// The original is cancelled only after its record is in the list.
				removeNotification (notification);
				return true;
			} else {
				removeNotification (notification);
			}
		}
		return false;
	}
	
	// Runs from onListenerConnected and from onNotificationPosted while not listening. Each run
	// reloads settings, adds newly selected packages and counts another launch.
	private void initialize () {
		// The stored next index is loaded only while the field still holds its start value 1.
		if (nextNotificationId == 1) {
			nextNotificationId = NotifCleanerHelper.loadNotificationId (this);
		}
		autoCleanEnabled = true;
		int nLaunched = NotifCleanerHelper.loadLaunchCount (this);
		// On the first launch (count 0) auto-cleaning is switched on and saved. On later launches
		// the saved setting decides and the count goes up by one.
		if (nLaunched == 0) {
			NotifCleanerHelper.setNotifCleanEnabled (this, true);
			NotifCleanerHelper.setLaunchCount (this, 1);
		} else {
			autoCleanEnabled = NotifCleanerHelper.isNotifCleanEnabled (this);
			nLaunched++;
			NotifCleanerHelper.setLaunchCount (this, nLaunched);
		}
		String[] newMonitoredApps = NotifCleanerHelper.getSelectedPackages (this);
		if (newMonitoredApps != null && newMonitoredApps.length != 0) {
			for (String pPackage: newMonitoredApps) {
				if (!monitoredPackages.contains (pPackage)) {
					monitoredPackages.add (pPackage);
				}
			}
		}
		// With no selection, every installed app not explicitly unselected is monitored, and that
		// list is saved as the selection.
		if (monitoredPackages.isEmpty ()) {
			List <ConfigHolder> installedPackages = CommonUtils.getInstalledApps (this, false);
			List <String> excludedPackages = NotifCleanerHelper.getUnselectedPackages (this);
			String packageName;
			for (ConfigHolder packageInfo: installedPackages) {
				packageName = packageInfo.getValue ();
				if (packageName != null && !packageName.isEmpty () && !excludedPackages.contains (packageName)) {
					monitoredPackages.add (packageName);
				}
			}
			NotifCleanerHelper.saveSelectedPackages (this, monitoredPackages);
		}
		// The null check keeps repeat calls from registering a second receiver.
		if (settingsReceiver == null) {
			settingsReceiver = new SettingsReceiver ();
			IntentFilter filter = new IntentFilter ();
			filter.addAction ("com.phone.clean.notification.setting");
			filter.addAction ("phone.clean.intent.action.PACKAGE_ADDED");
			filter.addAction ("phone.clean.intent.action.PACKAGE_REMOVED");
			if (localBroadcastManager == null) {
                localBroadcastManager = LocalBroadcastManager.getInstance(this);
            }
			localBroadcastManager.registerReceiver(settingsReceiver, filter);
		}
		isListening = true;
		if (autoCleanEnabled) {
			refreshNotifications ();
		}
	}

	// Applies settings changes and package add and remove events to the listener's fields.
	// LocalBroadcastManager delivers them on the main thread.
	class SettingsReceiver extends BroadcastReceiver {
		
		@Override 
		public void onReceive (final Context context, Intent intent) {
			String action = intent.getAction ();
			if ("com.phone.clean.notification.setting".equals (action)) {
				if (intent.hasExtra ("ie_nc_asn")) {
					autoCleanEnabled = intent.getBooleanExtra (
							"ie_nc_asn", false);
				}
				// The ie_nc_uan extra toggles one package: it is removed if monitored and added if
				// not.
				String uncheckPackage = intent.getStringExtra ("ie_nc_uan");
				if (uncheckPackage != null && uncheckPackage.length () != 0) {
					if (monitoredPackages.contains (uncheckPackage)) {
						monitoredPackages.remove (uncheckPackage);
					} else {
						monitoredPackages.add (uncheckPackage);
					}
				}
				ArrayList <String> addedPackages = intent.getStringArrayListExtra ("ie_nc_aal");
				if (addedPackages != null && !addedPackages.isEmpty ()) {
					for (String pPackage: addedPackages) {
						if (!monitoredPackages.contains (pPackage)) {
							monitoredPackages.add (pPackage);
						}
					}
				}
				// Sweeps again only when cleaning is on and some package is monitored.
				if (autoCleanEnabled && !monitoredPackages.isEmpty ()) {
					refreshNotifications ();
				}
			} else if ("phone.clean.intent.action.PACKAGE_ADDED".equals (action)) {
				String packageName = intent.getStringExtra ("PackageName");
				if (packageName != null) {
					List <String> excludedPackages = NotifCleanerHelper.getUnselectedPackages (context);
					if (!excludedPackages.contains (packageName)) {
						// The package is added without a contains check and the whole list is
						// saved.
						monitoredPackages.add (packageName);
						NotifCleanerHelper.saveSelectedPackages (context, monitoredPackages);
						if (autoCleanEnabled) {
							refreshNotifications ();
						}
					}
				}
			} else if ("phone.clean.intent.action.PACKAGE_REMOVED".equals (action)) {
				String packageName = intent.getStringExtra ("PackageName");
				// Skips this app's own package and any package that is not monitored.
				if (packageName != null && !context.getPackageName ().equals (packageName) && monitoredPackages.contains (packageName)) {
					monitoredPackages.remove (packageName);
					NotifCleanerHelper.saveSelectedPackages (context, monitoredPackages);
				}
			}
		}
	}
	
}
