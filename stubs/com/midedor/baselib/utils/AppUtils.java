/*
 * Replaces the maker's library com.midedor.baselib (not served): date, time and duration text,
 * and time stamps for file names.
 */
package com.midedor.baselib.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtils {

    /** Indexed by the date-format index stored in AppSettings. */
    private static final String[] DATE_PATTERNS = {
            "yyyy-MM-dd",
            "MM/dd/yyyy",
            "dd/MM/yyyy",
            "yyyy/MM/dd",
            "dd.MM.yyyy",
            "MMM d, yyyy"
    };

    private static AppUtils instance;

    public static AppUtils getInstance() {
        if (instance == null) {
            instance = new AppUtils();
        }
        return instance;
    }

    public String formatDate(Context context, Locale locale, long time, int patternIndex) {
        return new SimpleDateFormat(DATE_PATTERNS[patternIndex], locale).format(new Date(time));
    }

    /** Today's date in each pattern, in index order. */
    public String[] getDateFormats(Context context, Locale locale) {
        long now = System.currentTimeMillis();
        String[] dates = new String[DATE_PATTERNS.length];
        for (int i = 0; i < DATE_PATTERNS.length; i++) {
            dates[i] = formatDate(context, locale, now, i);
        }
        return dates;
    }

    public String formatTime(Context context, Locale locale, long time) {
        return new SimpleDateFormat("HH:mm", locale).format(new Date(time));
    }

    public String formatDateTime(Context context, Locale locale, long time, int patternIndex) {
        return formatDate(context, locale, time, patternIndex) + " " + formatTime(context, locale, time);
    }

    /** A duration: m:ss, or h:mm:ss from an hour on. */
    public String formatTimestamp(Locale locale, long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        if (hours > 0) {
            return String.format(locale, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(locale, "%d:%02d", minutes, seconds % 60);
    }

    public String getTimeString() {
        return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date());
    }

    public String newFileName() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }
}
