package com.tapcrowd.app;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.tapcrowd.app.utils.AppLog;

import app.auth.UserSettingsDao;

public class BaseFragment extends Fragment {

    /** The fragment's view, kept to be shown again when the fragment comes back. */
    protected View rootView;
    protected boolean viewReused;

    /** Loads the app's settings row when the start has not. */
    public void ensureInitialized() {
        if (AppLog.appConfig == null) {
            AppLog.appConfig = UserSettingsDao.findByAppId(TCApplication.APP_ID);
        }
    }
}
