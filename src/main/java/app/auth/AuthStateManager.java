/*
 * Stores the AppAuth authorization state as one JSON string in private SharedPreferences and reads
 * it back. Each update method loads the stored state, applies the server's response to it, writes
 * it back and returns it.
 */
package app.auth;

import android.content.Context;
import android.content.SharedPreferences;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.TokenResponse;

import org.json.JSONException;

/** The AuthState, kept as JSON in SharedPreferences. */
public final class AuthStateManager {

    private static final String KEY_STATE = "state";

    private final SharedPreferences prefs;

    private AuthStateManager(Context context) {
        prefs = context.getSharedPreferences("auth_state", Context.MODE_PRIVATE);
    }

    public static AuthStateManager getInstance(Context context) {
        // Uses the application context, so the manager holds no activity.
        return new AuthStateManager(context.getApplicationContext());
    }

    public AuthState getState() {
        // Returns a fresh, empty state when nothing is stored or the stored JSON does not parse,
        // so callers never receive null.
        String json = prefs.getString(KEY_STATE, null);
        try {
            return json == null ? new AuthState() : AuthState.jsonDeserialize(json);
        } catch (JSONException e) {
            return new AuthState();
        }
    }

    public synchronized AuthState update(AuthState state) {
        // `commit` writes synchronously, so a `getState` call made right after this one reads the
        // new value.
        prefs.edit().putString(KEY_STATE, state.jsonSerializeString()).commit();
        return state;
    }

    public synchronized AuthState updateAfterAuthorization(AuthorizationResponse response, AuthorizationException ex) {
        // A read, change and write of the stored state. This method and the other update methods
        // are synchronized, so two calls on the same manager cannot interleave.
        AuthState state = getState();
        state.update(response, ex);
        return update(state);
    }

    public synchronized AuthState updateAfterTokenRequest(TokenResponse response, AuthorizationException ex) {
        AuthState state = getState();
        state.update(response, ex);
        return update(state);
    }
}
