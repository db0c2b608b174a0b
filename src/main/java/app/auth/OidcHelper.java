/*
 * Drives an OIDC sign-in from the Splash screen using AppAuth. authenticate either skips to
 * AuthRedirectActivity when a stored authorized state is still valid, reports an unconfigured
 * setup through the callback, or queues initialize on a single-thread executor. initialize
 * rebuilds the AuthorizationService, seeds the auth state with endpoints when it has none, and, if
 * a client ID exists, moves to the UI thread to build the request. Custom Tabs intent preparation
 * and the launch are then queued on the same executor, so they run in that order, and the latch
 * hands the prepared intent to the launch step.
 */
package app.auth;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.browser.customtabs.CustomTabsIntent;

import com.tapcrowd.app.Splash;

import model.UserSettings;

import settings.AppSettings;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;

/**
 * Handles the OIDC authorization flow: service initialization, auth request
 * building, and browser-based authentication redirect.
 */
public final class OidcHelper {

    public interface Callback {
        void onSuccess(String message);   // login is not configured; receives the config's message
        void onFailure();                  // previous auth attempt was flagged as failed
    }

    /**
     * Atomic references, because these are written on the executor or UI thread and read on the
     * other.
     */
    private final AtomicReference<String>               clientId         = new AtomicReference<>();
    private final AtomicReference<AuthorizationRequest> authRequest      = new AtomicReference<>();
    private final AtomicReference<CustomTabsIntent>     customTabsIntent = new AtomicReference<>();

    private AuthorizationService authService;
    private AuthStateManager authStateManager;
    private AppConfig        config;

    /**
     * A fresh one-count latch is made before each preparation, since a latch cannot be re-armed
     * after reaching zero.
     */
    private CountDownLatch authIntentLatch = new CountDownLatch(1);
    private ExecutorService executor;
    private Callback        listener;

    /**
     * The Splash serves as the Context for the shared AuthStateManager and AppConfig instances.
     */
    public OidcHelper(Splash splash, UserSettings userSettings, Callback callback) {
        this.listener         = callback;
        this.executor         = Executors.newSingleThreadExecutor();
        this.authStateManager = AuthStateManager.getInstance(splash);
        this.config           = AppConfig.getInstance(splash);
    }

    /**
     * The connection builder from AppConfig controls how AppAuth opens HTTP connections to the
     * endpoints.
     */
    private AuthorizationService createAuthService(Context context) {
        AppAuthConfiguration.Builder builder = new AppAuthConfiguration.Builder();
        builder.setConnectionBuilder(config.getConnectionBuilder());
        return new AuthorizationService(context, builder.build());
    }

    // -------------------------------------------------------------------------
    // Private helpers
    // -------------------------------------------------------------------------

    /** Runs on worker thread: builds the Custom Tabs intent, then releases the latch. */
    private void prepareCustomTabsIntent() {
        CustomTabsIntent.Builder intentBuilder = authService.createCustomTabsIntentBuilder(authRequest.get().toUri());
        intentBuilder.setToolbarColor(AppSettings.get("navbarColor"));
        customTabsIntent.set(intentBuilder.build());
        authIntentLatch.countDown();
    }

    private void initialize(Splash splash) {
        resetAuthService(splash);
        // An existing service configuration in the stored state is kept, so endpoints come from
        // AppConfig only on the first run or after authenticate has replaced the state.
        if (authStateManager.getState().getAuthorizationServiceConfiguration() != null) {
            checkClientId(splash);
            return;
        }
        AuthorizationServiceConfiguration serviceConfig = new AuthorizationServiceConfiguration(
                config.getAuthEndpoint(),
                config.getTokenEndpoint(),
                config.getRegistrationEndpoint()
        );
        authStateManager.update(new AuthState(serviceConfig));
        checkClientId(splash);
    }

    private void buildAuthRequest() {
        AuthorizationRequest.Builder builder =
                new AuthorizationRequest.Builder(
                        authStateManager.getState().getAuthorizationServiceConfiguration(),
                        clientId.get(),
                        "code",
                        config.getRedirectUri())
                        .setScope(config.getScopes());
        authRequest.set(builder.build());
    }

    private void launchAuthIntent(Splash splash) {
        try {
            // An interruption is only logged, and the launch then goes ahead with whatever intent
            // is stored.
            authIntentLatch.await();
        } catch (InterruptedException ignored) {
            Log.w("OidcHelper", "Interrupted while waiting for auth intent");
        }
        Intent intent = authService.getAuthorizationRequestIntent(authRequest.get(), customTabsIntent.get());
        // Request code 100 identifies this result when it returns to the Splash activity.
        splash.startActivityForResult(intent, 100);
    }

    /**
     * Disposes the previous service before replacing it and clears the request and intent built
     * for it, so later steps do not use objects tied to a disposed service.
     */
    private void resetAuthService(Context context) {
        if (authService != null) {
            Log.i("OidcHelper", "Discarding existing AuthService instance");
            authService.dispose();
        }
        authService      = createAuthService(context);
        authRequest.set(null);
        customTabsIntent.set(null);
    }

    /**
     * Without a client ID in the config the flow stops here and no callback is invoked.
     */
    private void checkClientId(Splash splash) {
        if (config.getClientId() != null) {
            clientId.set(config.getClientId());
            splash.runOnUiThread(() -> startAuthFlow(splash));
        }
    }

    private void startAuthFlow(Splash splash) {
        buildAuthRequest();
        resetLatchAndPrepare();
        launchAuthIntentAsync(splash);
    }

    /**
     * Preparation is queued before startAuthFlow queues the launch, and the single-thread executor
     * runs them in submission order.
     */
    private void resetLatchAndPrepare() {
        authIntentLatch = new CountDownLatch(1);
        executor.execute(() -> prepareCustomTabsIntent());
    }

    /** Queues the launch of the auth intent once the Custom Tabs intent is ready. */
    void launchAuthIntentAsync(Splash splash) {
        executor.submit(() -> launchAuthIntent(splash));
    }

    /**
     * shutdownNow interrupts a running task, such as a launch waiting on the latch;
     * restartExecutor is needed before authenticate can queue work again.
     */
    public void stopExecutor() {
        executor.shutdownNow();
    }

    /**
     * Only a shut-down executor is replaced, so calling this while the executor is live keeps its
     * queued tasks.
     */
    public void restartExecutor() {
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    public void dispose() {
        if (authService != null) authService.dispose();
    }

    public void authenticate(Splash splash) {
        // For example, a stored authorized state with an unchanged config skips the login entirely
        // and closes the splash screen.
        if (authStateManager.getState().isAuthorized() && !config.hasConfigChanged()) {
            splash.startActivity(new Intent(splash, AuthRedirectActivity.class));
            splash.finish();
            return;
        }

        if (!config.isConfigured()) {
            listener.onSuccess(config.getErrorMessage());
            return;
        }

        // A changed config discards the old state, which makes initialize take its endpoints from
        // the config again.
        if (config.hasConfigChanged()) {
            authStateManager.update(new AuthState());
            config.reset();
        }

        // The failure callback does not stop the flow, and initialization is still queued below.
        if (splash.getIntent().getBooleanExtra("failed", false)) {
            listener.onFailure();
        }

        executor.submit(() -> initialize(splash));
    }
}
