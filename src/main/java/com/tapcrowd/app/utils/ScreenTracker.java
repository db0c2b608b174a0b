/*
 * Builds screen-view names and logs them through `Statistics`.
 */
package com.tapcrowd.app.utils;

import androidx.fragment.app.Fragment;

/** Screen views, handed on to {@link Statistics}. */
public final class ScreenTracker {

    private ScreenTracker() {
    }

    /**
     * For example, ("102", "detail", "7") gives "102/detail/7", and a null id gives "102/detail".
     */
    public static String screenFor(String moduleTypeId, String view, String id) {
        return Statistics.createEvent(moduleTypeId, view, id);
    }

    public static void track(Fragment fragment, String screen) {
        Statistics.track(fragment, screen);
    }
}
