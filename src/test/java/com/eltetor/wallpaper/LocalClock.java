/*
 * Picks a fixed-offset default zone from the current UTC time; reset restores the zone captured
 * when the class loaded.
 */
package com.eltetor.wallpaper;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Test helper: moves the default time zone so that the local clock reads a chosen hour now.
 */
public class LocalClock {

    private static final TimeZone ORIGINAL = TimeZone.getDefault();

    /**
     * The local time becomes hour:30, give or take the test's own run time.
     */
    public static void setHour(int hour) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int utcMinute = utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE);
        // Example: at UTC 10:00 with hour 2, 150 - 600 wraps to 990 minutes, which is over twelve
        // hours, so it becomes -450, a -7:30 zone that reads 02:30.
        int offset = Math.floorMod(hour * 60 + 30 - utcMinute, 24 * 60);
        if (offset > 12 * 60) {
            offset -= 24 * 60;
        }
        TimeZone.setDefault(new SimpleTimeZone(offset * 60 * 1000, "LocalClock"));
    }

    public static void reset() {
        TimeZone.setDefault(ORIGINAL);
    }
}
