package com.ralmedex.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the stored AQI write time (epoch milliseconds as text) for display, and parses the
 * dateTime of history readings ("yyyy-MM-dd HH:mm:ss", local time).
 */
public class DateUtils {

    private static final String TAG = "DateUtils";
    private static final String HISTORY_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * For example "3:05 PM".
     */
    public static String getTime(String millis) {
        return formatDateTime("h:mm a", new Date(Long.parseLong(millis)));
    }

    /**
     * The weekday name, for example "Tuesday".
     */
    public static String getDay(String millis) {
        return formatDateTime("EEEE", new Date(Long.parseLong(millis)));
    }

    /**
     * Day and month, for example "5 March".
     */
    public static String getDateWithoutYear(String millis) {
        return formatDateTime("d MMMM", new Date(Long.parseLong(millis)));
    }

    public static String formatDateTime(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Parses a history reading's dateTime. Text that does not parse leaves the calendar at the
     * current time.
     */
    public static Calendar getCalendar(String dateTime) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat(HISTORY_DATE_TIME_FORMAT, Locale.US).parse(dateTime));
        } catch (ParseException e) {
            Log.e(TAG, "getCalendar: ", e);
        }
        return calendar;
    }
}
