/*
 * Uploads a profile to the event API and copies the values the server accepted into the local user
 * row. saveProfile builds the text fields on the calling thread. A background thread then adds the
 * picture, posts everything to profile/save, and writes each field of the reply's data object into
 * the user row whose id matches. It reports the outcome through SaveCallback on the UI thread.
 */
package profiledata;

import android.app.Activity;
import android.content.ContentValues;
import android.util.Base64;

import com.tapcrowd.app.utils.ApiRequest;
import com.tapcrowd.app.utils.AppLog;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import database.CacheStore;

/** Saves the registrant's profile at the event API. */
public final class ProfileRepository {

    /**
     * Receives the result of saveProfile on the UI thread once the background work has finished.
     */
    public interface SaveCallback {
        void onSaveSuccess();

        void onSaveFailed();
    }

    private ProfileRepository() {
    }

    /**
     * Posts the fields, and the picture when there is one, off the main thread; the saved values go
     * into the user row. The callback hears the outcome on the main thread.
     */
    public static void saveProfile(SaveCallback callback, Activity activity, String id, String eventId,
                                   String firstName, String name, String company, String function, String email,
                                   String phone, String description, String country, String imageUrl, File picture) {
        List<BasicNameValuePair> params = new ArrayList<>();
        // The array holds name and value pairs one after the other, so the loop below steps by
        // two; for example, fields[0] "id" pairs with fields[1], the id argument.
        String[] fields = {"id", id, "eventid", eventId, "firstname", firstName, "name", name, "company", company,
                "function", function, "email", email, "phonenr", phone, "description", description,
                "country", country, "imageurl", imageUrl};
        for (int i = 0; i < fields.length; i += 2) {
            params.add(new BasicNameValuePair(fields[i], fields[i + 1]));
        }
        // The file read and the network call run here, off the main thread; params is only changed
        // again inside this thread after it starts.
        new Thread(() -> {
            boolean saved = false;
            try {
                // An existing picture is sent as base64 with no line breaks in the image field;
                // when the file is missing, no image field is sent.
                if (picture.exists()) {
                    params.add(new BasicNameValuePair("image",
                            Base64.encodeToString(Files.readAllBytes(picture.toPath()), Base64.NO_WRAP)));
                }
                JSONObject reply = new JSONObject(String.valueOf(ApiRequest.requestJson("profile/save", params, activity)));
                // Only a status of 200 counts as saved. Any other status, or an IOException or
                // JSONException, leaves saved false and the user row untouched.
                if (reply.optInt("status") == 200) {
                    JSONObject data = reply.getJSONObject("data");
                    ContentValues row = new ContentValues();
                    for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        // Each key of data becomes a column of the same name in the update, with
                        // its value read as a string.
                        row.put(key, data.getString(key));
                    }
                    CacheStore.getDatabase().update("user", row, "id = ?", new String[]{id});
                    saved = true;
                }
            } catch (IOException | JSONException e) {
                AppLog.Logger.error("ProfileRepository", "Profile not saved: " + e.getMessage());
            }
            // The flag is copied into an effectively final local so the UI lambda can read it.
            boolean success = saved;
            activity.runOnUiThread(() -> {
                if (success) {
                    callback.onSaveSuccess();
                } else {
                    callback.onSaveFailed();
                }
            });
        }).start();
    }
}
