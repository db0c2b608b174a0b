/*
 * Loads a drawable resource and returns it tinted with the given colour.
 */
package com.tapcrowd.app.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public final class DrawableUtil {

    private DrawableUtil() {
    }

    public static Drawable getTintedDrawable(Context context, int drawableRes, int color) {
        // The drawable is mutated before tinting, so other users of the same resource keep their
        // colour.
        return ViewUtil.tint(ContextCompat.getDrawable(context, drawableRes), color);
    }
}
