/*
 * Groups SharedPreferences helpers by feature.
 */
package com.tapcrowd.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferencesUtil {

    private PreferencesUtil() {
    }

    /** Per event: whether registrants and check-ins are downloaded for offline use, and when they last were. */
    public static final class OfflineCheckin {

        private OfflineCheckin() {
        }

        /**
         * All offline check-in flags are kept in one private preferences file, with a key per
         * event.
         */
        private static SharedPreferences prefs(Context context) {
            return context.getSharedPreferences("offline_checkin", Context.MODE_PRIVATE);
        }

        public static boolean isDownloaded(Context context, String eventId) {
            // False for any event that has never been marked, for example "downloaded_" + eventId
            // absent.
            return prefs(context).getBoolean("downloaded_" + eventId, false);
        }

        public static void setDownloaded(Context context, String eventId, boolean downloaded) {
            // `apply` writes in the background, but a read made right after it in this process
            // already returns the new value.
            prefs(context).edit().putBoolean("downloaded_" + eventId, downloaded).apply();
        }

        public static String getLastSync(Context context, String eventId) {
            // Null until `CheckinDownloader` has finished a download for this event.
            return prefs(context).getString("last_sync_" + eventId, null);
        }

        public static void setLastSync(Context context, String eventId, String lastSync) {
            prefs(context).edit().putString("last_sync_" + eventId, lastSync).apply();
        }
    }
}
