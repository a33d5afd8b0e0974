/*
 * Reads the current local hour from the default Calendar, logging it, and classifies hours 6
 * through 18 inclusive as daytime.
 */
package com.eltetor.wallpaper.utils;

import android.util.Log;

import java.util.Calendar;

public class TimeUtils {

    public static int getCurrentHour() {
        Calendar calendar = Calendar.getInstance();
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        Log.i("TimeUtil", "getCurrentHour: " + hourOfDay);
        return hourOfDay;
    }

    public static boolean isDaytime() {
        int currentHour = getCurrentHour();
        boolean isDaytime;
        // Both ends are inclusive: 18:59 counts as daytime, but 19:00 does not.
        if (currentHour >= 6 && currentHour <= 18) {
            isDaytime = true;

        } else {
            isDaytime = false;
        }

        return isDaytime;
    }
}
