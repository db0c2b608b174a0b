package app.auth;

import android.content.Context;

import com.tapcrowd.app.TCApplication;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.ClientAuthentication;

/**
 * Executes an OAuth token request for the stored auth state.
 */
public class TokenRequestHelper {

    /**
     * Builds a token request from the current auth state and sends it.
     * The result is handed to {@link AuthStateManager}.
     */
    public void requestToken() {
        Context ctx = TCApplication.getInstance().getApplicationContext();
        AuthStateManager manager = AuthStateManager.getInstance(ctx);

        try {
            // Throws UnsupportedAuthenticationMethod, which is caught below, so no request is
            // sent.
            ClientAuthentication clientAuth = manager.getState().getClientAuthentication();
            AppConfig config = AppConfig.getInstance(ctx);
            AppAuthConfiguration.Builder configBuilder = new AppAuthConfiguration.Builder();
            configBuilder.setConnectionBuilder(config.getConnectionBuilder());

            // A new service is created per call and is disposed in the callback once the request
            // completes.
            AuthorizationService authService = new AuthorizationService(ctx, configBuilder.build());

            authService.performTokenRequest(
                    manager.getState().createTokenRefreshRequest(),
                    clientAuth,
                    (tokenResponse, exception) -> {
                        manager.updateAfterTokenRequest(tokenResponse, exception);
                        authService.dispose();
                    }
            );
        } catch (ClientAuthentication.UnsupportedAuthenticationMethod e) {
            // No token request is made here, and the stored state stays unchanged.
            e.printStackTrace();
        }
    }
}
