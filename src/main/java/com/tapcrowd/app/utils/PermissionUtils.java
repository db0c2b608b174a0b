package com.tapcrowd.app.utils;

import android.content.Context;

import java.util.Locale;

public final class PermissionUtils {

    private PermissionUtils() {
    }

    /** Whether the device has the hardware feature, such as "CAMERA". */
    public static boolean hasFeature(Context context, String feature) {
        return context.getPackageManager().hasSystemFeature("android.hardware." + feature.toLowerCase(Locale.ROOT));
    }
}
