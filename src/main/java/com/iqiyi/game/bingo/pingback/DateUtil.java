package com.iqiyi.game.bingo.pingback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of the pingback queue.
 */
public class DateUtil {

    /** Today, as yyyy-MM-dd. */
    public static String getToday() {
        // Locale.US keeps the digits ASCII. The date is in the device's time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
