package com.zalnotec.android.tcsdk.utils;

import android.graphics.drawable.GradientDrawable;

public class Utils {
    /**
     * Filled rectangle of the given colour with rounded corners and a border of the same colour.
     */
    public static GradientDrawable createRoundCornerShapeDrawable(float radius, float borderLength, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        drawable.setStroke((int) borderLength, color);
        return drawable;
    }
}
