/*
 * Drives sign-in from the splash screen against a local OidcProvider. Settings saved through
 * UserSettingsDao decide whether Splash starts an authorization request. Browser takes that
 * request, fetches the provider's authorize URL and feeds the redirect back to Splash, and next
 * waits for the activity Splash then starts. Each test gets a fresh provider, a browser entry in
 * the shadow package manager and three launcher rows for event 5, and the provider is closed
 * afterwards. The shared AuthStateManager instance is read to check whether the app ended up
 * authorized.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tapcrowd.app.ContainerActivity;
import com.tapcrowd.app.Splash;
import com.tapcrowd.app.TCApplication;
import com.tapcrowd.app.utils.Navigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import database.Database;
import model.UserSettings;
import standin.Browser;
import standin.OidcProvider;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private OidcProvider provider;

    @Before
    public void setUp() throws Exception {
        provider = new OidcProvider();
        // Registers a browsable activity for VIEW on http and https, so that the authorization
        // request has a browser to open in.
        Browser.install();
        // All three rows carry event 5, which the module intent later reports; only the rows of
        // type 102 and 106 are expected in the list.
        Database.getDatabase().execSQL("INSERT INTO launchers VALUES (1, 5, 102, 'Ask a question'),"
                + " (2, 5, 10, 'Agenda'), (3, 5, 106, 'Rate sessions')");
    }

    @After
    public void tearDown() {
        provider.close();
    }

    private static AuthStateManager state() {
        return AuthStateManager.getInstance(RuntimeEnvironment.getApplication());
    }

    private static Splash launch() {
        // Drops started-activity intents still queued from an earlier launch, so that next and
        // Browser see only what this Splash starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return Robolectric.buildActivity(Splash.class).setup().get();
    }

    /** Waits for the activity that the splash goes on to. */
    private static Intent next(Splash splash) {
        // await gives up silently after about five seconds, in which case getNextStartedActivity
        // returns null and the caller's assertions fail.
        Browser.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * Runs the whole flow once and returns the intent that Splash starts after the redirect, for
     * tests that only need an authorized state.
     */
    private Intent signIn() throws Exception {
        UserSettingsDao.save(provider.settings(""));
        Splash splash = launch();
        Browser browser = new Browser(splash);
        // fetch reads the Location header without following it, and redirect passes that URI
        // through AppAuth's management activity back to Splash as its activity result.
        browser.redirect(browser.fetch());
        return next(splash);
    }

    @Test
    public void signsInThroughTheProviderAndListsTheModules() throws Exception {
        UserSettingsDao.save(provider.settings(""));
        Splash splash = launch();
        Browser browser = new Browser(splash);
        // The authorization URL with its query removed must be the provider's authorize endpoint.
        assertEquals(provider.url() + "/authorize", browser.url.buildUpon().clearQuery().build().toString());
        assertEquals("event-app", browser.url.getQueryParameter("client_id"));
        assertEquals("com.aventri.miamicosmeticsurgery300002969:/oauth2redirect", browser.url.getQueryParameter("redirect_uri"));
        assertEquals("openid profile", browser.url.getQueryParameter("scope"));

        Uri redirect = browser.fetch();
        // A successful authorization must redirect with a non-empty code parameter.
        assertTrue(redirect.getQueryParameter("code").length() > 0);
        browser.redirect(redirect);
        Intent landing = next(splash);
        assertEquals(AuthRedirectActivity.class.getName(), landing.getComponent().getClassName());
        assertTrue(state().getState().isAuthorized());

        AuthRedirectActivity activity = Robolectric.buildActivity(AuthRedirectActivity.class, landing).setup().get();
        // The first child of the content frame is expected to be the module list.
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Of the three launcher rows only two are listed, in insertion order; the row of type 10
        // is not shown.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Ask a question", list.getAdapter().getItem(0));
        assertEquals("Rate sessions", list.getAdapter().getItem(1));
        // Clicks position 1, the second listed row, and expects ContainerActivity with that row's
        // type 106 and event 5 passed as string extras.
        list.performItemClick(null, 1, 1);
        Intent module = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), module.getComponent().getClassName());
        assertEquals(Navigator.ASK_QUESTION, module.getStringExtra(Navigator.EXTRA_KEY));
        assertEquals("106", module.getStringExtra("moduletypeid"));
        assertEquals("5", module.getStringExtra("eventid"));
    }

    @Test
    public void refreshGetsANewAccessToken() throws Exception {
        signIn();
        String before = state().getState().getAccessToken();

        // The new token arrives asynchronously, so the test polls until it differs; the assertion
        // after the poll turns a timeout into a failure.
        new TokenRequestHelper().requestToken();
        Browser.await(() -> !before.equals(state().getState().getAccessToken()));
        assertNotEquals(before, state().getState().getAccessToken());
        assertTrue(state().getState().isAuthorized());
    }

    @Test
    public void signedInGoesStraightOnUntilTheSettingsChange() throws Exception {
        signIn();

        // A second launch while authorized is expected to go straight to AuthRedirectActivity and
        // finish the splash.
        Splash again = launch();
        assertEquals(AuthRedirectActivity.class.getName(), next(again).getComponent().getClassName());
        assertTrue(again.isFinishing());

        // After the stored scopes change, the next launch must ask again with the new scope and
        // the saved state must no longer count as authorized.
        Database.getDatabase().execSQL("UPDATE user_settings_app SET scopes = 'openid'");
        Splash changed = launch();
        assertEquals("openid", new Browser(changed).url.getQueryParameter("scope"));
        assertFalse(state().getState().isAuthorized());
    }

    @Test
    public void withoutSettingsThereIsNoLogin() {
        Splash splash = launch();
        assertEquals(AuthRedirectActivity.class.getName(), next(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aRefusedCodeFailsAndSaysSo() throws Exception {
        UserSettingsDao.save(provider.settings(""));
        Splash splash = launch();
        Browser browser = new Browser(splash);
        Uri redirect = browser.fetch();
        // Replaces the real code with one the provider does not know, so the token exchange is
        // refused.
        browser.redirect(Uri.parse(redirect.toString().replace(redirect.getQueryParameter("code"), "forged")));

        // A refused code restarts Splash with the boolean extra failed set to true, and that
        // Splash shows the failure toast.
        Intent retry = next(splash);
        assertEquals(Splash.class.getName(), retry.getComponent().getClassName());
        assertTrue(retry.getBooleanExtra("failed", false));
        assertFalse(state().getState().isAuthorized());
        Robolectric.buildActivity(Splash.class, retry).setup();
        assertEquals("Sign-in failed. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsAreSavedAndFoundByAppId() {
        // Saved settings are found by the numeric app id or its string form, and an unknown id
        // gives null.
        UserSettings settings = provider.settings("http://127.0.0.1:1/");
        UserSettingsDao.save(settings);

        assertEquals("http://127.0.0.1:1/", UserSettingsDao.findByAppId(TCApplication.APP_ID).get("apiurl"));
        assertEquals(settings.get("tokenendpoint"), UserSettingsDao.loadByAppId("300002969").get("tokenendpoint"));
        assertNull(UserSettingsDao.findByAppId(1));
    }
}
