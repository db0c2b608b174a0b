package com.tapcrowd.app.utils;

import android.util.Log;

import androidx.fragment.app.Fragment;

/** Usage tracking: logs each event (the analytics service lies outside this code). */
public final class Statistics {

    private Statistics() {
    }

    public static String createEvent(String moduleTypeId, String view, String id) {
        return moduleTypeId + "/" + view + (id == null ? "" : "/" + id);
    }

    public static void track(Fragment fragment, String event) {
        log(fragment.getClass().getSimpleName() + " " + event);
    }

    public static void log(String event) {
        Log.i("Statistics", event);
    }
}
