/*
 * Converts a configuration's screen size from density-independent units to pixels by scaling both
 * dimensions by the display density and rounding each one.
 */
package com.miterex.whotouchedmyphone.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;

public class Utils {

    /**
     * The display size in pixels for the given configuration.
     */
    public static Point getDisplaySize(Context context, Configuration configuration) {
        float density = context.getResources().getDisplayMetrics().density;
        // For example, 360 dp at density 2.75 gives 990 px.
        return new Point(Math.round(configuration.screenWidthDp * density),
                Math.round(configuration.screenHeightDp * density));
    }
}
