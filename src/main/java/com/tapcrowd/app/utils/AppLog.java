/*
 * Holds the settings row shared across screens in the static appConfig field, plus a thin wrapper
 * over Android's error log.
 */
package com.tapcrowd.app.utils;

import android.util.Log;

import model.UserSettings;

public final class AppLog {

    /** The app's settings row, loaded at start. */
    public static UserSettings appConfig;

    private AppLog() {
    }

    public static final class Logger {
        private Logger() {
        }

        public static void error(String tag, String message) {
            Log.e(tag, message);
        }
    }
}
