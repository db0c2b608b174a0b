/*
 * Sets a view's spoken description for accessibility services.
 */
package com.tapcrowd.app.utils;

import android.view.View;

public final class AccessibilityUtils {

    private AccessibilityUtils() {
    }

    public static void setContentDescription(View view, String description) {
        view.setContentDescription(description);
    }
}
