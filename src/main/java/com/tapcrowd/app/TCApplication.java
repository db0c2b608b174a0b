/*
 * Keeps the running application object in a static field so code outside any context can reach it.
 */
package com.tapcrowd.app;

import android.app.Application;

public class TCApplication extends Application {

    public static final int APP_ID = 300002969;

    private static TCApplication instance;

    public static TCApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here, before any activity starts. `Database.getDatabase` compares against this
        // object.
        instance = this;
    }
}
