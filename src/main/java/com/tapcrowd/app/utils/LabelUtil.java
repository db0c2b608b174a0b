package com.tapcrowd.app.utils;

import android.view.View;

/** Labels on views, handed on to {@link ViewUtils}. */
public final class LabelUtil {

    private LabelUtil() {
    }

    public static void setText(View root, int id, String key) {
        ViewUtils.setText(root, id, key);
    }
}
