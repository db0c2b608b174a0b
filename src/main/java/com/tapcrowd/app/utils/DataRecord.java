/*
 * Holds a row as a map from column name to text value, read either from a cursor's current row or
 * filled in by hand.
 */
package com.tapcrowd.app.utils;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

/** One database row, column name to value. */
public class DataRecord {

    /**
     * Public and mutable. Subclasses and callers read and write it directly.
     */
    public final Map<String, String> values = new HashMap<>();

    public DataRecord() {
    }

    /**
     * Reads the cursor's current row only, so the caller must have moved the cursor to a row. SQL
     * NULL columns are stored as null.
     */
    public DataRecord(Cursor cursor) {
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            values.put(cursor.getColumnName(i), cursor.getString(i));
        }
    }

    public String get(String key) {
        return values.get(key);
    }

    /**
     * The default is used both for an absent key and for a column stored as null.
     */
    public String getOrDefault(String key, String defaultValue) {
        String value = values.get(key);
        return value == null ? defaultValue : value;
    }

    /**
     * Returns the same map as `values`, not a copy.
     */
    public Map<String, String> getValues() {
        return values;
    }
}
