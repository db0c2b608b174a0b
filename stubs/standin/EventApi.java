package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the event API (the maker's server is not in this code): a JDK HttpServer on this
 * machine that keeps registrants, check-ins and profiles in memory and computes every reply from them.
 * Takes form posts; replies {"status":200,"data":...} or {"status":...,"error":...}.
 */
public class EventApi implements Closeable {

    private final HttpServer server;
    private final List<JSONObject> registrants = new CopyOnWriteArrayList<>();
    private final List<JSONObject> checkins = new CopyOnWriteArrayList<>();
    public final Map<String, JSONObject> profiles = new ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    public EventApi() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void registrant(String eventId, String id, String firstname, String name) throws JSONException {
        registrants.add(new JSONObject().put("id", id).put("eventid", eventId).put("firstname", firstname)
                .put("name", name).put("email", firstname.toLowerCase() + "@example.com"));
    }

    public void checkin(String eventId, String registrantId, String sessionId) throws JSONException {
        checkins.add(new JSONObject().put("id", UUID.randomUUID().toString()).put("eventid", eventId)
                .put("registrantid", registrantId).put("sessionid", sessionId));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = OidcProvider.parse(new String(exchange.getRequestBody().readAllBytes(),
                StandardCharsets.UTF_8));
        String path = exchange.getRequestURI().getPath().substring(1);
        String eventId = form.get("eventid");
        try {
            Object data;
            if (images.containsKey(path)) {
                exchange.sendResponseHeaders(200, images.get(path).length);
                exchange.getResponseBody().write(images.get(path));
                exchange.close();
                return;
            } else if (path.equals("profile/save")) {
                JSONObject profile = new JSONObject(form);
                if (form.containsKey("image")) {
                    profile.remove("image");
                    images.put("images/" + form.get("id") + ".png", Base64.getDecoder().decode(form.get("image")));
                    profile.put("imageurl", url() + "images/" + form.get("id") + ".png");
                }
                profiles.put(form.get("id"), profile);
                data = profile;
            } else if (path.equals("checkin/sync")) {
                JSONArray uploaded = new JSONArray(form.get("checkins"));
                for (int i = 0; i < uploaded.length(); i++) {
                    checkins.add(uploaded.getJSONObject(i));
                }
                data = uploaded.length();
            } else if (path.startsWith("checkin/") && of(registrants, eventId).length() == 0) {
                OidcProvider.reply(exchange, 200, new JSONObject().put("status", 404)
                        .put("error", "Unknown event " + eventId).toString());
                return;
            } else if (path.equals("checkin/registrants")) {
                data = of(registrants, eventId);
            } else if (path.equals("checkin/checkins")) {
                data = of(checkins, eventId);
            } else if (path.equals("checkin/checkincount")) {
                data = counts(eventId);
            } else {
                OidcProvider.reply(exchange, 404, new JSONObject().put("status", 404).put("error", "No " + path).toString());
                return;
            }
            OidcProvider.reply(exchange, 200, new JSONObject().put("status", 200).put("data", data).toString());
        } catch (JSONException e) {
            OidcProvider.reply(exchange, 400, "{\"status\":400,\"error\":\"Bad request\"}");
        }
    }

    private static JSONArray of(List<JSONObject> items, String eventId) {
        JSONArray found = new JSONArray();
        for (JSONObject item : items) {
            if (item.optString("eventid").equals(eventId)) {
                found.put(item);
            }
        }
        return found;
    }

    /** The event's check-ins counted for the whole event and per session. */
    private JSONArray counts(String eventId) throws JSONException {
        JSONArray event = of(checkins, eventId);
        Map<String, Integer> perSession = new TreeMap<>();
        for (int i = 0; i < event.length(); i++) {
            String session = event.getJSONObject(i).optString("sessionid");
            if (!session.isEmpty()) {
                perSession.merge(session, 1, Integer::sum);
            }
        }
        JSONArray counts = new JSONArray().put(count(eventId, "event", eventId, event.length()));
        for (Map.Entry<String, Integer> session : perSession.entrySet()) {
            counts.put(count(eventId, "session", session.getKey(), session.getValue()));
        }
        return counts;
    }

    private static JSONObject count(String eventId, String type, String id, int count) throws JSONException {
        return new JSONObject().put("eventid", eventId).put("type", type).put("id", id).put("count", count);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
