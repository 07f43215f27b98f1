/*
 * Converts between dp and pixels using the screen density, and reads the status bar height in
 * pixels.
 */
package com.selnorio.plugin.utils;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * Screen units and the status bar.
 */
public class UICommonUtil {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds positive values to the nearest pixel, for example 10dp at density 2.75
        // gives 27.5 + 0.5, which is 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Reads the platform status bar dimension through reflection; any failure returns 0.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        try {
            // The internal dimen class holds the resource id as a static field. That id is read as
            // a number and then resolved to pixels for this screen.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            result = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
