/*
 * Builds a UserStore from the first row of the local user table, or an empty UserStore when the
 * table has no rows.
 */
package userstore;

import android.content.Context;
import android.database.Cursor;

import com.tapcrowd.app.utils.UserStore;

import database.Database;

public final class UserStoreProvider {

    private UserStoreProvider() {
    }

    public static UserStore getUserStore(Context context) {
        try (Cursor c = Database.getDatabase().rawQuery("SELECT * FROM user LIMIT 1", null)) {
            return c.moveToFirst() ? new UserStore(c) : new UserStore();
        }
    }
}
