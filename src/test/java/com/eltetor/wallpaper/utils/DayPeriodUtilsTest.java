/*
 * Checks that DayPeriodUtils.getTimeOfDayColor maps each local hour to its colour band, moving the
 * clock with LocalClock and restoring it after each test.
 */
package com.eltetor.wallpaper.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.eltetor.wallpaper.LocalClock;
import com.eltetor.wallpaper.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DayPeriodUtilsTest {

    @After
    public void resetClock() {
        LocalClock.reset();
    }

    @Test
    public void eachBandEdgeGivesItsColour() {
        Context context = RuntimeEnvironment.getApplication();
        // The edge hours of each band are listed, so shifting any boundary by an hour fails a
        // case; setHour puts the clock at half past the hour.
        int[][] hourColours = {{0, R.color.night}, {6, R.color.night}, {7, R.color.morning},
                {8, R.color.morning}, {9, R.color.am}, {11, R.color.am}, {12, R.color.noon},
                {13, R.color.noon}, {14, R.color.afternoon}, {17, R.color.afternoon},
                {18, R.color.nightfall}, {19, R.color.nightfall}, {20, R.color.evening},
                {21, R.color.night}, {23, R.color.night}};
        for (int[] hourColour : hourColours) {
            LocalClock.setHour(hourColour[0]);
            // The hour in the message names the failing case.
            assertEquals("hour " + hourColour[0], context.getColor(hourColour[1]),
                    DayPeriodUtils.getTimeOfDayColor(context));
        }
    }
}
