/*
 * Shows the sessions and speakers that accept questions (or ratings and reviews, for module type
 * "106") in one or two tabs. onCreate reads the event and module type from the arguments, and may
 * send a given speaker straight to a question screen. onCreateView then picks one of four session
 * SQL queries, which must exist before setupTabs runs, because setupTabs decides which tabs appear
 * or shows a not-available message. refreshTabContent fills the active tab with either a
 * SpeakerListFragment or a SessionAdapter built from the query. The speakerTabSelected flag is
 * shared by the menu, the click handler and the refresh, and picks what is shown.
 */
package app.askquestion;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aventri.miamicosmeticsurgery300002969.R;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.utils.CurrentItem;
import com.tapcrowd.app.utils.DataRecord;
import com.tapcrowd.app.utils.DateUtil;
import com.tapcrowd.app.utils.LabelKeys;
import com.tapcrowd.app.utils.ModuleUtil;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.ScreenTracker;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import database.Database;
import settings.AppConfig;
import speakers.SpeakerListFragment;

/**
 * Fragment whose two labels act as tabs; it handles their clicks itself through onClick.
 */
public class AskQuestionFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Read from the "eventid" argument and pasted as-is into every SQL query below.
     */
    private String eventId;
    /**
     * Defaults to "" when the argument is missing, so the equals checks below never see null.
     */
    private String moduleTypeId;
    /**
     * Set only on the "106" path, from ratingsnreviewssettings, with "0" when a column is absent;
     * setupTabs reads them only for that module type.
     */
    private String allowSessionRatings, allowSessionReviews, allowSpeakerRatings, allowSpeakerReviews;

    private LinearLayout tabsLayout;
    private TextView sessionLabel, speakerLabel, notAvailableView;
    private RecyclerView sessionsRecycler;
    private SpeakerListFragment speakerListFragment;
    private SessionAdapter sessionAdapter;
    private FrameLayout sessionContainer;
    private View divider;
    /**
     * questionSettings is loaded only when the module type is not "106", so it can be null when
     * handed to SessionAdapter.
     */
    private DataRecord questionSettings, ratingsSettings;
    /**
     * speakerTabSelected decides which content refreshTabContent shows; the two forced flags
     * record that setupTabs limited the screen to one tab.
     */
    private boolean speakerTabSelected, speakerTabForced, sessionTabForced;
    /**
     * sessionsQuery is built in onCreateView and executed by both hasSessions and
     * refreshTabContent.
     */
    private String speakerId, speakerName, sessionsQuery;
    /**
     * The same list instance is cleared and refilled on each refresh, and is handed to the
     * adapter.
     */
    private List<DataRecord> sessions = new ArrayList<>();
    /**
     * Stays null until the menu is inflated while the session tab is active, which is why callers
     * check it for null.
     */
    private MenuItem searchItem;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ScreenTracker.track(this, ScreenTracker.screenFor(moduleTypeId, "list", null));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments are assumed present here; onResume, by contrast, checks them for null.
        Bundle b = getArguments();
        eventId = b.getString("eventid");
        moduleTypeId = b.getString("moduletypeid", "");
        if (moduleTypeId.equals("106")) {
            String launcherId = getArguments().getString("launcherid", null);
            CurrentItem.INSTANCE.update("launcher", launcherId);
        } else {

            questionSettings = Database.getFirstObjectByField("questionsettings", "eventid", eventId);

            // With a non-null speaker id, the speaker's question screen opens as a new activity
            // and the host activity finishes, so this list is never really shown.
            if (b.containsKey("speakerid") && b.getString("speakerid") != null) {
                speakerId = b.getString("speakerid");
                speakerName = b.getString("speakername");
                Intent intent = new Intent();
                intent.putExtra("speakerid", speakerId);
                intent.putExtra("eventid", eventId);
                intent.putExtra("speakername", speakerName);
                Navigator.open(getActivity(), intent, Navigator.SPEAKER_QUESTIONS, speakerName, Navigator.Mode.Activity, false);
                getActivity().finish();
            }
        }
        // Without this call, onCreateOptionsMenu would not be called, and no search item would
        // appear.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    private boolean canViewSessions() {
        // Sessions count as viewable when either module "107" or module "10" is installed.
        if (ModuleUtil.hasModule("107")) {
            return true;
        } else if (ModuleUtil.hasModule("10")) {
            return true;
        }
        return false;
    }

    private boolean canViewSpeakers() {
        // The speaker tab needs module "40".
        return ModuleUtil.hasModule("40");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Search only filters sessions, so it is inflated only on the session tab; on the speaker
        // tab, an item inflated earlier is just hidden.
        if (!speakerTabSelected) {
            inflater.inflate(R.menu.menu_search, menu);

            searchItem = menu.findItem(R.id.search);
            searchItem.setTitle(AppConfig.getText("general_label_search"));

            searchItem.setIcon(ViewUtil.tint(searchItem.getIcon(),
                    AppConfig.getColor("navigationColor")));

            searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

            SearchView searchView = (SearchView) searchItem.getActionView();
            searchItem.setVisible(true);

            // Typing and submitting both filter the list. The adapter exists only after the
            // session query has returned rows, hence the null checks, and returning true marks the
            // event as handled.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextChange(String newText) {
                    if (sessionAdapter != null) {
                        sessionAdapter.filter(newText);
                    }
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    if (sessionAdapter != null) {
                        sessionAdapter.filter(query);
                    }
                    return true;
                }
            });
        } else {
            if (searchItem != null) {
                searchItem.setVisible(false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ask_a_question, null, false);
        bindViews(view);

        // The "106" queries keep sessions that allow a rating or a review and use DISTINCT over a
        // LEFT JOIN on persprog; the other queries keep sessions with allowQandA = 1. With module
        // "10", location comes from sessions' own columns; otherwise it is joined from the
        // locations table.
        if (moduleTypeId.equals("106")) {
            if (ModuleUtil.hasModule("10")) {
                // speakernames joins each linked speaker as "firstname name" with ", ", sorted
                // case-insensitively by name then first name. IFNULL keeps a missing part from
                // nulling the whole entry, so speakers Lee/Ann and Ray/Bob give "Ann Lee, Bob
                // Ray".
                sessionsQuery = "SELECT distinct sessions.name,sessions.id, sessions.location, sessions.locationid," +
                        "sessions.allowsessionreview, sessions.allowSessionRating, sessions.starttime, sessions.endtime,sessions.startdate,sessions.eventid,\n" +

                        " (SELECT GROUP_CONCAT(IFNULL(firstname, '') || ' ' || IFNULL(name, ''), ', ') \n" +
                        "FROM (SELECT  * FROM speakers JOIN speaker_session ON speakers.id = speaker_session.speakerid\n" +
                        " WHERE speaker_session.sessionid = sessions.id ORDER BY speakers.name COLLATE NOCASE, speakers.firstname COLLATE NOCASE)) AS speakernames " +

                        "FROM (sessions LEFT JOIN persprog ON sessions.id = persprog.sessionid) \n" +

                        " Where sessions.meeting = 0 AND sessions.eventid=" + eventId + " and (allowSessionRating = 1 OR allowsessionreview = 1 ) " +
                        " ORDER BY\n" +
                        " sessions.startdate COLLATE NOCASE, sessions.starttime, name\n ";
            } else {
                sessionsQuery = "SELECT distinct sessions.name,sessions.id, sessions.allowsessionreview, sessions.allowSessionRating, " +
                        "sessions.starttime, sessions.endtime, sessions.startdate, sessions.eventid, locations.name as location, locations.id as locationid," +
                        " (SELECT GROUP_CONCAT(IFNULL(firstname, '') || ' ' || IFNULL(name, ''), ', ') FROM " +
                        "(SELECT  * FROM speakers JOIN speaker_session ON speakers.id = speaker_session.speakerid " +
                        "WHERE speaker_session.sessionid = sessions.id ORDER BY speakers.name COLLATE NOCASE, speakers.firstname COLLATE NOCASE)) " +
                        "AS speakernames FROM sessions LEFT OUTER JOIN persprog ON sessions.id = persprog.sessionid " +
                        "LEFT OUTER  JOIN locations ON sessions.locationid=locations.id Where sessions.meeting = 0 AND sessions.eventid = "
                        + eventId + " and (allowSessionRating = 1 OR allowsessionreview = 1 ) " +
                        "ORDER BY sessions.startdate COLLATE NOCASE, sessions.starttime, sessions.name";
            }

            // The first row of the settings table holds event-wide switches that setupTabs later
            // uses to force a single tab.
            ratingsSettings = Database.getFirstObjectOfTable("ratingsnreviewssettings");
            allowSessionRatings = ratingsSettings.getOrDefault("allowsessionratings", "0");
            allowSessionReviews = ratingsSettings.getOrDefault("allowsessionreviews", "0");
            allowSpeakerRatings = ratingsSettings.getOrDefault("allowspeakerratings", "0");
            allowSpeakerReviews = ratingsSettings.getOrDefault("allowspeakerreviews", "0");
        } else {
            if (ModuleUtil.hasModule("10")) {
                sessionsQuery = "SELECT  sessions.name,sessions.id, sessions.location, sessions.locationid,sessions.starttime, sessions.endtime,sessions.startdate,sessions.eventid,\n" +

                        " (SELECT GROUP_CONCAT(IFNULL(firstname, '') || ' ' || IFNULL(name, ''), ', ') \n" +
                        "FROM (SELECT  * FROM speakers JOIN speaker_session ON speakers.id = speaker_session.speakerid\n" +
                        " WHERE speaker_session.sessionid = sessions.id ORDER BY speakers.name COLLATE NOCASE, speakers.firstname COLLATE NOCASE)) AS speakernames " +

                        "FROM sessions \n" +

                        " Where sessions.eventid=" + eventId + " and sessions.meeting = 0 and sessions.allowQandA = 1 " +
                        " ORDER BY\n" +
                        " sessions.startdate COLLATE NOCASE,sessions.starttime,name\n ";
            } else {
                sessionsQuery = " SELECT  sessions.name,sessions.id,sessions.starttime, sessions.endtime,sessions.startdate," +
                        "sessions.eventid, locations.name as location, locations.id as locationid, " +
                        "(SELECT GROUP_CONCAT(IFNULL(firstname, '') || ' ' || IFNULL(name, ''), ', ') FROM " +
                        "(SELECT  * FROM speakers JOIN speaker_session ON speakers.id = speaker_session.speakerid " +
                        "WHERE speaker_session.sessionid = sessions.id ORDER BY speakers.name COLLATE NOCASE, speakers.firstname COLLATE NOCASE)) " +
                        "AS speakernames FROM sessions " +
                        "LEFT OUTER  JOIN locations ON sessions.locationid=locations.id Where sessions.eventid = " + eventId + " and sessions.meeting = 0 and sessions.allowQandA = 1 " +
                        " ORDER BY sessions.startdate COLLATE NOCASE,sessions.starttime, sessions.name";
            }
        }

        // Must run after sessionsQuery is set, since hasSessions executes that query.
        setupTabs();

        return view;
    }

    private void setupTabs() {
        // Both labels get their titles from launcher records before any tab is chosen.
        String sessionTitle = null;

        // Module "107" takes precedence over "10" when both exist; with neither, the id is empty.
        String moduleId = ModuleUtil.hasModule("107") ? "107" : ModuleUtil.hasModule("10") ? "10" : "";

        // With an empty module id, the title comes from config text; otherwise it is the title of
        // that module's launcher for this event.
        sessionTitle = StringUtils.isEmpty(moduleId) ?
                AppConfig.getText(AppConfig.getText("agenda_title_sessions"))
                : Database.getFirstObject("launchers", "moduletypeid =? AND eventid =?",
                new String[]{moduleId, eventId}).get("title");

        sessionLabel.setText(sessionTitle);

        DataRecord speakerLauncher = Database.getFirstObjectByField("launchers", "moduletypeid", "40");
        speakerLabel.setText(speakerLauncher.get("title"));
        // With nothing in either tab, the screen shows the message and stops. With content in only
        // one, that tab becomes the single visible one. With both, speakerTabSelected stays false,
        // so sessions show first.
        if (!hasSpeakersWithQandA() && !hasSessions()) {
            showNoContent();
            return;
        } else {
            if (!hasSessions()) {
                if (hasSpeakersWithQandA()) {
                    selectSpeakerTab();
                }
            } else {
                if (!hasSpeakersWithQandA()) {
                    selectSessionTab();
                }
            }
        }

        // ratings and reviews
        if ("106".equals(moduleTypeId)) {
            // Ratings/reviews mode: if both session switches are "0", only speakers remain; if
            // both speaker switches are "0", only sessions remain; if all four are "0", nothing is
            // shown.
            if (allowSessionRatings.equalsIgnoreCase("0") && allowSessionReviews.equalsIgnoreCase("0")) {
                selectSpeakerTab();
                speakerTabForced = true;
            }
            if (allowSpeakerRatings.equalsIgnoreCase("0") && allowSpeakerReviews.equalsIgnoreCase("0")) {
                selectSessionTab();
                sessionTabForced = true;
            }
            if (speakerTabForced && sessionTabForced) {
                showNoContent();
                return;
            }
        }

        if (hasSpeakersWithQandA() || hasSessions()) {
            // Draws the colors and loads content for whichever tab the steps above left active.
            refreshTabContent();
        }

    }

    /**
     * Single-tab mode for sessions: the speaker label is hidden, the session label takes the tab
     * background and full weight, and the tab row is hidden.
     */
    private void selectSessionTab() {
        speakerTabSelected = false;
        speakerLabel.setVisibility(View.GONE);
        sessionLabel.setBackgroundResource(R.drawable.tab_background);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        sessionLabel.setLayoutParams(layoutParams);
        tabsLayout.setVisibility(View.GONE);
    }

    /**
     * Colors the tabs and shows the content of the selected one.
     */
    private void refreshTabContent() {
        // Both label backgrounds must be GradientDrawables, or these casts throw.
        GradientDrawable selectedTab = (GradientDrawable) sessionLabel.getBackground();
        GradientDrawable unselectedTab = (GradientDrawable) speakerLabel.getBackground();
        int color = AppConfig.getColor("topTabBackgroundcolorHigh");
        // Both tabs share the highlight stroke. The active label is filled with the highlight
        // color and uses button text color; the other is white with highlight-colored text.
        selectedTab.setStroke(2, color);
        unselectedTab.setStroke(2, color);
        Bundle args = new Bundle();
        args.putString("eventid", eventId);
        args.putBoolean("coming_from_askAQuestion", true);
        args.putString("moduletypeid", moduleTypeId);
        // A new speaker list is created on each refresh; its arguments tell it that it opens from
        // this screen.
        speakerListFragment = new SpeakerListFragment();
        if (speakerTabSelected) {
            sessionContainer.setVisibility(View.VISIBLE);
            sessionsRecycler.setVisibility(View.GONE);
            unselectedTab.setColor(color);
            speakerLabel.setTextColor(AppConfig.getColor("textcolorButtons"));
            sessionLabel.setTextColor(color);
            selectedTab.setColor(ContextCompat.getColor(getActivity(), android.R.color.white));
            speakerListFragment.startPostponedEnterTransition();
            speakerListFragment.setArguments(args);
            // Tagged "speaker" so the session branch can later find it and remove it.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_layout_session_list, speakerListFragment, "speaker")
                    .commit();
            if (searchItem != null) searchItem.setVisible(false);
        } else {
            sessionContainer.setVisibility(View.GONE);
            sessionsRecycler.setVisibility(View.VISIBLE);
            selectedTab.setColor(color);
            sessionLabel.setTextColor(AppConfig.getColor("textcolorButtons"));
            speakerLabel.setTextColor(color);
            unselectedTab.setColor(ContextCompat.getColor(getActivity(), android.R.color.white));
            FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                    .beginTransaction();
            // Going back to sessions removes the speaker list, if one is attached, so the session
            // recycler is not covered.
            Fragment shownSpeakerList = getActivity().getSupportFragmentManager().findFragmentByTag("speaker");
            if (shownSpeakerList != null) {
                transaction.remove(shownSpeakerList);
                transaction.commit();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            }
            if (searchItem != null) searchItem.setVisible(true);

            // Runs the query each time the session tab is shown, so the list reflects the current
            // database.
            Cursor allSessionsCursor = Database.getDatabase().rawQuery(sessionsQuery, null);

            sessions.clear();

            if (allSessionsCursor != null && allSessionsCursor.moveToNext()) {
                do {
                    DataRecord session = new DataRecord(allSessionsCursor);
                    String startDate = session.get("startdate");
                    if (startDate != null) {
                        // Stored start dates become the short month-and-day form from formatDate,
                        // and the sentinel all-zero date becomes an empty string.
                        String formattedDate = formatDate(startDate);
                        session.values.put("startdate", formattedDate);
                    }

                    String startTime = session.get("starttime"),
                            endTime = session.get("endtime");
                    if (startTime != null) {
                        // Start and end times are rewritten with the pattern HH'h'mm: hours, a
                        // literal h, then minutes.
                        startTime = DateUtil.formatTime(getContext(), startTime, "HH'h'mm");
                        session.values.put("starttime", startTime);
                    }

                    if (endTime != null) {
                        endTime = DateUtil.formatTime(getContext(), endTime, "HH'h'mm");
                        session.values.put("endtime", endTime);
                    }

                    sessions.add(session);
                } while (allSessionsCursor.moveToNext());
                // The adapter is rebuilt only when at least one row came back; the recycler is
                // detached first so it drops the old adapter.
                sessionsRecycler.setAdapter(null);
                sessionAdapter = new SessionAdapter(sessions, this, questionSettings);
                sessionAdapter.setModuleTypeId(moduleTypeId);
                sessionsRecycler.setAdapter(sessionAdapter);
            }
            // Closed whether or not any rows were read.
            if (allSessionsCursor != null) allSessionsCursor.close();
        }
    }

    private void selectSpeakerTab() {
        // Mirror of selectSessionTab for a speakers-only screen.
        speakerTabSelected = true;
        sessionLabel.setVisibility(View.GONE);
        speakerLabel.setBackgroundResource(R.drawable.tab_background);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        speakerLabel.setLayoutParams(layoutParams);
        tabsLayout.setVisibility(View.GONE);
    }

    private boolean hasSessions() {
        // True only when the query returns at least one row and a sessions module exists; the
        // finally block closes the cursor even if that check throws.
        Cursor sessionsCursor = Database.getDatabase().rawQuery(sessionsQuery, null);
        if (sessionsCursor != null) {
            boolean toReturn = false;
            try {
                toReturn = sessionsCursor.moveToNext() && canViewSessions();
            } finally {
                sessionsCursor.close();
            }
            return toReturn;
        } else {
            return false;
        }
    }

    private boolean hasSpeakersWithQandA() {
        // For module type "102", a questionsettings flag of "1" turns speakers off. Otherwise at
        // least one speaker of this event must allow Q&A, and module "40" must be installed.
        if ("102".equals(moduleTypeId)
                && Database.getFirstObjectByField("questionsettings", "eventid", eventId)
                .getOrDefault("disableaskaquestionforspeakers", "0").equals("1")) {
            return false;
        } else {
            String query = "SELECT * FROM speakers where eventid = " + eventId + " AND allowQandA = 1";
            Cursor c = Database.getDatabase().rawQuery(query, null);
            if (c != null) {
                if (c.moveToNext()) {
                    c.close();
                    return canViewSpeakers();
                } else {
                    // no speaker of this event allows Q&A
                    c.close();
                    return false;
                }

            } else {
                return false;
            }
        }
    }

    private void showNoContent() {
        // Hides the tabs, the divider and both content views, leaving only the not-available
        // message.
        tabsLayout.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        sessionContainer.setVisibility(View.GONE);
        sessionsRecycler.setVisibility(View.GONE);
        notAvailableView.setVisibility(View.VISIBLE);
        notAvailableView.setText(AppConfig.getText(AppConfig.getText(LabelKeys.CONTENT_NOT_AVAILABLE)));
    }

    private String formatDate(String date) {
        // The all-zero timestamp marks a missing date and becomes empty. Any other value is parsed
        // as yyyy-MM-dd HH:mm:ss, written as abbreviated month plus day, and upper-cased.
        if (date.equalsIgnoreCase("0000-00-00 00:00:00")) {
            return "";
        } else {
            return DateUtil.convertFormat(date, "yyyy-MM-dd HH:mm:ss", "MMM d").toUpperCase();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle b = getArguments();
        if (b != null) {
            // Marks the launcher as the current item again each time the screen resumes, not only
            // at creation.
            if (b.containsKey("launcherid")) {
                CurrentItem.INSTANCE.update("launcher", getArguments().getString("launcherid", null));
            }
        }

    }

    private void bindViews(View view) {
        // Also sets up the recycler's separator (a 2-pixel GradientDrawable in the cellSeparator
        // color) and routes both label clicks to onClick.
        sessionLabel = view.findViewById(R.id.tv_session_label);
        speakerLabel = view.findViewById(R.id.tv_speaker_label);
        sessionsRecycler = view.findViewById(R.id.recycle_view_sessions_speaker);
        sessionContainer = view.findViewById(R.id.frame_layout_session_list);
        tabsLayout = view.findViewById(R.id.linear_layout_tabs_ask_question);
        divider = view.findViewById(R.id.line);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        sessionsRecycler.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(sessionsRecycler.getContext(), layoutManager.getOrientation());
        GradientDrawable dividerDrawable = new GradientDrawable();
        dividerDrawable.setSize(2, 2);
        dividerDrawable.setShape(GradientDrawable.RECTANGLE);
        dividerDrawable.setColor(AppConfig.getColor("cellSeparator"));
        dividerItemDecoration.setDrawable(dividerDrawable);
        sessionsRecycler.addItemDecoration(dividerItemDecoration);

        sessionLabel.setOnClickListener(this);
        speakerLabel.setOnClickListener(this);

        view.findViewById(R.id.line).setBackgroundColor(AppConfig.getColor("cellSeparator"));

        notAvailableView = view.findViewById(R.id.tv_content_not_available);
        ViewUtil.styleText(notAvailableView);
        ViewUtil.setTextColor(R.id.tv_content_not_available, AppConfig.getColor("textcolor"), view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_session_label:
                // A refresh happens only when the tapped tab differs from the active one, so the
                // content is not rebuilt for the tab already shown.
                if (speakerTabSelected) {
                    speakerTabSelected = false;
                    refreshTabContent();
                }
                break;
            case R.id.tv_speaker_label:
                if (!speakerTabSelected) {
                    speakerTabSelected = true;
                    refreshTabContent();
                }
                break;
        }
    }
}
