/*
 * Uploads check-ins queued on the device to the API's checkin/sync path and clears their pending
 * flag once the API answers with status 200; syncItem stores one downloaded item's fields as a
 * table row. Pending rows are read from the CacheStore database, turned into one JSON array, and
 * their ids are collected in the same pass, so only rows that were sent get cleared. On any other
 * outcome the rows stay pending for a later call.
 */
package checkins;

import android.content.Context;
import android.database.Cursor;

import com.tapcrowd.app.utils.ApiRequest;
import com.tapcrowd.app.utils.DataRecord;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import database.CacheStore;

/** Check-ins between the device and the event API. */
public final class CheckinSync {

    private CheckinSync() {
    }

    /** Uploads the check-ins made offline (pending rows) and marks them sent. */
    public static void sync(Context context, boolean all) {
        JSONArray pending = new JSONArray();
        List<String> ids = new ArrayList<>();
        // Column 0 is id, so c.getString(0) below gives each row's id.
        try (Cursor c = CacheStore.getDatabase().query("checkins", new String[]{"id", "eventid", "registrantid",
                "sessionid"}, "pending = '1'", null, null, null, null)) {
            while (c.moveToNext()) {
                // Each pending row becomes one JSON object built from the record's values.
                pending.put(new JSONObject(new DataRecord(c).values));
                ids.add(c.getString(0));
            }
        }
        // Nothing pending means no request is made.
        if (pending.length() == 0) {
            return;
        }
        String response = ApiRequest.requestJson("checkin/sync",
                Collections.singletonList(new BasicNameValuePair("checkins", pending.toString())), context);
        try {
            // A null reply (API unreachable or empty) or any status but 200 leaves the rows
            // pending; a reply that isn't JSON lands in the catch.
            if (response != null && new JSONObject(response).optInt("status") == 200) {
                for (String id : ids) {
                    // The pending = '1' condition leaves a row that is already cleared untouched.
                    CacheStore.getDatabase().execSQL("UPDATE checkins SET pending = '0' WHERE pending = '1' AND id = ?",
                            new Object[]{id});
                }
            }
        } catch (JSONException e) {
            // not the API's reply: the rows stay pending for the next sync
        }
    }

    /** Stores one item's fields as a row of the table. */
    public static void syncItem(String table, JSONObject item) {
        Map<String, String> row = new HashMap<>();
        for (Iterator<String> keys = item.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // optString turns every value into text, nested objects included, since the row is
            // stored as strings.
            row.put(key, item.optString(key));
        }
        CacheStore.insert(table, row);
    }
}
