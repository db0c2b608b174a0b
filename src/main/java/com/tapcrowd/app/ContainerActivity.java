/*
 * Hosts one fragment, chosen by the key and title extras that the navigator adds to the intent.
 * The chosen fragment also receives the caller's extras. On creation the activity records the
 * event id as the current event and adds the fragment unless one is being restored. Activity
 * results and permission results are passed to every attached fragment.
 */
package com.tapcrowd.app;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.aventri.miamicosmeticsurgery300002969.R;
import com.tapcrowd.app.utils.CurrentEvent;
import com.tapcrowd.app.utils.Navigator;

import app.askquestion.AskQuestionFragment;
import app.checkin.CheckinDashboardFragment;
import app.ids.ViewIds;
import app.profile.EditProfileFragment;

/**
 * The one container activity that {@link Navigator} opens: shows the fragment for its key.
 */
public class ContainerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        // Assumes the activity was started with extras. Without them, the next line throws.
        Bundle extras = getIntent().getExtras();
        setTitle(extras.getString(Navigator.EXTRA_TITLE));
        // Runs before any fragment is built, so fragments can read the current event id.
        CurrentEvent.getInstance().setEventId(extras.getString("eventid"));
        Fragment fragment = fragmentFor(extras.getString(Navigator.EXTRA_KEY), extras);
        // On recreation the fragment manager restores the earlier fragment itself, so adding
        // another here would stack a second copy.
        if (fragment != null && savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(ViewIds.fragmentLayoutId, fragment).commit();
        }
    }

    private static Fragment fragmentFor(String key, Bundle extras) {
        if (Navigator.ASK_QUESTION.equals(key)) {
            Fragment fragment = new AskQuestionFragment();
            fragment.setArguments(extras);
            return fragment;
        }
        if (Navigator.CHECKIN_DASHBOARD.equals(key)) {
            // Shows event-wide counts unless the extras name a type. The id falls back to the
            // event id.
            return CheckinDashboardFragment.newInstance(extras.getString("type", "event"),
                    extras.getString("id", extras.getString("eventid")));
        }
        if (Navigator.EDIT_PROFILE.equals(key)) {
            return new EditProfileFragment();
        }
        // An unknown key returns null, and the activity then shows its layout with no fragment.
        return null;
    }

    /** Hands the results of what the screens started on to them. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to every attached fragment, and each fragment checks whether
        // `requestCode` is its own.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
