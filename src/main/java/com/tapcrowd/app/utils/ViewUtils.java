package com.tapcrowd.app.utils;

import android.view.View;
import android.widget.TextView;

import settings.AppConfig;

public final class ViewUtils {

    private ViewUtils() {
    }

    /** Shows the label for the key in the text view with that id. */
    public static void setText(View root, int id, String key) {
        ((TextView) root.findViewById(id)).setText(AppConfig.getText(key));
    }

    public static void setHint(TextView field, String key) {
        field.setHint(AppConfig.getText(key));
    }
}
