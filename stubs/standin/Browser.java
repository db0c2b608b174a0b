package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;

import net.openid.appauth.AuthorizationManagementActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for the phone's browser, the host's part under Robolectric: installed in the shadow
 * package manager as a phone's would be, it opens the authorization request that the app started
 * through AppAuth, fetches it, and hands the provider's redirect back to the app.
 */
public final class Browser {

    private final Activity caller;
    private final Intent request;
    private final ActivityController<AuthorizationManagementActivity> management;
    public final Uri url;

    /** Takes the authorization request that the caller started for a result. */
    public Browser(Activity caller) {
        this.caller = caller;
        await(() -> shadowOf(caller).peekNextStartedActivityForResult() != null);
        request = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).getNextStartedActivity();
        management = Robolectric.buildActivity(AuthorizationManagementActivity.class, request).setup();
        url = shadowOf(management.get()).getNextStartedActivity().getData();
    }

    public static void install() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo browser = new PackageInfo();
        browser.packageName = "org.example.browser";
        browser.signatures = new Signature[]{new Signature("0102")};
        pm.installPackage(browser);
        ComponentName activity = new ComponentName(browser.packageName, "org.example.browser.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        pm.addActivityIfNotPresent(activity);
        pm.addIntentFilterForActivity(activity, filter);
    }

    /** Fetches the authorization URL and returns where the provider redirects. */
    public Uri fetch() throws IOException {
        // A phone's browser would follow the redirect itself; this one stops at the first reply
        // and returns its Location header.
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        connection.setInstanceFollowRedirects(false);
        return Uri.parse(connection.getHeaderField("Location"));
    }

    /** Opens the redirect, which AppAuth turns into the caller's activity result. */
    public void redirect(Uri redirect) {
        management.pause().newIntent(AuthorizationManagementActivity.createResponseHandlingIntent(caller, redirect))
                .resume();
        shadowOf(caller).receiveResult(request, shadowOf(management.get()).getResultCode(),
                shadowOf(management.get()).getResultIntent());
    }

    /** Runs the main looper until the condition holds, for five seconds at most. */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
