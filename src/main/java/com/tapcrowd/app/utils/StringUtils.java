package com.tapcrowd.app.utils;

import java.util.Locale;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** The first letters of the names, upper case: "AL" for Ann Lee. */
    public static String initials(String firstName, String lastName) {
        return ((isEmpty(firstName) ? "" : firstName.substring(0, 1))
                + (isEmpty(lastName) ? "" : lastName.substring(0, 1))).toUpperCase(Locale.getDefault());
    }
}
