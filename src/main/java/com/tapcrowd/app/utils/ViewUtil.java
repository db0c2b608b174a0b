/*
 * Applies tints, the app's text typeface and text colours to views.
 */
package com.tapcrowd.app.utils;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

public final class ViewUtil {

    private ViewUtil() {
    }

    public static Drawable tint(Drawable drawable, int color) {
        // `mutate` gives this drawable its own state, so the tint does not spread to other
        // drawables loaded from the same resource.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    /** The app's body text style. */
    public static void styleText(TextView textView) {
        // Applies the system sans-serif typeface.
        textView.setTypeface(Typeface.SANS_SERIF);
    }

    /**
     * The view with this id must exist under `root` and must be a `TextView`, or the cast fails.
     */
    public static void setTextColor(int id, int color, View root) {
        ((TextView) root.findViewById(id)).setTextColor(color);
    }
}
