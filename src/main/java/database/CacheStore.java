package database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.Collections;
import java.util.Map;

/** Writes downloaded and cached rows into the app's database. */
public final class CacheStore {

    private CacheStore() {
    }

    public static SQLiteDatabase getDatabase() {
        return Database.getDatabase();
    }

    public static void insert(String table, Map<String, String> values) {
        ContentValues row = new ContentValues();
        for (Map.Entry<String, String> value : values.entrySet()) {
            row.put(value.getKey(), value.getValue());
        }
        getDatabase().insert(table, null, row);
    }

    /** Inserts a row with just that one field. */
    public static void save(String table, String field, String value) {
        insert(table, Collections.singletonMap(field, value));
    }
}
