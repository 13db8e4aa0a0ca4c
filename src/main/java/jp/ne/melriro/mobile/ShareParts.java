package jp.ne.melriro.mobile;

import java.util.Calendar;
import java.util.Locale;

/**
 * Shared helpers for the share screens. Only the timestamp used in file names is needed.
 */
public class ShareParts {

    public ShareParts() {
    }

    /**
     * Current local date and time, e.g. getDateTime("_", "", "") gives "yyyyMMdd_HHmmss", the
     * form the log file names must have.
     * @param separator between the date and the time
     * @param dateSeparator between year, month and day
     * @param timeSeparator between hour, minute and second
     * @return the date-time string, zero-padded, in ASCII digits
     */
    public static String getDateTime(String separator, String dateSeparator, String timeSeparator) {
        Calendar calendar = Calendar.getInstance();
        return String.format(Locale.US, "%04d%s%02d%s%02d%s%02d%s%02d%s%02d",
                calendar.get(Calendar.YEAR), dateSeparator,
                calendar.get(Calendar.MONTH) + 1, dateSeparator,
                calendar.get(Calendar.DAY_OF_MONTH), separator,
                calendar.get(Calendar.HOUR_OF_DAY), timeSeparator,
                calendar.get(Calendar.MINUTE), timeSeparator,
                calendar.get(Calendar.SECOND));
    }
}
