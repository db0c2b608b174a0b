package com.tapcrowd.app.utils;

import java.util.HashMap;
import java.util.Map;

/** The items (launcher, session, ...) that the open screens show, by kind. */
public enum CurrentItem {
    INSTANCE;

    private final Map<String, String> items = new HashMap<>();

    public void update(String kind, String id) {
        items.put(kind, id);
    }
}
