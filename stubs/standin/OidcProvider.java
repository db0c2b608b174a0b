/*
 * Runs the sign-in endpoints on a local JDK HTTP server at a free port; settings() points the
 * app's settings row at them.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tapcrowd.app.TCApplication;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import model.UserSettings;

/**
 * Stand-in for the OIDC provider (the real one is the maker's sign-in service): a JDK HttpServer on
 * this machine. /authorize redirects to redirect_uri with a code it issued and the state; /token
 * exchanges a code or a refresh token that it issued for fresh random tokens, and refuses anything else.
 */
public class OidcProvider implements Closeable {

    private final HttpServer server;
    private final Set<String> codes = ConcurrentHashMap.newKeySet();
    private final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();

    public OidcProvider() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/authorize", this::authorize);
        server.createContext("/token", this::token);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The app's settings row, pointing at this provider (and at the event API at apiUrl). */
    public UserSettings settings(String apiUrl) {
        UserSettings settings = new UserSettings();
        settings.values.put("appid", String.valueOf(TCApplication.APP_ID));
        settings.values.put("apiurl", apiUrl);
        settings.values.put("clientid", "event-app");
        settings.values.put("redirecturi", "com.aventri.miamicosmeticsurgery300002969:/oauth2redirect");
        settings.values.put("authendpoint", url() + "/authorize");
        settings.values.put("tokenendpoint", url() + "/token");
        settings.values.put("scopes", "openid profile");
        settings.values.put("httpsrequired", "0");
        return settings;
    }

    /**
     * Redirects at once with a fresh code. There is no sign-in step and no check of client_id or
     * redirect_uri, both of which a real OpenID provider performs first.
     */
    private void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        exchange.getResponseHeaders().add("Location", query.get("redirect_uri") + "?code=" + issue(codes)
                + "&state=" + URLEncoder.encode(query.get("state"), StandardCharsets.UTF_8));
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    /**
     * Unlike a real OpenID provider, the reply carries no id_token, and client and PKCE values are
     * not checked.
     */
    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String grant = form.get("grant_type");
        boolean issued = "authorization_code".equals(grant) ? codes.remove(form.get("code"))
                : "refresh_token".equals(grant) && refreshTokens.remove(form.get("refresh_token"));
        if (issued) {
            reply(exchange, 200, "{\"access_token\":\"" + issue(null) + "\",\"token_type\":\"Bearer\","
                    + "\"expires_in\":3600,\"refresh_token\":\"" + issue(refreshTokens) + "\"}");
        } else {
            reply(exchange, 400, "{\"error\":\"invalid_grant\"}");
        }
    }

    private static String issue(Set<String> issued) {
        String value = UUID.randomUUID().toString();
        if (issued != null) {
            issued.add(value);
        }
        return value;
    }

    static Map<String, String> parse(String encoded) {
        Map<String, String> values = new HashMap<>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
