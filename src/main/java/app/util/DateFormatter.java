package app.util;

import app.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.prefs.AppPrefs;
import jp.co.ixtevan.josmartphone.MyApplication;
import jp.co.ixtevan.josmartphone.R;

/** Creates a date in the date format selected from the phone options */
public class DateFormatter {
    /** logging tag string name */
    public final String tag = DateFormatter.class.getSimpleName();

    /** Singleton instance */
    public static DateFormatter instance = new DateFormatter();

    /** Android date pattern array, used to create android date pattern */
    public String[] datePatterns = {
        "MM dd yyyy hh:mm a",
        "MM dd yyyy HH:mm",
        "dd MM yyyy hh:mm a",
        "dd MM yyyy HH:mm"
    };

    /** String ids of the month names, indexed by month - 1 */
    public int[] monthNameIds = {
        R.string.msg_month_01,
        R.string.msg_month_02,
        R.string.msg_month_03,
        R.string.msg_month_04,
        R.string.msg_month_05,
        R.string.msg_month_06,
        R.string.msg_month_07,
        R.string.msg_month_08,
        R.string.msg_month_09,
        R.string.msg_month_10,
        R.string.msg_month_11,
        R.string.msg_month_12
    };

    /** Formats the date using a date format selected by the user */
    public final String formatDate(Date date) {
        // Format date using the selected date pattern, with Locale.ENGLISH
        int datePatternNum = (int) AppPrefs.instance.getPref("date_format", 0);
        // The preference must be 0-3; other values throw here, before the switch.
        String datePattern = datePatterns[datePatternNum];
        // Locale.ENGLISH keeps digits ASCII and the AM/PM marker predictable, so the parsing below
        // works.
        String result = new SimpleDateFormat(datePattern, Locale.ENGLISH).format(date);
        // Create the date string
        switch (datePatternNum) {
        case 0:         // month day
        case 1:
            // Replace the digits of the month at the start. Month in Android date pattern always in 2 digits
            int month = Integer.parseInt(result.substring(0, 2));
            // The first digit run is the month, since the string starts with it.
            result = result.replaceFirst("[0-9]+", AppUtils.getString(MyApplication.instance, monthNameIds[month - 1]));
            break;
        case 2:         // day month
        case 3:
            // Replace the digits of the second field, the month. Month in Android date pattern always in 2 digits
            month = Integer.parseInt(result.substring(3, 5));
            // The leading space skips the day at the start and the trailing space skips the year,
            // so only the month matches.
            result = result.replaceFirst(" [0-1][0-9] ", (" " + AppUtils.getString(MyApplication.instance, monthNameIds[month - 1]) + " "));
            break;
        default:
            // Reached only if datePatterns gains a pattern without a case here.
            result = "";
            break;
        }

        return result;
    }
}
