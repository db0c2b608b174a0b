package com.tapcrowd.app.utils;

import android.content.Context;

import database.Database;

public final class CheckinHelper {

    public static final CheckinHelper instance = new CheckinHelper();

    private CheckinHelper() {
    }

    /** True when the check-in counts of the event are in the database. */
    public boolean isCheckinCountCached(Context context, String eventId) {
        return !Database.getFirstObjectByField("checkincount", "eventid", eventId).values.isEmpty();
    }
}
