package com.tapcrowd.app.utils;

import android.content.Context;

public final class AppState {

    private AppState() {
    }

    public static final class ActivityFlags {
        private static boolean expectingResult;

        private ActivityFlags() {
        }

        /** Whether the app waits for another app's result (a camera, a gallery). */
        public static void setExpectingResult(Context context, boolean expecting) {
            expectingResult = expecting;
        }
    }
}
