/*
 * Shows a check-in dashboard for the item given to newInstance, with the number of check-ins
 * measured against a registration total when one exists, and controls to download all registrants
 * for offline use. Each resume redraws the counter and the offline section, registers a receiver
 * that redraws the counter on a package-scoped count-updated broadcast, and starts a count task;
 * onPause unregisters that receiver, so the two must stay paired. Download and sync jobs go
 * through BackgroundTaskUtil with this fragment as listener, and the task name strings tell the
 * callbacks apart. A per-event downloaded flag and last-sync time kept in preferences decide what
 * the offline section shows.
 */
package app.checkin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import app.checkin2.CheckinCountTask;
import appearance.AppearanceHelper;
import checkins.CheckinCounter;
import checkins.CheckinSync;
import com.aventri.miamicosmeticsurgery300002969.R;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.utils.BackgroundTaskUtil;
import com.tapcrowd.app.utils.CheckinDownloader;
import com.tapcrowd.app.utils.CurrentEvent;
import com.tapcrowd.app.utils.DrawableUtil;
import com.tapcrowd.app.utils.LabelUtil;
import com.tapcrowd.app.utils.NetworkUtil;
import com.tapcrowd.app.utils.PreferencesUtil;
import com.tapcrowd.app.utils.Statistics;
import com.tapcrowd.app.utils.StringUtils;
import database.Database;

public class CheckinDashboardFragment extends BaseFragment implements BackgroundTaskUtil.TaskListener {

    /**
     * Filled from the fragment arguments in onCreateView; updateCounter reads type without a null
     * check, so it must not run before onCreateView.
     */
    private String type, id;
    /**
     * Recounts on every matching broadcast; it is only registered between onResume and onPause.
     */
    private final BroadcastReceiver countReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateCounter();
        }
    };
    /**
     * Kept across view recreations so onCreateView can hand back the same tree instead of
     * inflating a new one.
     */
    private View rootView;

    /**
     * Rebuilds the whole offline section from the stored state; it is called on resume, after a
     * download succeeds and after the switch is turned off.
     */
    private void setupOfflineControls() {
        String currentEventId = CurrentEvent.getInstance().getEventId();
        // A missing supportofflinebehaviour value counts as "0", which hides the section and skips
        // all the wiring below.
        String supportBehaviour = Database.getFirstObjectByField("checkinsettings", "eventid", currentEventId).getOrDefault("supportofflinebehaviour", "0");
        
        if (supportBehaviour.equals("0")) {
            rootView.findViewById(R.id.offline_container).setVisibility(View.GONE);
            return;
        }

        // Setup Refresh Icon Tint and Click
        ImageView refreshIcon = rootView.findViewById(R.id.offline_refresh_icon);
        refreshIcon.setImageDrawable(DrawableUtil.getTintedDrawable(getContext(), R.drawable.ic_sync, AppearanceHelper.getColor("navbarColor")));
        refreshIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refresh icon runs the same download as turning the switch on, so the
                // onTaskStarted and onTaskSuccess callbacks handle both.
                BackgroundTaskUtil.run(CheckinDashboardFragment.this, CheckinDashboardFragment.this, DOWNLOAD_TASK, null);
            }
        });
        // The label has no action of its own and forwards taps to the icon.
        rootView.findViewById(R.id.offline_refresh_label).setOnClickListener(v -> refreshIcon.performClick());

        // Set subtitle (downloading / last sync)
        TextView subtitle = rootView.findViewById(R.id.offline_subtitle);
        subtitle.setText(getSyncStatusText());

                // Setup Toggle
        SwitchCompat offlineSwitch = rootView.findViewById(R.id.offline_switch);
        offlineSwitch.setContentDescription(AppearanceHelper.getLabel("checkin_label_download_all_registrants"));
        // The switch mirrors the stored downloaded flag for the current event.
        offlineSwitch.setChecked(isOfflineDownloaded());
        offlineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (NetworkUtil.isConnected(getContext())) {
                        BackgroundTaskUtil.run(CheckinDashboardFragment.this, CheckinDashboardFragment.this, DOWNLOAD_TASK, null);
                    } else {
                        Toast.makeText(buttonView.getContext(), 
                            AppearanceHelper.getLabel("general_alert_message_please_check_your_connection"), 
                            Toast.LENGTH_SHORT).show();
                        // Unchecking here fires this listener again with false, so the turn-off
                        // branch runs: the flag is cleared and the section redrawn, while the sync
                        // is skipped because there is still no connection.
                        buttonView.setChecked(false);
                    }
                } else {
                    // Turn OFF
                    // Hide subtitle and icon right away
                    rootView.findViewById(R.id.offline_subtitle).setVisibility(View.GONE);
                    rootView.findViewById(R.id.offline_refresh_icon).setVisibility(View.GONE);
                    // isChecked is always false in this branch, so this clears the downloaded
                    // flag.
                    PreferencesUtil.OfflineCheckin.setDownloaded(getContext(), CurrentEvent.getInstance().getEventId(), isChecked);
                    // Redraws the section so it shows the not-downloaded layout.
                    setupOfflineControls(); 
                    
                    // Only sync when connected
                    if (NetworkUtil.isConnected(getContext())) {
                        // The application context is passed in because the sync can outlast this
                        // fragment's screen.
                        startSyncTask(getContext().getApplicationContext());
                    }
                }
            }
        });

        // Show or hide the sync details depending on the download state
        if (isOfflineDownloaded())
        {
            // The title is the same in both branches; only the subtitle, icon and label visibility
            // depend on the flag.
            LabelUtil.setText(rootView, R.id.offline_title, "checkin_label_download_all_registrants");
            rootView.findViewById(R.id.offline_subtitle).setVisibility(View.VISIBLE);
            ((TextView)rootView.findViewById(R.id.offline_subtitle)).setText(getSyncStatusText());
            
            ImageView refreshIconVisible = rootView.findViewById(R.id.offline_refresh_icon);
            refreshIconVisible.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.offline_refresh_label).setVisibility(View.VISIBLE);
            refreshIconVisible.setContentDescription(AppearanceHelper.getLabel("general_action_refresh_data"));
        } else
        {
            LabelUtil.setText(rootView, R.id.offline_title, "checkin_label_download_all_registrants");
            // Hide subtitle when not downloaded
            rootView.findViewById(R.id.offline_subtitle).setVisibility(View.GONE);
            rootView.findViewById(R.id.offline_refresh_icon).setVisibility(View.GONE);
            rootView.findViewById(R.id.offline_refresh_label).setVisibility(View.GONE);
        }
    }

    /**
     * An empty last-sync value means no download has finished yet, so the downloading label is
     * shown; otherwise the result reads like "Downloaded - Last sync: <stored value>" using the
     * configured labels.
     */
    private String getSyncStatusText() {
        String lastSync = PreferencesUtil.OfflineCheckin.getLastSync(getContext(),
                CurrentEvent.getInstance().getEventId());
        
        if (StringUtils.isEmpty(lastSync)) {
            return AppearanceHelper.getLabel("checkin_label_downloading");
        } else {
            return AppearanceHelper.getLabel("checkin_label_downloaded") + " - " + 
                   AppearanceHelper.getLabel("checkin_label_last_sync") + ": " + lastSync;
        }
    }

    private boolean isOfflineDownloaded()
    {
        return PreferencesUtil.OfflineCheckin.isDownloaded(getContext(),
                CurrentEvent.getInstance().getEventId());
    }

    /**
     * Stores type and id in the arguments so they can be restored when the fragment is recreated.
     */
    public static CheckinDashboardFragment newInstance(String type, String id) {
        CheckinDashboardFragment f = new CheckinDashboardFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("id", id);
        f.setArguments(args);
        return f;
    }

    /**
     * Chooses between the no-content view and the counter widget, then fills in the progress bar
     * and text.
     */
    public void updateCounter() {
        View v_widget = rootView.findViewById(R.id.widget);
        View v_noContent = rootView.findViewById(R.id.no_content);

        // Count is filtered by type/id passed to newInstance
        int count = new CheckinCounter(getActivity(), type, id).count();
        String total = "-";
        
        // Only sessions have a registration total; every other type keeps "-" and falls back to
        // showing the plain count.
        if (type.equals("session")) {
            total = Database.getFirstObjectByField("sessions", "id", id).getOrDefault("regcount", "-");
        }

        // Zero or negative counts show the no-content view instead of the widget.
        if (count <= 0) {
            v_noContent.setVisibility(View.VISIBLE);
            v_widget.setVisibility(View.GONE);
        } else {
            v_noContent.setVisibility(View.GONE);
            v_widget.setVisibility(View.VISIBLE);

            ProgressBar mProgressBar = rootView.findViewById(R.id.progressBar);
            
            // Progress tint lists need API 21, so older devices keep the default bar colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
                mProgressBar.setProgressTintList(ColorStateList.valueOf(AppearanceHelper.getColor("buttonBackgroundColor")));
            
            TextView counter = rootView.findViewById(R.id.total_counter);

            // With a count of 12 and regcount "40", the bar gets max 40 and progress 12 and the
            // text shows "12/40". Any other regcount reaching this point must be a whole number,
            // or Integer.parseInt throws.
            if (!total.equals("-") && !total.equals("0")) {
                mProgressBar.setMax(Integer.parseInt(total));
                mProgressBar.setProgress(count);
                counter.setText(count + "/" + total);
                counter.setContentDescription(count + "/" + total + "," + AppearanceHelper.getLabel("checkin_label_checked_in"));
            } else {
                counter.setText(String.valueOf(count));
                counter.setContentDescription(count + "," + AppearanceHelper.getLabel("checkin_label_checked_in"));
                // Without a usable total the bar is drawn full and only the count is shown, for
                // example "12".
                mProgressBar.setMax(100);
                mProgressBar.setProgress(100);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Statistics.track(this, Statistics.createEvent("93", "list", null));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        type = getArguments().getString("type");
        id = getArguments().getString("id");
        // If the kept view is still attached to an earlier parent it is detached so it can be
        // returned again; in every other case a fresh layout is inflated.
        if (rootView != null && rootView.getClass() != ViewGroup.class && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        } else {
            rootView = inflater.inflate(R.layout.fragment_checkin_dashboard, container, false);     
        }

                // Labels are set again on each call because the view may be newly inflated.
                LabelUtil.setText(rootView, R.id.dashboard_text, "checkin_label_total_checkins");
        LabelUtil.setText(rootView, R.id.leadtracking_label_explain_scan_code, "checkin_label_explain_scan_code");
        LabelUtil.setText(rootView, R.id.leadtracking_label_explain_email_leads, "checkin_label_search_for_attendees");

        
        return rootView;
    }

    /**
     * These names are the only link between the run call and the callbacks; each callback compares
     * the task argument against them.
     */
    private static final String DOWNLOAD_TASK = "download_registrants_and_checkins";
    private static final String TASK_SYNC = "TASK_SYNC";

    @Override
    public Object runBackgroundTask(String task, Object param) {
        if (DOWNLOAD_TASK.equals(task)) {
            // Download all registrants and checkins together
            CheckinDownloader.download(getContext(), CurrentEvent.getInstance().getEventId());

        } else if (TASK_SYNC.equals(task)) {
            CheckinSync.sync(getContext().getApplicationContext(), true);
        }
        return null;
    }

    @Override
    public void onTaskSuccess(String task, Object result) {
        if (DOWNLOAD_TASK.equals(task)) {
            rootView.findViewById(R.id.offline_switch).setEnabled(true);
            // Mark the registrants as downloaded
            PreferencesUtil.OfflineCheckin.setDownloaded(getContext(), CurrentEvent.getInstance().getEventId(), true);
            setupOfflineControls();
            TextView subtitle = rootView.findViewById(R.id.offline_subtitle);
            subtitle.setText(getSyncStatusText());
            rootView.findViewById(R.id.offline_subtitle).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.offline_progress_bar).setVisibility(View.GONE);
            rootView.findViewById(R.id.offline_refresh_icon).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTaskError(String task, Object result) {}

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the receiver that onResume registered, keeping the two calls balanced.
        getContext().unregisterReceiver(countReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateCounter();
        setupOfflineControls();
        // The action name is prefixed with the package name, so only broadcasts using that exact
        // prefixed name reach the receiver. It is registered before the count task starts, so
        // broadcasts sent after this point are not missed.
        getContext().registerReceiver(countReceiver, new IntentFilter(getContext().getPackageName() + ".checkin_count_updated"));
        new CheckinCountTask(getContext()).execute();
    }

    @Override
    public void onTaskStarted(String task) {
        if (DOWNLOAD_TASK.equals(task)) {
            rootView.findViewById(R.id.offline_switch).setEnabled(false);
            // Disable the switch, hide the refresh icon and show progress
            LabelUtil.setText(rootView, R.id.offline_subtitle, "checkin_label_downloading");
            rootView.findViewById(R.id.offline_subtitle).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.offline_progress_bar).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.offline_refresh_icon).setVisibility(View.GONE);
            rootView.findViewById(R.id.offline_refresh_label).setVisibility(View.GONE);
        }
    }

    private void startSyncTask(Context act) {
        // The sync goes through runWithProgress with the uploading label, so onTaskStarted has no
        // sync case.
        BackgroundTaskUtil.runWithProgress(this, this, TASK_SYNC, null, AppearanceHelper.getLabel("photosharer_alert_message_uploading"));
    }


}
