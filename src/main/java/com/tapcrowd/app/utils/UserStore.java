/*
 * Holds the signed-in user's row, as a `DataRecord` with string getters that replace missing
 * values with a default.
 */
package com.tapcrowd.app.utils;

import android.database.Cursor;

import java.util.Map;

/** The signed-in registrant: the row of user. */
public class UserStore extends DataRecord {

    /**
     * The same map as `values`, so a write through either name is seen through both.
     */
    public final Map<String, String> data = values;

    public UserStore() {
    }

    public UserStore(Cursor cursor) {
        super(cursor);
    }

    /**
     * Returns "" for a missing key or a null column.
     */
    public String getString(String key) {
        return getOrDefault(key, "");
    }

    public String getString(String key, String defaultValue) {
        return getOrDefault(key, defaultValue);
    }

    public String getValue(String key, boolean decode) {
        return get(key);
    }

    /**
     * False for a missing key, null or "".
     */
    public boolean hasValue(String key) {
        return !StringUtils.isEmpty(get(key));
    }
}
