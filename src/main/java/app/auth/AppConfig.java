/*
 * Reads the app's OIDC login settings from the settings row for TCApplication.APP_ID and hands
 * them to AppAuth as a client id, scopes, endpoint URIs and a connection builder. Each getInstance
 * call builds a new object that loads the row again, so callers see the row as it is at that
 * moment. Two methods track whether the row changed since sign-in: reset stores a hash of the
 * current values in the auth_config preferences, and hasConfigChanged compares the current hash
 * with the stored one.
 */
package app.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.tapcrowd.app.TCApplication;
import com.tapcrowd.app.utils.StringUtils;

import java.net.HttpURLConnection;
import java.net.URL;

import model.UserSettings;

import net.openid.appauth.connectivity.ConnectionBuilder;
import net.openid.appauth.connectivity.DefaultConnectionBuilder;

/** The app's OIDC settings, read from its settings row. */
public final class AppConfig {

    /**
     * Preference key under which reset stores the settings hash that hasConfigChanged compares
     * against.
     */
    private static final String KEY_HASH = "config_hash";

    private final SharedPreferences prefs;
    private final UserSettings settings;

    private AppConfig(Context context) {
        prefs = context.getSharedPreferences("auth_config", Context.MODE_PRIVATE);
        // The row may be null when none exists for the app id; get and hash both check for that.
        settings = UserSettingsDao.findByAppId(TCApplication.APP_ID);
    }

    public static AppConfig getInstance(Context context) {
        // Only the application context is used, and only to open the preferences.
        return new AppConfig(context.getApplicationContext());
    }

    public boolean isConfigured() {
        // The client id, the authorization endpoint and the token endpoint must all be non-empty;
        // the redirect URI and scopes are not checked here.
        return !StringUtils.isEmpty(get("clientid")) && !StringUtils.isEmpty(get("authendpoint"))
                && !StringUtils.isEmpty(get("tokenendpoint"));
    }

    public String getErrorMessage() {
        return "Login is not configured for app " + TCApplication.APP_ID;
    }

    public String getClientId() {
        return get("clientid");
    }

    public Uri getRedirectUri() {
        return Uri.parse(get("redirecturi"));
    }

    public Uri getAuthEndpoint() {
        return Uri.parse(get("authendpoint"));
    }

    public Uri getTokenEndpoint() {
        return Uri.parse(get("tokenendpoint"));
    }

    public Uri getRegistrationEndpoint() {
        // The registration endpoint is optional: empty or missing gives null rather than a parsed
        // Uri.
        return StringUtils.isEmpty(get("registrationendpoint")) ? null : Uri.parse(get("registrationendpoint"));
    }

    public String getScopes() {
        return get("scopes");
    }

    /** AppAuth's connections: plain http is allowed when httpsrequired is 0. */
    public ConnectionBuilder getConnectionBuilder() {
        // Any value other than "0", a missing one included, keeps AppAuth's default builder; only
        // "0" gives a builder that opens the URL as given, so plain http goes through.
        return !"0".equals(get("httpsrequired")) ? DefaultConnectionBuilder.INSTANCE
                : uri -> (HttpURLConnection) new URL(uri.toString()).openConnection();
    }

    public boolean hasConfigChanged() {
        // Before the first reset the stored value is null, so this returns true; with no row the
        // hash is "", which still differs from null.
        return !hash().equals(prefs.getString(KEY_HASH, null));
    }

    /** Takes the current settings as the ones signed in with. */
    public void reset() {
        prefs.edit().putString(KEY_HASH, hash()).apply();
    }

    private String hash() {
        // The hash of the row's values map, as decimal text, so equal maps give equal strings; ""
        // when no row was found.
        return settings == null ? "" : String.valueOf(settings.getValues().hashCode());
    }

    private String get(String key) {
        return settings == null ? null : settings.get(key);
    }
}
