package com.melnerel.radio.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DateTimeHelper {

    private static final Logger L = LoggerFactory.getLogger(DateTimeHelper.class);

    public static final String TIMESTAMP_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    /**
     * Returns null when parsing fails. The ParseException is logged, not rethrown.
     */
    public static Date parseDate(String dateString) {
        Date date = null;
        String dtStart = fetchMillis(dateString);
        try {
            SimpleDateFormat format = new SimpleDateFormat(TIMESTAMP_DATE_FORMAT, Locale.getDefault());
            date = format.parse(dtStart);
        } catch (ParseException e) {
            L.error("Parse error date: " + dateString, e);
        }
        return date;
    }

    // Cuts the fraction after the dot to at most three digits, so that it fits the SSS pattern
    private static String fetchMillis(String dtStart) {
        int dot = dtStart.indexOf('.');
        if (dot >= 0) {
            int zone = dot + 1;
            while (zone < dtStart.length() && Character.isDigit(dtStart.charAt(zone))) zone++;
            // Keeps at most three fraction digits and stops at the offset that follows them. For
            // example, "12:00:00.123456-0300" becomes "12:00:00.123-0300", which matches SSSZ.
            String millis = dtStart.substring(dot + 1, (dot + 1) + 3 < zone ? (dot + 1) + 3 : zone);
            dtStart = dtStart.substring(0, dot + 1) + millis + dtStart.substring(zone, dtStart.length());
        }
        return dtStart;
    }
}
