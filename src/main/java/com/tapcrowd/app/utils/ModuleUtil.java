package com.tapcrowd.app.utils;

import database.Database;

public final class ModuleUtil {

    private ModuleUtil() {
    }

    /** True when the app has a launcher for the module type. */
    public static boolean hasModule(String moduleTypeId) {
        return !Database.getFirstObjectByField("launchers", "moduletypeid", moduleTypeId).values.isEmpty();
    }
}
