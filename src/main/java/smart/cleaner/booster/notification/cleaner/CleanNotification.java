/*
 * Captures one intercepted status-bar notification as a serializable record for the cleaner list.
 * It keeps the source package, id, tag, key, post time, an order index, and a display title and
 * text. The constructor takes title and text from the notification extras first, then from texts
 * extracted by NotificationRecommendHelper, then from the ticker. It finally falls back to the app
 * name and trims long values. The PendingIntent field is transient, so serializing a record drops
 * it.
 */
package smart.cleaner.booster.notification.cleaner;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import java.io.Serializable;
import java.util.List;

import smart.cleaner.booster.utility.NotificationRecommendHelper;

import wonder.city.baseutility.utility.CommonUtils;

public class CleanNotification implements Serializable {
	
	/**
	 * Order number handed out by NotificationListener, which treats index 0 as a special entry
	 * kept at the front of the list.
	 */
	public int index;
	public String packageName;
	public String title = null;
	public String text = null;
	public transient PendingIntent contentIntent = null;
	public int notificationId;
	public String tag;
	public String key;
	public long postTime;
	
	/**
	 * Leaves every field at its default.
	 */
	public CleanNotification () {
	}
	
	@SuppressLint ("NewApi")
	public CleanNotification (Context pContext, StatusBarNotification notification, int nextNId) {
		
		Notification notif = notification.getNotification ();
		// index takes the caller's value. The increment changes only the local parameter, so the
		// caller advances its own counter, as NotificationListener does with nextNotificationId++.
		index = nextNId++;
		packageName = notification.getPackageName ();
		notificationId = notification.getId ();
		tag = notification.getTag ();
		key = getNotificationKey (notification);
		postTime = notification.getPostTime ();
		
		contentIntent = notif.contentIntent;
		// The title and text extras are read only from KitKat on; on older versions both stay null
		// and the fallbacks below fill them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Bundle extras = notif.extras;
			title = extras.getCharSequence (Notification.EXTRA_TITLE) == null ? null : extras.getCharSequence (Notification.EXTRA_TITLE).toString ();
			text = extras.getCharSequence (Notification.EXTRA_TEXT) == null ? null : extras.getCharSequence (Notification.EXTRA_TEXT).toString ();
		}
		// With two or more extracted texts, the first two become title and text. With exactly one,
		// it becomes the text and overwrites any text found earlier.
		if (title == null || text == null) {
			List <String> extractedTexts = NotificationRecommendHelper.extractNotificationTexts (pContext, notif);
			if (extractedTexts.size () >= 2) {
				title = extractedTexts.get (0);
				text = extractedTexts.get (1);
			} else if (extractedTexts.size () == 1) {
				text = extractedTexts.get (0);
			}
			extractedTexts.clear ();
		}
		// The ticker fills only one missing field, title before text.
		if (notif.tickerText != null && notif.tickerText.length () != 0 && (title == null || text == null)) {
			if (title == null) title = notif.tickerText.toString ();
			else if (text == null) {
				text = notif.tickerText.toString ();
			}
		}
		// A lone string ends up as the body under the app name. If only a title was found, it
		// moves to text and the app name becomes the title.
		if (title == null) {
			title = CommonUtils.getAppName (pContext, packageName);
		} else if (text == null) {
			text = title;
			title = CommonUtils.getAppName (pContext, packageName);
		}
		// Values longer than 53 characters are cut to 50 plus "...", so a 60-character title
		// becomes 53 characters. A value of exactly 53 is kept as is.
		if (title != null && title.length () > 53) { // 50 + 3
			title = title.substring (0, 50);
			title = String.format ("%s...", title);
		}
		if (text != null && text.length () > 103) { // 100 + 3
			text = text.substring (0, 100);
			text = String.format ("%s...", text);
		}
	}

	/**
	 * Keys exist from KitKat Watch onward; earlier versions store null.
	 */
	@SuppressLint ("NewApi")
	private String getNotificationKey (StatusBarNotification nNotification) {
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			return nNotification.getKey ();
		}
		return null;
	}
}
