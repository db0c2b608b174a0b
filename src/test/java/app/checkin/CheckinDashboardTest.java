/*
 * Exercises the check-in dashboard, its offline mode and check-in sync against an EventApi server
 * on a free local port. setUp points the stored apiurl at that server, adds session 12 of event 5
 * with a registration count of 10, and registers four people for event 5 on the server; tearDown
 * stops the server. Screens are opened with AskQuestionFragmentTest.open and rows are written with
 * its sql helper. Counts and downloads arrive asynchronously, so the tests poll the main looper
 * with Browser.await and check local state by counting database rows.
 */
package app.checkin;

import static app.askquestion.AskQuestionFragmentTest.open;
import static app.askquestion.AskQuestionFragmentTest.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.aventri.miamicosmeticsurgery300002969.R;
import com.sun.net.httpserver.HttpServer;
import com.tapcrowd.app.ContainerActivity;
import com.tapcrowd.app.utils.ApiRequest;
import com.tapcrowd.app.utils.CurrentEvent;
import com.tapcrowd.app.utils.Navigator;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.checkin2.CheckinCountTask;
import checkins.CheckinCounter;
import checkins.CheckinSync;
import database.Database;
import listeners.CheckinCountListener;
import standin.Browser;
import standin.EventApi;

@RunWith(RobolectricTestRunner.class)
public class CheckinDashboardTest {

    private EventApi api;

    @Before
    public void setUp() throws Exception {
        api = new EventApi();
        // Requests go to the apiurl stored for app 300002969; the session's regcount of 10 is the
        // denominator the session counter shows.
        sql("INSERT INTO user_settings_app (appid, apiurl) VALUES (300002969, '" + api.url() + "')",
                "INSERT INTO sessions (id, eventid, name, regcount) VALUES (12, 5, 'Keynote', 10)");
        for (String id : new String[]{"r1", "r2", "r3", "r4"}) {
            api.registrant("5", id, "Ann" + id, "Lee");
        }
    }

    @After
    public void tearDown() {
        api.close();
    }

    /**
     * type is session or event and id is the matching session or event id; every dashboard is
     * opened for event 5.
     */
    private static Activity dashboard(String type, String id) {
        return open(Navigator.CHECKIN_DASHBOARD, "eventid", "5", "moduletypeid", "93", "type", type, "id", id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * from is pasted after FROM as it stands, so it may carry a WHERE clause, as the pending
     * checks do.
     */
    private static long rows(String from) {
        return DatabaseUtils.longForQuery(Database.getDatabase(), "SELECT COUNT(*) FROM " + from, null);
    }

    @Test
    public void counterShowsCheckinsAgainstRegistrations() throws Exception {
        // Three check-ins are for session 12 and one has an empty session. EventApi counts 4 for
        // the event and skips the empty session, so session 12 counts 3.
        api.checkin("5", "r1", "12");
        api.checkin("5", "r2", "12");
        api.checkin("5", "r3", "12");
        api.checkin("5", "r4", "");
        Activity session = dashboard("session", "12");
        Browser.await(() -> text(session, R.id.total_counter).equals("3/10"));

        assertEquals("3/10", text(session, R.id.total_counter));
        ProgressBar bar = session.findViewById(R.id.progressBar);
        assertEquals(10, bar.getMax());
        assertEquals(3, bar.getProgress());
        // The counter must keep 3/10 after the activity is recreated.
        Activity recreated = Robolectric.buildActivity(ContainerActivity.class, session.getIntent()).setup().recreate().get();
        assertEquals("3/10", text(recreated, R.id.total_counter));
        // The event dashboard shows the event's total of 4 with no denominator.
        assertEquals("4", text(dashboard("event", "5"), R.id.total_counter));
    }

    @Test
    public void offlineDownloadsTheEventAndSyncsCheckinsMadeOffline() throws Exception {
        api.checkin("5", "r1", "12");
        // Without a checkinsettings row for the event the offline container stays hidden, as
        // offlineNeedsSupportAndAConnection checks.
        sql("INSERT INTO checkinsettings VALUES (5, 1)");
        Activity activity = dashboard("event", "5");
        SwitchCompat offline = activity.findViewById(R.id.offline_switch);

        // Turning offline on downloads the event; the refresh icon appears once the download is
        // done, by which time all 4 registrants and the 1 server check-in are stored locally.
        offline.performClick();
        Browser.await(() -> activity.findViewById(R.id.offline_refresh_icon).getVisibility() == View.VISIBLE);
        assertEquals(4, rows("registrants"));
        assertEquals(1, rows("checkins"));
        assertTrue(text(activity, R.id.offline_subtitle).startsWith("Downloaded - Last sync: "));
        View refreshWord = activity.findViewById(R.id.offline_refresh_label);
        assertEquals(View.VISIBLE, refreshWord.getVisibility());
        // A registrant added on the server after the download only reaches the device through
        // refresh. The label hides while refreshing and shows again when done, and then 5 rows are
        // expected.
        api.registrant("5", "r5", "Ann", "Kim");
        refreshWord.performClick();
        assertEquals(View.GONE, refreshWord.getVisibility());
        Browser.await(() -> refreshWord.getVisibility() == View.VISIBLE);
        assertEquals(5, rows("registrants"));

        // A local check-in made offline with the last value 1, which the pending queries read as
        // pending.
        sql("INSERT INTO checkins VALUES ('x1', 5, 'r2', 12, 1)");
        // Turning offline off must upload pending check-ins, clear their pending flag and hide the
        // subtitle.
        offline.performClick();
        Browser.await(() -> rows("checkins WHERE pending = '1'") == 0);
        assertEquals(0, rows("checkins WHERE pending = '1'"));
        assertEquals(View.GONE, activity.findViewById(R.id.offline_subtitle).getVisibility());
        // The server's count for session 12 is 2: the check-in that was already on the server plus
        // the one just uploaded.
        String counts = ApiRequest.requestJson("checkin/checkincount",
                Collections.singletonList(new BasicNameValuePair("eventid", "5")), activity);
        assertTrue(counts, counts.contains("{\"eventid\":\"5\",\"type\":\"session\",\"id\":\"12\",\"count\":2}"));
    }

    @Test
    public void syncKeepsPendingWhatTheApiDidNotTake() throws Exception {
        sql("INSERT INTO checkins VALUES ('x1', 5, 'r2', 12, 1)");
        String[] reply = {"502", ""};
        // A server whose status and body come from reply, so each sync below can meet a different
        // answer.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = reply[1].getBytes(StandardCharsets.UTF_8);
            if (reply[0].equals("200")) {
                // On a successful reply a second pending check-in is written while the upload is
                // still in flight; it must stay pending after the sync, while the one that was
                // sent is cleared.
                sql("INSERT INTO checkins VALUES ('x2', 5, 'r3', 12, 1)");
            }
            // A length of -1 tells the JDK server to send no body.
            exchange.sendResponseHeaders(Integer.parseInt(reply[0]), body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Port 0 lets the system pick a free port, so the stored apiurl is set to the port
        // actually bound.
        sql("UPDATE user_settings_app SET apiurl = 'http://127.0.0.1:" + server.getAddress().getPort() + "/'");
        Context app = RuntimeEnvironment.getApplication();
        // The first sync gets 502 with no body and the second 502 with an HTML body; both must
        // leave the check-in pending.
        CheckinSync.sync(app, true);
        reply[1] = "<html>Bad gateway</html>";
        CheckinSync.sync(app, true);
        assertEquals(1, rows("checkins WHERE pending = '1'"));

        reply[0] = "200";
        reply[1] = "{\"status\":200}";
        // A 200 answer with status 200 must clear only the check-in that was uploaded.
        CheckinSync.sync(app, true);
        server.stop(0);
        assertEquals(1, rows("checkins WHERE pending = '1' AND id = 'x2'"));
        assertEquals(1, rows("checkins WHERE pending = '1'"));
    }

    @Test
    public void offlineNeedsSupportAndAConnection() {
        // With no checkinsettings row the offline container is gone and the no-content view is
        // shown instead.
        Activity unsupported = dashboard("event", "5");
        assertEquals(View.GONE, unsupported.findViewById(R.id.offline_container).getVisibility());
        assertEquals(View.VISIBLE, unsupported.findViewById(R.id.no_content).getVisibility());

        sql("INSERT INTO checkinsettings VALUES (5, 1)");
        Context app = RuntimeEnvironment.getApplication();
        // Setting no active network makes the toggle refuse with a toast, stay unchecked and
        // download nothing.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity offline = dashboard("event", "5");
        SwitchCompat toggle = offline.findViewById(R.id.offline_switch);
        toggle.performClick();
        assertEquals("Please check your connection", ShadowToast.getTextOfLatestToast());
        assertFalse(toggle.isChecked());
        assertEquals(0, rows("registrants"));
    }

    @Test
    public void countTaskReportsErrorsAndSkipsCachedCounts() throws Exception {
        api.checkin("5", "r1", "12");
        Context app = RuntimeEnvironment.getApplication();
        List<String> heard = new ArrayList<>();
        // Records each callback in the order it arrives, so a run is expected to add exactly two
        // entries.
        CheckinCountListener listener = new CheckinCountListener() {
            public void onStart() {
                heard.add("start");
            }

            public void onSuccess() {
                heard.add("success");
            }

            public void onError(String message) {
                heard.add(message);
            }
        };
        // The task reads the event from CurrentEvent; event 5 yields start then success, stores a
        // count of 1 for session 12 and sends the checkin_count_updated broadcast.
        CurrentEvent.getInstance().setEventId("5");
        new CheckinCountTask(app, listener).execute();
        Browser.await(() -> heard.size() == 2);
        assertEquals(List.of("start", "success"), heard);
        assertEquals(1, new CheckinCounter(app, "session", "12").count());
        assertEquals(app.getPackageName() + ".checkin_count_updated",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

        // Event 7 has no registrants on the server, so EventApi answers HTTP 200 with status 404
        // and the message Unknown event 7, which reaches onError.
        CurrentEvent.getInstance().setEventId("7");
        new CheckinCountTask(app, listener).execute();
        Browser.await(() -> heard.size() == 4);
        assertEquals("Unknown event 7", heard.get(3));

        // Once the server is stopped, a run for event 5, whose counts were stored by the first
        // run, is still expected to end in success.
        api.close();
        CurrentEvent.getInstance().setEventId("5");
        new CheckinCountTask(app, listener).execute();
        Browser.await(() -> heard.size() == 6);
        assertEquals("success", heard.get(5));
    }
}
