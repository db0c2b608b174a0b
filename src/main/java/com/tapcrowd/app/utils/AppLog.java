package com.tapcrowd.app.utils;

import model.UserSettings;

public final class AppLog {

    /** The app's settings row, loaded at start. */
    public static UserSettings appConfig;

    private AppLog() {
    }
}
