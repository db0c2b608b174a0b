package com.tapcrowd.app.utils;

/** User actions, handed on to {@link Statistics}. */
public enum Analytics {
    INSTANCE;

    public void track(String action, String type, String id) {
        Statistics.log(action + " " + type + "/" + id);
    }
}
