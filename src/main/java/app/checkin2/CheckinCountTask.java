/*
 * Loads check-in counts for the current event off the main thread and reports the outcome.
 * onPreExecute calls the optional listener's onStart. doInBackground skips the request when counts
 * for the event are already cached; otherwise it requests them, records the event id in the cache,
 * hands each returned item to CheckinSync, and returns an error message or null. onPostExecute
 * sends an update broadcast, then calls onError or onSuccess.
 */
package app.checkin2;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.tapcrowd.app.utils.ApiRequest;
import com.tapcrowd.app.utils.CheckinHelper;
import com.tapcrowd.app.utils.CurrentEvent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import checkins.CheckinSync;
import listeners.CheckinCountListener;
import database.CacheStore;

public class CheckinCountTask extends AsyncTask<Void, Boolean, String> {

    Context context;

    CheckinCountListener listener;

    /**
     * Without a listener, the broadcast is the only completion signal.
     */
    public CheckinCountTask(Context context) {
        this.context = context;
        listener = null;
    }

    public CheckinCountTask(Context context, CheckinCountListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // Null means success, so the cached and null-context paths also end in onSuccess.
        String error = null;

        // Nothing to fetch when the check-in counts for this event are already present
        boolean cached = CheckinHelper.instance.isCheckinCountCached(context, CurrentEvent.getInstance().getEventId());
        if (cached) {
            return null;
        }

        if (context != null) {
            List<BasicNameValuePair> params = new ArrayList<>();

            String eventid = CurrentEvent.getInstance().getEventId();
            params.add(new BasicNameValuePair("eventid", eventid));
            String response = ApiRequest.requestJson("checkin/checkincount", params, context);

            try {
                JSONObject json = new JSONObject(response);
                // Only an explicit status of 200 counts as success; a reply without status takes
                // the error branch.
                if (json.has("status") && json.getInt("status") == 200) {
                    JSONArray data = json.getJSONArray("data");

                    // Saved before any item is synced, so an exception from a later item still
                    // leaves this entry written.
                    CacheStore.save("checkincount", "eventid", eventid);

                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        CheckinSync.syncItem("checkincount", item);
                    }
                } else {
                    if (json.has("error")) {
                        error = json.getString("error");
                    } else {
                        error = "Something went wrong";
                    }
                }
            } catch (Exception e) {
                // Any parse failure, including a non-JSON response, is turned into the returned
                // message rather than propagated.
                e.printStackTrace();
                error = e.getLocalizedMessage();
            }
        }
        return error;
    }

    @Override
    protected void onPostExecute(String errorMessage) {
        super.onPostExecute(errorMessage);

        if (context != null) {
            // The action is the package name plus a fixed suffix, and it is sent on error as well
            // as success.
            Intent i = new Intent(context.getPackageName() + ".checkin_count_updated");
            context.sendBroadcast(i);
        }

        if (this.listener != null) {
            if (errorMessage != null) {
                this.listener.onError(errorMessage);
            } else {
                this.listener.onSuccess();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (this.listener != null) {
            this.listener.onStart();
        }
    }
}
