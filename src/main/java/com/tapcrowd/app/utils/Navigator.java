/*
 * Opens screens by key. It starts the single container activity, which builds the fragment for the
 * key.
 */
package com.tapcrowd.app.utils;

import android.app.Activity;
import android.content.Intent;

import com.tapcrowd.app.ContainerActivity;

public final class Navigator {

    public enum Mode { Activity }

    /**
     * The container reads these two extras to choose the fragment and set its title.
     */
    public static final String EXTRA_KEY = "navigator_key";
    public static final String EXTRA_TITLE = "navigator_title";

    public static final String ASK_QUESTION = "askquestion";
    public static final String CHECKIN_DASHBOARD = "checkindashboard";
    public static final String EDIT_PROFILE = "editprofile";
    public static final String SPEAKER_QUESTIONS = "speakerquestions";

    private Navigator() {
    }

    /** Starts the container activity with the intent's extras, showing the screen for the key. */
    public static void open(Activity activity, Intent intent, String key, String title, Mode mode, boolean forResult) {
        // The caller's extras are copied first, so the key and title extras written after them
        // override any extras with the same names.
        Intent start = new Intent(activity, ContainerActivity.class).putExtras(intent)
                .putExtra(EXTRA_KEY, key).putExtra(EXTRA_TITLE, title);
        activity.startActivity(start);
    }
}
