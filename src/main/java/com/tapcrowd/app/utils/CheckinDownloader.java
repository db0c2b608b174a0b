/*
 * Downloads an event's registrants and check-ins into local tables for offline check-in, then
 * records when this last happened. Each table is fetched, its old rows for the event are removed,
 * and each new row is passed to `CheckinSync`.
 */
package com.tapcrowd.app.utils;

import android.content.Context;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import checkins.CheckinSync;
import database.CacheStore;

/** Downloads an event's registrants and check-ins for offline check-in. */
public final class CheckinDownloader {

    private CheckinDownloader() {
    }

    public static void download(Context context, String eventId) {
        // Registrants are loaded before check-ins. A failure on check-ins leaves the registrants
        // already replaced.
        for (String table : new String[]{"registrants", "checkins"}) {
            // `String.valueOf` turns a null response into "null", which fails to parse and is
            // reported below with the response text.
            String response = ApiRequest.requestJson("checkin/" + table,
                    Collections.singletonList(new BasicNameValuePair("eventid", eventId)), context);
            try {
                JSONArray data = new JSONObject(String.valueOf(response)).getJSONArray("data");
                // check-ins made offline and not yet sent stay
                CacheStore.getDatabase().delete(table, "eventid = ?" + ("checkins".equals(table)
                        ? " AND pending IS NOT '1'" : ""), new String[]{eventId});
                // `syncItem` receives each row with the table name, so the same loop serves both
                // tables.
                for (int i = 0; i < data.length(); i++) {
                    CheckinSync.syncItem(table, data.getJSONObject(i));
                }
            } catch (JSONException e) {
                // Rethrown unchecked, so the caller sees the failure and the table name. The
                // last-sync time is then not updated.
                throw new IllegalStateException("Download of " + table + " failed: " + response, e);
            }
        }
        // Stored as display text: abbreviated month, day and 24-hour time, in the device locale.
        PreferencesUtil.OfflineCheckin.setLastSync(context, eventId,
                new SimpleDateFormat("MMM d, HH:mm", Locale.getDefault()).format(new Date()));
    }
}
