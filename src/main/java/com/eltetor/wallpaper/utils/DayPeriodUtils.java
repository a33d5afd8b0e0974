/*
 * Maps the current local hour to a colour resource by day band: 0–6 and 21–23 night, 7–8 morning,
 * 9–11 am, 12–13 noon, 14–17 afternoon, 18–19 nightfall, 20 evening. Each call reads the clock
 * afresh and resolves the colour through the given Context, so the result shifts as the day
 * passes.
 */
package com.eltetor.wallpaper.utils;

import android.content.Context;

import com.eltetor.wallpaper.R;

import java.util.Calendar;

public class DayPeriodUtils {
    public static int getTimeOfDayColor(Context context) {
        int color = context.getResources().getColor(R.color.noon);
        Calendar calendar = Calendar.getInstance();
        // HOUR_OF_DAY runs 0..23. For example, 06:30 gives 6, which falls in the night band.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        // The branches are tested in order, so each one only needs its upper bound to settle the
        // band; for example, hour 7 fails this test and lands in the morning band.
        if (hour >= 0 && hour <= 6) {
            // Night
            return context.getResources().getColor(R.color.night);

        } else if (hour <= 8) {
            // 早晨
            return context.getResources().getColor(R.color.morning);

        } else if (hour > 8 && hour <= 11) {
            // 上午
            return context.getResources().getColor(R.color.am);

        } else if (hour > 11 && hour <= 13) {
            // 正午
            return context.getResources().getColor(R.color.noon);

        } else if (hour > 13 && hour <= 17) {
            // 下午
            return context.getResources().getColor(R.color.afternoon);

        } else if (hour > 17 && hour <= 19) {
            // 日落
            return context.getResources().getColor(R.color.nightfall);

        } else if (hour > 19 && hour <= 20) {
            // 傍晚
            return context.getResources().getColor(R.color.evening);

        } else if (hour > 20 && hour <= 23) {
            // 深夜
            return context.getResources().getColor(R.color.night);
        }

        return color;
    }
}
