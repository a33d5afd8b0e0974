package com.eltetor.wallpaper.utils;

import android.graphics.Color;

/**
 * 颜色渐变器
 */
public class ColorInterpolator {

    private int startColor;
    private int endColor;

    public ColorInterpolator(int rawStartColor, int rawEndColor) {
        startColor = rawStartColor;
        endColor = rawEndColor;
    }

    /**
     * Returns the opaque color lying at the given fraction between the start and end colors.
     */
    public int interpolate(float fraction) {
        int startA = 255;
        int startR = Color.red(startColor);
        int startB = Color.blue(startColor);
        int startG = Color.green(startColor);

        int endA = 255;
        int endR = Color.red(endColor);
        int endB = Color.blue(endColor);
        int endG = Color.green(endColor);

        // Adding 0.5 before the cast rounds to nearest while fraction stays within 0..1. For
        // example, 0 to 255 at 0.5 gives 128.
        int a = (int)(startA + ((endA - startA) * fraction + 0.5));
        int r = (int)(startR + ((endR - startR) * fraction + 0.5));
        int b = (int)(startB + ((endB - startB) * fraction + 0.5));
        int g = (int)(startG + ((endG - startG) * fraction + 0.5));

        // Color.argb takes red, green, blue in that order.
        return Color.argb(a, r, g, b);
    }
}
