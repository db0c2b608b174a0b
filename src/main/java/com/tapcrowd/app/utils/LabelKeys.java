/*
 * Label keys that are looked up in the app's translations.
 */
package com.tapcrowd.app.utils;

public final class LabelKeys {
    public static final String CONTENT_NOT_AVAILABLE = "general_label_content_not_available";

    private LabelKeys() {
    }
}
