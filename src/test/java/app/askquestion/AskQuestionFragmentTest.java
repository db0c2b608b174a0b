/*
 * Robolectric tests of the ask-a-question screen, opened through Navigator into ContainerActivity
 * as a launcher would open it, after the database is filled with raw SQL. event() seeds event 5
 * with three launchers, five sessions, three speakers and one speaker-session link, and the tests
 * read the resulting views by id. They cover the session and speaker tabs, search, the empty
 * state, speaker questions switched off, the rating mode under module type 106, and the hand-over
 * to speaker questions when a speaker id is passed.
 */
package app.askquestion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.aventri.miamicosmeticsurgery300002969.R;
import com.tapcrowd.app.ContainerActivity;
import com.tapcrowd.app.utils.Navigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import database.Database;

@RunWith(RobolectricTestRunner.class)
public class AskQuestionFragmentTest {

    /**
     * Runs the statements in order on the app database; any SQL error throws and fails the test.
     */
    public static void sql(String... statements) {
        for (String s : statements) {
            Database.getDatabase().execSQL(s);
        }
    }

    /** Opens the container through Navigator as a launcher would. */
    public static ContainerActivity open(String key, String... extras) {
        Activity launcher = Robolectric.setupActivity(Activity.class);
        Intent intent = new Intent();
        // Extras come as key and value pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        Navigator.open(launcher, intent, key, "Title", Navigator.Mode.Activity, false);
        // Navigator only records the start on the launcher's shadow, so that intent is taken back
        // and used to build and set up ContainerActivity.
        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        // Runs the work posted to the main looper so the lists are filled before anything is
        // asserted.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ContainerActivity openModule(String moduleTypeId) {
        // Launcher 3 is the Ask row that event() inserts for event 5.
        return open(Navigator.ASK_QUESTION, "eventid", "5", "moduletypeid", moduleTypeId, "launcherid", "3");
    }

    private static void event() {
        // Session 13 has allowQandA 0, session 14 is a meeting and session 15 belongs to event 6,
        // so the Q&A list for event 5 shows only 11 and 12; speaker 23's last column is 0.
        sql("INSERT INTO launchers VALUES (1, 5, 10, 'Agenda'), (2, 5, 40, 'Speakers'), (3, 5, 102, 'Ask')",
                "INSERT INTO sessions (id, eventid, name, location, startdate, starttime, endtime, meeting, allowQandA)"
                        + " VALUES (11, 5, 'Keynote', 'Hall A', '2027-03-05 00:00:00', '14:30:00', '15:30:00', 0, 1),"
                        + " (12, 5, 'Opening', 'Hall B', '2027-03-05 00:00:00', '09:00:00', '10:00:00', 0, 1),"
                        + " (13, 5, 'Closed', 'Hall C', '2027-03-04 00:00:00', '09:00:00', '10:00:00', 0, 0),"
                        + " (14, 5, 'Meeting', 'Room', '2027-03-04 00:00:00', '09:00:00', '10:00:00', 1, 1),"
                        + " (15, 6, 'Elsewhere', 'Hall', '2027-03-04 00:00:00', '09:00:00', '10:00:00', 0, 1)",
                "INSERT INTO speakers VALUES (21, 5, 'Ann', 'Lee', 1), (22, 5, 'Bob', 'Cole', 1), (23, 5, 'No', 'Qa', 0)",
                "INSERT INTO speaker_session VALUES (21, 11)");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static RecyclerView sessions(Activity activity) {
        RecyclerView recycler = activity.findViewById(R.id.recycle_view_sessions_speaker);
        // Measuring and laying out with fixed bounds makes the RecyclerView create the child views
        // that getChildAt reads.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 2000);
        return recycler;
    }

    @Test
    public void listsTheEventsQandASessionsInOrderWithTabs() {
        event();
        ContainerActivity activity = openModule("102");

        assertEquals("Agenda", text(activity.getWindow().getDecorView(), R.id.tv_session_label));
        assertEquals("Speakers", text(activity.getWindow().getDecorView(), R.id.tv_speaker_label));
        RecyclerView recycler = sessions(activity);
        // Only sessions 11 and 12 remain; Opening at 09:00 comes before Keynote at 14:30 on the
        // same day.
        assertEquals(2, recycler.getAdapter().getItemCount());
        View first = recycler.getChildAt(0), second = recycler.getChildAt(1);
        assertEquals("Opening", text(first, R.id.session_name));
        // The date shows the month and day, two spaces, then the start and end times with "h"
        // between hours and minutes, so 09:00:00 and 10:00:00 become "09h00 - 10h00".
        assertEquals("MAR 5  09h00 - 10h00", text(first, R.id.session_date));
        assertEquals("Keynote", text(second, R.id.session_name));
        assertEquals("MAR 5  14h30 - 15h30", text(second, R.id.session_date));
        assertEquals("Hall A", text(second, R.id.session_location));
        // Ann Lee is linked to session 11 through speaker_session.
        assertEquals("Ann Lee", text(second, R.id.session_speakers));
    }

    @Test
    public void speakerTabSwapsTheListAndSearchNarrowsSessions() {
        event();
        ContainerActivity activity = openModule("102");

        activity.findViewById(R.id.tv_speaker_label).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.recycle_view_sessions_speaker).getVisibility());
        // The speaker tab puts a ListView inside the session frame, found here by type.
        ListView speakers = find(activity.findViewById(R.id.frame_layout_session_list), ListView.class);
        assertEquals(2, speakers.getAdapter().getCount());
        // Two speakers are listed, with Bob Cole first, and speaker 23 is left out.
        assertEquals("Bob Cole", speakers.getAdapter().getItem(0));
        // The speakers tab has no search item.
        assertNull(activity.findViewById(R.id.search));

        activity.findViewById(R.id.tv_session_label).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recycle_view_sessions_speaker).getVisibility());
        activity.findViewById(R.id.search).performClick();
        // Lower-case "hall a" still matches Keynote's location "Hall A", so search covers the
        // location and ignores case.
        find(activity.getWindow().getDecorView(), SearchView.class).setQuery("hall a", false);
        assertEquals(1, sessions(activity).getAdapter().getItemCount());
        assertEquals("Keynote", text(sessions(activity).getChildAt(0), R.id.session_name));
    }

    @Test
    public void nothingOpenForQuestionsShowsContentNotAvailable() {
        // With no Ask launcher and no sessions, the screen shows its empty text and hides the
        // tabs.
        sql("INSERT INTO launchers VALUES (1, 5, 10, 'Agenda'), (2, 5, 40, 'Speakers')");
        ContainerActivity activity = openModule("102");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_content_not_available).getVisibility());
        assertEquals("Content not available", text(activity.getWindow().getDecorView(), R.id.tv_content_not_available));
        assertEquals(View.GONE, activity.findViewById(R.id.linear_layout_tabs_ask_question).getVisibility());
    }

    @Test
    public void speakerQuestionsSwitchedOffLeaveSessionsOnly() {
        event();
        // With this questionsettings row for event 5, the tabs are hidden while the same two
        // sessions are still listed.
        sql("INSERT INTO questionsettings VALUES (5, 1)");
        ContainerActivity activity = openModule("102");

        assertEquals(View.GONE, activity.findViewById(R.id.linear_layout_tabs_ask_question).getVisibility());
        assertEquals(2, sessions(activity).getAdapter().getItemCount());
    }

    @Test
    public void ratingsListTheRateableSessionsAsTheirSettingsAllow() {
        event();
        // Under module type 106 with rating settings present, only session 13 is listed, the one
        // with allowSessionRating, even though its allowQandA is 0.
        sql("UPDATE sessions SET allowSessionRating = 1 WHERE id = 13",
                "INSERT INTO ratingsnreviewssettings VALUES (5, 1, 1, 0, 0)");
        ContainerActivity activity = openModule("106");
        assertEquals(View.GONE, activity.findViewById(R.id.linear_layout_tabs_ask_question).getVisibility());
        assertEquals(1, sessions(activity).getAdapter().getItemCount());
        assertEquals("Closed", text(sessions(activity).getChildAt(0), R.id.session_name));

        // With both session ratings and reviews off, the rating screen has nothing to show.
        sql("UPDATE ratingsnreviewssettings SET allowsessionratings = 0, allowsessionreviews = 0");
        activity = openModule("106");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_content_not_available).getVisibility());
    }

    @Test
    public void aSpeakerIdHandsOverToTheSpeakersQuestions() {
        event();
        // With a speakerid in the extras, the screen hands over at once instead of showing its
        // lists.
        ContainerActivity activity = open(Navigator.ASK_QUESTION, "eventid", "5", "moduletypeid", "102",
                "speakerid", "21", "speakername", "Ann Lee");

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Navigator.SPEAKER_QUESTIONS, next.getStringExtra(Navigator.EXTRA_KEY));
        assertEquals("21", next.getStringExtra("speakerid"));
        assertEquals("5", next.getStringExtra("eventid"));
        assertEquals("Ann Lee", next.getStringExtra("speakername"));
        // The ask-question container finishes after starting the speaker questions screen.
        assertTrue(activity.isFinishing());
    }

    /**
     * Depth-first search that returns the first view of the type, the root included, or null when
     * there is none.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
