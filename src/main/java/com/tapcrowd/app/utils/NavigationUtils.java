package com.tapcrowd.app.utils;

import androidx.fragment.app.Fragment;

/** Marks the module a screen belongs to, handed on to {@link Statistics}. */
public final class NavigationUtils {

    private NavigationUtils() {
    }

    public static String moduleKey(String moduleTypeId, String view, String id) {
        return Statistics.createEvent(moduleTypeId, view, id);
    }

    public static void attachModule(Fragment fragment, String moduleKey) {
        Statistics.track(fragment, moduleKey);
    }
}
