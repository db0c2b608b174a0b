package model;

import android.database.Cursor;

import com.tapcrowd.app.utils.DataRecord;

/** The app's settings: the user_settings_app row for the app id. */
public class UserSettings extends DataRecord {

    public UserSettings() {
    }

    /**
     * Takes its values from the row the cursor is currently positioned on.
     */
    public UserSettings(Cursor cursor) {
        super(cursor);
    }
}
