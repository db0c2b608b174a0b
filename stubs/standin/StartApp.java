package standin;

import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;

import com.tapcrowd.app.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;

import app.auth.AuthRedirectActivity;
import app.auth.AuthStateManager;
import app.auth.UserSettingsDao;
import database.Database;

/**
 * Starts the app under Robolectric, its host here: the stand-ins on a free port of this machine, the
 * sample event (stubs/sample-event.sql) in the database, Splash as the launcher, sign-in through the
 * stand-in provider, then prints what the landing shows. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        try (OidcProvider provider = new OidcProvider(); EventApi api = new EventApi()) {
            for (String statement : Files.readString(Path.of("stubs/sample-event.sql")).split(";\\s*")) {
                if (!statement.isBlank()) {
                    Database.getDatabase().execSQL(statement);
                }
            }
            UserSettingsDao.save(provider.settings(api.url()));
            Browser.install();

            Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
            Browser browser = new Browser(splash);
            System.out.println("Sign-in page: " + browser.url);
            browser.redirect(browser.fetch());
            Browser.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
            AuthRedirectActivity landing = Robolectric.buildActivity(AuthRedirectActivity.class,
                    shadowOf(splash).getNextStartedActivity()).setup().get();

            System.out.println("Signed in: " + AuthStateManager.getInstance(landing).getState().isAuthorized());
            ListView list = (ListView) ((ViewGroup) landing.findViewById(android.R.id.content)).getChildAt(0);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.println("  " + list.getAdapter().getItem(i));
            }
        }
    }
}
