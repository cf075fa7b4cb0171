/*
 * Formats a Date as time of day, month and day, weekday name, or seconds, for display. Every
 * method reads only the Date it is given, and a new formatter is built on each call.
 */
package wonder.city.baseutility.utility;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time texts for the notification list and the charging screens.
 */
public class DateUtils {

    /**
     * Time of day in the user's 12 or 24 hour setting.
     */
    public static String formatTime(Date date, Context context) {
        return android.text.format.DateFormat.getTimeFormat(context).format(date);
    }

    public static String formatDate(Date date) {
        // The month comes first in this pattern on every locale, for example "03/07".
        return new SimpleDateFormat("MM/dd", Locale.getDefault()).format(date);
    }

    public static String getWeekDay(Date date, Context context) {
        // The weekday name uses the app's configured locale, not the JVM default.
        return new SimpleDateFormat("EEEE", context.getResources().getConfiguration().locale).format(date);
    }

    public static int getSecond(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Uses the default time zone, which does not change the seconds field.
        return calendar.get(Calendar.SECOND);
    }
}
