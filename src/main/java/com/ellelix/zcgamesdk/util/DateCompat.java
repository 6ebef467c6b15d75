package com.ellelix.zcgamesdk.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Timestamps as the server sends them: strings of seconds (10 digits); longer values are read as
 * milliseconds.
 */
public class DateCompat {

    /** Current time in seconds, e.g. "1700000000". */
    public static String getTime() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * Formats a seconds (or milliseconds) timestamp with the pattern; "" for an empty or invalid
     * timestamp or pattern.
     */
    public static String getDateString(String time, String pattern) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        try {
            // Trimmed so surrounding spaces do not make parseLong fail.
            String t = time.trim();
            long value = Long.parseLong(t);
            // More than 10 digits counts as milliseconds. "1700000000" becomes 1700000000000 ms,
            // while a 13-digit value is used as is.
            long millis = t.length() > 10 ? value : value * 1000;
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
        } catch (Exception e) {
            return "";
        }
    }

    /** Today's date and time with the pattern. */
    public static String getCurrentDateString(String pattern) {
        // Unlike getDateString, an invalid pattern throws here.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }
}
