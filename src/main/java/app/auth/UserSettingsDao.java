package app.auth;

import android.database.Cursor;

import database.CacheStore;

import model.UserSettings;

/**
 * Data-access helper for {@link UserSettings} persistence.
 */
public class UserSettingsDao {

    /** Returns the settings for the given application ID, or {@code null} if none exist. */
    public static UserSettings findByAppId(int appId) {
        Cursor cursor = CacheStore.getDatabase().rawQuery(
                "SELECT * FROM user_settings_app WHERE appid = ?",
                new String[]{String.valueOf(appId)}
        );
        UserSettings result = null;
        if (cursor.moveToFirst()) {
            do {
                result = new UserSettings(cursor);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    /** Convenience overload that accepts the app ID as a numeric string. */
    public static UserSettings findByAppId(String appIdStr) {
        return findByAppId(Integer.parseInt(appIdStr));
    }

    /** Persists the given settings object to the local cache database. */
    public static void save(UserSettings settings) {
        CacheStore.insert("user_settings_app", settings.getValues());
    }

    /** Loads the settings for an app ID given as a numeric string. */
    public static UserSettings loadByAppId(String appIdStr) {
        return findByAppId(Integer.parseInt(appIdStr));
    }
}
