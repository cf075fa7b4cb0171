/*
 * Turns the values chosen by HotNotifier into Android notifications. showHotNotification and
 * showNotificationWithButton fill the phone_hot_notification layout with title, description, icon
 * and a button that opens the target activity. They then pass everything to postNotification,
 * which picks a builder by API level and posts. showCleanNotification builds its own ongoing
 * notification from the notifclean layout, with up to five app icons and a colored count. Posting
 * failures are reported and swallowed, never thrown to the caller.
 */
package smart.cleaner.booster.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.RemoteViews;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.utility.ErrorReport;

import wonder.city.baseutility.utility.CommonUtils;
import wonder.city.utility.AnalyticsUtil;

public class NotificationHelper {
	
	/**
	 * Posts one notification, using a builder that depends on the API level. From Honeycomb up to
	 * before Jelly Bean, the framework builder is used with plain title and text, contentView is
	 * ignored, and the notification is marked ongoing. From Jelly Bean on, NotificationCompat is
	 * used and a non-null contentView replaces title, text and time. Below Honeycomb nothing is
	 * posted.
	 */
	@SuppressLint("NewApi")
	public static void postNotification (Context context, Class<?> activityClass, PendingIntent pendingIntent,
			int reqCode, int notificationId, String title, String content,
			String ticker, int smallIcon, Bitmap largeIcon, RemoteViews contentView) {
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService (Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			Notification notification = new Notification.Builder (context)
			.setAutoCancel (true).setTicker (ticker).setOngoing (true)
			.setContentTitle (title).setContentText (content)
			.setSmallIcon (smallIcon, 0).setContentIntent (pendingIntent).setLargeIcon (largeIcon)
			.setWhen (System.currentTimeMillis ()).getNotification ();
			// A SecurityException from notify is logged through ErrorReport and swallowed, so
			// callers see no error.
			try {
				notificationManager.notify (notificationId, notification);
			} catch (SecurityException ex) {
				ErrorReport.logException (context, ex, "P_DS_SD", "Ex_EWS");
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			NotificationCompat.Builder builder = new NotificationCompat.Builder (context)
			.setAutoCancel (true)
			.setSmallIcon (smallIcon, 0)
			.setContentIntent (pendingIntent)
			.setTicker (ticker)
			.setLargeIcon (largeIcon);
			// With a custom layout the builder gets no title, text or time, because the layout
			// carries them.
			if (contentView == null) {
				builder.setContentTitle (title).setContentText (content).setWhen (System.currentTimeMillis ());
			} else {
				builder.setContent (contentView);
			}
			Notification notification = builder.build ();
			try {
				notificationManager.notify (notificationId, notification);
			} catch (SecurityException ex) {
				ErrorReport.logException (context, ex, "P_DS_SD", "Ex_EWS");
			}
		}
	}
	
	/**
	 * The large icon is a drawable resource shown inside the layout, not a bitmap on the builder.
	 * The button keeps the label defined in the layout.
	 */
	public static void showHotNotification (Context context, Class<?> activityClass,
			int reqCode, int notificationId, String title, String content,
			String ticker, int smallIcon, int largeIcon) {
		
		RemoteViews contentView = new RemoteViews (context.getPackageName (), R.layout.phone_hot_notification);
		// The request code keeps PendingIntents for different targets apart, and FLAG_ONE_SHOT
		// lets this intent fire only once.
		PendingIntent pendingIntent = PendingIntent.getActivity (context, reqCode, new Intent (context, activityClass), PendingIntent.FLAG_ONE_SHOT);

		contentView.setTextViewText (R.id.notification_title, title);
		contentView.setTextViewText (R.id.notification_description, content);
		contentView.setImageViewResource (R.id.notification_icon, largeIcon);
		// The button gets this intent, and postNotification also sets it as the tap action for the
		// whole notification.
		contentView.setOnClickPendingIntent (R.id.notification_boost_btn, pendingIntent);
		
		postNotification (context, activityClass, pendingIntent, reqCode, notificationId, title, content, ticker, smallIcon, null, contentView);
	}
	
	/**
	 * Works like showHotNotification but also replaces the button label with buttonText.
	 */
	public static void showNotificationWithButton (Context context, Class<?> activityClass,
			int requestCode, int notificationId, String title, String content,
			String buttonText, String ticker, int smallIcon, int largeIcon) {
		RemoteViews contentView = new RemoteViews (context.getPackageName (), R.layout.phone_hot_notification);
		PendingIntent pendingIntent = PendingIntent.getActivity (context, requestCode, new Intent (context, activityClass), PendingIntent.FLAG_ONE_SHOT);

		contentView.setTextViewText (R.id.notification_title, title);
		contentView.setTextViewText (R.id.notification_description, content);
		contentView.setImageViewResource (R.id.notification_icon, largeIcon);
		contentView.setTextViewText (R.id.notification_boost_btn, buttonText);
		contentView.setOnClickPendingIntent (R.id.notification_boost_btn, pendingIntent);
		postNotification (context, activityClass, pendingIntent, requestCode, notificationId, title, content, ticker, smallIcon, null, contentView);
	}
	
	/**
	 * Builds the persistent summary of intercepted notifications. title, ticker content and
	 * smallIcon go to the builder, and the count goes into the layout as colored text.
	 */
	public static void showCleanNotification (Context context, Class<?> activityClass,
			int reqCode, int notificationId, Bitmap[] largeIcons,
			int nNotifications, String title, String content, int smallIcon, Bitmap largeIcon) {
		
		// CommonUtils.getColoredText formats nNotifications into the notif_clean_collapsed string
		// using the font_blue color.
		SpannableStringBuilder stringBuilder = CommonUtils.getColoredText (context,
				R.string.notif_clean_collapsed, R.color.font_blue,
				nNotifications);
		
			RemoteViews contentView = new RemoteViews (context.getPackageName (), R.layout.notifclean_notification);
			Intent intent = new Intent (context, activityClass);
			// Every tap on the summary carries the refresh_page flag set to true.
			intent.putExtra ("refresh_page", true);
			// FLAG_UPDATE_CURRENT keeps one PendingIntent per request code (1001 from HotNotifier)
			// and replaces its extras on each update.
			PendingIntent pendingIntent = PendingIntent.getActivity (context, reqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// Initialize the Views
		contentView.setTextViewText (R.id.notification_description, stringBuilder);
		contentView.setOnClickPendingIntent (R.id.notification_clean_btn, pendingIntent);
		// Each of the five slots is shown when its bitmap is non-null and set to GONE otherwise,
		// taking no space. The array needs at least five elements or indexing throws. When the
		// array is null, the slots keep the layout's default visibility.
		if (largeIcons != null) {
			if (largeIcons [0] != null) {
				contentView.setImageViewBitmap (R.id.notif_icon1, largeIcons [0]);
				contentView.setViewVisibility (R.id.notif_icon1, View.VISIBLE);
			} else {
				contentView.setViewVisibility (R.id.notif_icon1, View.GONE);
			}
			if (largeIcons [1] != null) {
				contentView.setImageViewBitmap (R.id.notif_icon2, largeIcons [1]);
				contentView.setViewVisibility (R.id.notif_icon2, View.VISIBLE);
			} else {
				contentView.setViewVisibility (R.id.notif_icon2, View.GONE);
			}
			if (largeIcons [2] != null) {
				contentView.setImageViewBitmap (R.id.notif_icon3, largeIcons [2]);
				contentView.setViewVisibility (R.id.notif_icon3, View.VISIBLE);
			} else {
				contentView.setViewVisibility (R.id.notif_icon3, View.GONE);
			}
			if (largeIcons [3] != null) {
				contentView.setImageViewBitmap (R.id.notif_icon4, largeIcons [3]);
				contentView.setViewVisibility (R.id.notif_icon4, View.VISIBLE);
			} else {
				contentView.setViewVisibility (R.id.notif_icon4, View.GONE);
			}
			if (largeIcons [4] != null) {
				contentView.setImageViewBitmap (R.id.notif_icon5, largeIcons [4]);
				contentView.setViewVisibility (R.id.notif_icon5, View.VISIBLE);
			} else {
				contentView.setViewVisibility (R.id.notif_icon5, View.GONE);
			}
		}
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService (Context.NOTIFICATION_SERVICE);
			// With auto-cancel off and ongoing on, neither a tap nor a swipe removes the summary;
			// it goes away only through cancel with the same id.
			NotificationCompat.Builder builder = new NotificationCompat.Builder (context)
			.setAutoCancel (false)
			.setSmallIcon (smallIcon, 0)
			.setContentIntent (pendingIntent)
			.setContentTitle (title)
			.setTicker (content)
			.setWhen (System.currentTimeMillis ())
			.setOngoing (true)
			.setContent (contentView);
			Notification notification = builder.build ();

			// This assignment replaces every flag the builder set, leaving only ongoing, insistent
			// and no-clear. With insistent set, any sound repeats until the notification is
			// cancelled or the notification window is opened.
			notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_INSISTENT | Notification.FLAG_NO_CLEAR;

			// Both SecurityException and any other runtime failure from notify go to
			// AnalyticsUtil.reportCrash and are swallowed.
			try {
				notificationManager.notify (notificationId, notification);
			} catch (SecurityException ex) {
				AnalyticsUtil.reportCrash (ex);
			} catch (RuntimeException ex){
				AnalyticsUtil.reportCrash(ex);
			}
	}
}
