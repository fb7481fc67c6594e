package com.belraria.automation.utils;

import java.util.Calendar;

/**
 * Class responsible for transforming time text in the form date'T'time to a regular long time.
 */
public abstract class TimeTransformer {
    /**
     * Transform time text in the form yyyy-MM-dd'T'HH:mm:ss.SSS to a regular long time.
     *
     * @param text Time to be converted.
     *
     * @return time in millis.
     */
    public static long convert(String text) {
        String[] values = StringUtility.split(text, 'T');
        // The calendar starts at the current instant in the default time zone, so the text is read
        // as local time; every field down to milliseconds is overwritten below.
        Calendar cal = Calendar.getInstance();
        setDate(cal, values[0]);
        setTime(cal, values[1]);
        return cal.getTimeInMillis();
    }

    /**
     * Set time into an existing {@link Calendar}.
     * @param cal the calendar to be set.
     * @param time the time to be set into the calendar.
     */
    private static void setTime(Calendar cal, String time) {
        String[] values = StringUtility.split(time, ':');
        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(values[0]));
        cal.set(Calendar.MINUTE, Integer.parseInt(values[1]));
        values = StringUtility.split(values[2], '.');
        cal.set(Calendar.SECOND, Integer.parseInt(values[0]));
        // Only the first three fraction digits are kept, so "05.123456" gives 123 ms; a fraction
        // shorter than three digits throws StringIndexOutOfBoundsException.
        cal.set(Calendar.MILLISECOND, Integer.parseInt(values[1].substring(0, 3)));
    }

    /**
     * Set date into an existing {@link Calendar}.
     * @param cal the calendar to be set.
     * @param date the date to be set into the calendar.
     */
    private static void setDate(Calendar cal, String date) {
        String[] values = StringUtility.split(date, '-');
        cal.set(Calendar.YEAR, Integer.parseInt(values[0]));
        // Calendar months are zero-based, so the text "03" is stored as 2.
        cal.set(Calendar.MONTH, Integer.parseInt(values[1]) - 1);
        cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(values[2]));
    }
}
