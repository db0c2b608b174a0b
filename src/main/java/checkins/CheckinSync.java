package checkins;

import android.content.Context;
import android.database.Cursor;

import com.tapcrowd.app.utils.ApiRequest;
import com.tapcrowd.app.utils.DataRecord;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import database.CacheStore;

/** Check-ins between the device and the event API. */
public final class CheckinSync {

    private CheckinSync() {
    }

    /** Uploads the check-ins made offline (pending rows) and marks them sent. */
    public static void sync(Context context, boolean all) {
        JSONArray pending = new JSONArray();
        try (Cursor c = CacheStore.getDatabase().query("checkins", new String[]{"id", "eventid", "registrantid",
                "sessionid"}, "pending = '1'", null, null, null, null)) {
            while (c.moveToNext()) {
                pending.put(new JSONObject(new DataRecord(c).values));
            }
        }
        if (pending.length() == 0) {
            return;
        }
        String response = ApiRequest.requestJson("checkin/sync",
                Collections.singletonList(new BasicNameValuePair("checkins", pending.toString())), context);
        try {
            if (response != null && new JSONObject(response).optInt("status") == 200) {
                CacheStore.getDatabase().execSQL("UPDATE checkins SET pending = '0' WHERE pending = '1'");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stores one item's fields as a row of the table. */
    public static void syncItem(String table, JSONObject item) {
        Map<String, String> row = new HashMap<>();
        for (Iterator<String> keys = item.keys(); keys.hasNext(); ) {
            String key = keys.next();
            row.put(key, item.optString(key));
        }
        CacheStore.insert(table, row);
    }
}
