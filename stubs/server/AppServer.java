/*
 * Stand-in for the app's server, which can't be had. It runs on a free loopback port and answers
 * the endpoints that network/API (APILogin, APISync) calls, doing the real work per user: 4-digit
 * codes per phone (printed on the console, no SMS is sent), accounts, tokens, calendars and
 * events with uuid/version/etag, a sync token, the newest release, feedback and portrait images.
 * The app reaches it when the system property yoko.server holds the URL that start() returns.
 * Run it alone with
 *   mvn -B -o -q compile dependency:build-classpath -Dmdep.includeScope=compile -Dmdep.outputFile=target/cp.txt
 *     && java -cp target/classes:$(cat target/cp.txt) server.AppServer [versionCode versionName downloadUrl]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class AppServer {

    private static class User {
        final String id;
        String regId;
        long version;
        final Map<String, Calendar> calendars = new LinkedHashMap<>();

        User(String id) {
            this.id = id;
        }
    }

    private static class Calendar {
        JSONObject entry;
        final Map<String, JSONObject> events = new LinkedHashMap<>();
    }

    /** The endpoints that need the access token of a signed-in user. */
    private static final List<String> SIGNED_IN = Arrays.asList("GET /regId", "POST /calendar",
            "POST /calendar/update", "GET /calendar/list", "POST /event", "POST /feedback");

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final List<JSONObject> feedback = new ArrayList<>();
    private int newestId;
    private String newestName = "";
    private String newestDownload = "";
    private HttpServer http;

    public static void main(String[] args) throws IOException {
        AppServer server = new AppServer();
        if (args.length == 3) {
            server.setNewestVersion(Integer.parseInt(args[0]), args[1], args[2]);
        }
        System.out.println("App server stand-in at " + server.start());
    }

    /** Starts on a free loopback port and returns the base URL, e.g. http://127.0.0.1:PORT. */
    public String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized String lastCodeSentTo(String phone) {
        return codes.get(phone);
    }

    /** The feedback messages received so far, each with the sender's user_id. */
    public synchronized List<JSONObject> storedFeedback() {
        return new ArrayList<>(feedback);
    }

    public synchronized void setNewestVersion(int id, String name, String downloadUrl) {
        newestId = id;
        newestName = name;
        newestDownload = downloadUrl;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        byte[] reply;
        String type = "application/json; charset=utf-8";
        try {
            if (path.startsWith("/portrait/")) {
                reply = portrait(path.substring("/portrait/".length()));
                type = "image/png";
            } else {
                Map<String, String> query = new HashMap<>();
                String raw = exchange.getRequestURI().getRawQuery();
                for (String pair : raw == null ? new String[0] : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JSONObject answer;
                synchronized (this) {
                    answer = answer(exchange.getRequestMethod() + " " + path, query,
                            body.trim().isEmpty() ? new JSONObject() : new JSONObject(body));
                }
                if (answer == null) {
                    status = 404;
                    answer = fail("no such endpoint");
                }
                reply = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException | IllegalArgumentException e) {
            status = 400;
            reply = ("{\"result\":false,\"msg\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}")
                    .getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** The reply envelope for one request, or null for an unknown endpoint. */
    private JSONObject answer(String request, Map<String, String> query, JSONObject in) throws JSONException {
        switch (request) {
            case "POST /sms/registercode/send": {
                String phone = in.getString("phone");
                String code = String.format("%04d", random.nextInt(10000));
                codes.put(phone, code);
                System.out.println("code for " + phone + ": " + code);
                return ok(new JSONObject().put("phone", phone));
            }
            case "GET /sms/token": {
                String code = codes.get(query.get("phone"));
                if (code == null || !code.equals(query.get("code"))) {
                    return fail("wrong code");
                }
                return ok(login(user("phone:" + query.get("phone"))));
            }
            case "POST /sso/token": {
                String openId = query.get("user_id");
                if (openId == null || openId.isEmpty()) {
                    throw new IllegalArgumentException("user_id missing");
                }
                return ok(login(user("sso:" + openId)).put("nickname", in.optString("nickname"))
                        .put("gender", ""));
            }
            case "GET /version/check":
                return ok(new JSONObject().put("id", newestId).put("version", newestName)
                        .put("download", newestDownload));
            default:
                break;
        }
        if (!SIGNED_IN.contains(request)) {
            return null;
        }
        User user = tokens.get(query.get("access_token"));
        if (user == null) {
            return fail("invalid access_token");
        }
        switch (request) {
            case "GET /regId":
                user.regId = query.get("regId");
                return ok(new JSONObject());
            case "POST /calendar": {
                Calendar calendar = new Calendar();
                calendar.entry = store(user, in, UUID.randomUUID().toString(), "deleted", false);
                user.calendars.put(calendar.entry.getString("uuid"), calendar);
                return ok(new JSONObject().put("calendar_id", calendar.entry.getString("uuid"))
                        .put("calendarEntry", calendar.entry));
            }
            case "POST /calendar/update": {
                Calendar calendar = user.calendars.get(in.getString("uuid"));
                if (calendar == null) {
                    return fail("unknown calendar");
                }
                calendar.entry = store(user, in, in.getString("uuid"), "deleted", false);
                return ok(calendar.entry);
            }
            case "GET /calendar/list": {
                JSONArray list = new JSONArray();
                for (Map.Entry<String, Calendar> calendar : user.calendars.entrySet()) {
                    if (calendar.getValue().entry.optBoolean("deleted")) {
                        continue;
                    }
                    JSONArray events = new JSONArray();
                    for (JSONObject event : calendar.getValue().events.values()) {
                        if (event.optInt("status", 1) != 0) {
                            events.put(event);
                        }
                    }
                    list.put(new JSONObject().put("calendar_id", calendar.getKey())
                            .put("calendarEntry", calendar.getValue().entry).put("event", events));
                }
                return ok(new JSONObject().put("sync_token", String.valueOf(user.version))
                        .put("calendar", list));
            }
            case "POST /event": {
                String uuid = in.optString("uuid", null);
                Calendar calendar = uuid == null ? user.calendars.get(query.get("calendar_id")) : null;
                if (uuid != null) {
                    for (Calendar each : user.calendars.values()) {
                        if (each.events.containsKey(uuid)) {
                            calendar = each;
                        }
                    }
                }
                if (calendar == null) {
                    return fail(uuid == null ? "unknown calendar" : "unknown event");
                }
                JSONObject event = store(user, in, uuid == null ? UUID.randomUUID().toString() : uuid,
                        "status", 1);
                calendar.events.put(event.getString("uuid"), event);
                return ok(event);
            }
            default: // POST /feedback
                feedback.add(in.put("user_id", user.id));
                System.out.println("feedback: " + in);
                return ok(new JSONObject());
        }
    }

    /** The account for a phone or an open id, made on its first login. */
    private User user(String login) {
        User user = users.get(login);
        if (user == null) {
            user = new User(String.valueOf(users.size() + 1));
            users.put(login, user);
        }
        return user;
    }

    private JSONObject login(User user) throws JSONException {
        String accessToken = UUID.randomUUID().toString();
        tokens.put(accessToken, user);
        return new JSONObject().put("access_token", accessToken).put("user_id", user.id)
                .put("refresh_token", UUID.randomUUID().toString());
    }

    /** What the client sent, with the server's uuid, a new version and etag, and the live default. */
    private JSONObject store(User user, JSONObject in, String uuid, String liveKey, Object live)
            throws JSONException {
        JSONObject stored = new JSONObject(in.toString());
        stored.put("uuid", uuid).put("version", ++user.version).put("etag", UUID.randomUUID().toString());
        if (stored.isNull(liveKey)) {
            stored.put(liveKey, live);
        }
        return stored;
    }

    /** A square in a colour taken from the name. */
    private static byte[] portrait(String name) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, name.hashCode());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("result", true).put("msg", "ok").put("data", data);
    }

    private static JSONObject fail(String msg) throws JSONException {
        return new JSONObject().put("result", false).put("msg", msg);
    }
}
