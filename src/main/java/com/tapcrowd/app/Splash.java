/*
 * Loads the settings row into AppLog.appConfig at launch, then starts sign-in through OidcHelper,
 * with this activity as its callback. When AppAuth's result arrives in onActivityResult under
 * request code 100, it is recorded in AuthStateManager and its code is exchanged for tokens
 * through a service built with AppConfig's connection builder. An authorized state opens
 * AuthRedirectActivity; a missing response or a failed exchange starts Splash again with the
 * failed extra set. On both paths this activity finishes.
 */
package com.tapcrowd.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tapcrowd.app.utils.AppLog;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;

import app.auth.AppConfig;
import app.auth.AuthRedirectActivity;
import app.auth.AuthStateManager;
import app.auth.OidcHelper;
import app.auth.UserSettingsDao;

/** The launcher: loads the app's settings and signs the user in. */
public class Splash extends AppCompatActivity implements OidcHelper.Callback {

    private OidcHelper oidcHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the OidcHelper below, which is handed this row.
        AppLog.appConfig = UserSettingsDao.findByAppId(TCApplication.APP_ID);
        oidcHelper = new OidcHelper(this, AppLog.appConfig, this);
        oidcHelper.authenticate(this);
    }

    @Override
    public void onSuccess(String message) {
        Log.i("Splash", message);
        land();
    }

    @Override
    public void onFailure() {
        // Only shows a toast; the activity stays open.
        Toast.makeText(this, settings.AppConfig.getText("login_failed"), Toast.LENGTH_LONG).show();
    }

    /** Takes AppAuth's authorization response and exchanges its code for tokens. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 is treated as AppAuth's sign-in result; other codes are passed
        // over.
        if (requestCode != 100) {
            return;
        }
        AuthStateManager manager = AuthStateManager.getInstance(this);
        AuthorizationResponse response = data == null ? null : AuthorizationResponse.fromIntent(data);
        // The state is updated even when data is null, with both the response and the exception
        // null.
        manager.updateAfterAuthorization(response, data == null ? null : AuthorizationException.fromIntent(data));
        if (response == null) {
            retry();
            return;
        }
        AuthorizationService service = new AuthorizationService(this, new AppAuthConfiguration.Builder()
                .setConnectionBuilder(AppConfig.getInstance(this).getConnectionBuilder()).build());
        service.performTokenRequest(response.createTokenExchangeRequest(), (tokenResponse, ex) -> {
            manager.updateAfterTokenRequest(tokenResponse, ex);
            // The service is disposed as soon as the reply is in, because it was built for this
            // single request.
            service.dispose();
            if (manager.getState().isAuthorized()) {
                land();
            } else {
                retry();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The helper's executor is stopped before the helper is disposed, on every destroy.
        oidcHelper.stopExecutor();
        oidcHelper.dispose();
        super.onDestroy();
    }

    private void land() {
        startActivity(new Intent(this, AuthRedirectActivity.class));
        finish();
    }

    private void retry() {
        // The new Splash carries the failed extra; this one finishes so the back stack holds one
        // copy.
        startActivity(new Intent(this, Splash.class).putExtra("failed", true));
        finish();
    }
}
