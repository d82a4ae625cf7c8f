/*
 * Converts a dp size to whole screen pixels, rounding the scaled float to the nearest integer.
 */
package com.alremex;

import android.util.DisplayMetrics;
import android.util.TypedValue;

public class Utils {

    public static int dpToPixel(int dp, DisplayMetrics metrics) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }
}
