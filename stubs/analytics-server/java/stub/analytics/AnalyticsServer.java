/*
 * Stand-in for the event-analytics server that the SDK talks to (it can't be had here). A small
 * working replacement on 127.0.0.1, for the tests and for tries: it answers the SDK's event-info,
 * beacon-data and error-report posts from what it is sent and from the events in events.json
 * (times given in minutes from now, or as text), and keeps everything it received for the caller
 * to read.
 */
package stub.analytics;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads events.json once in the constructor, then serves three POST paths on the loopback address
 * until stop() is called. Each handler reads the body, gunzipping it when the isgzipped header is
 * "1", and appends the request to its public list before any check, so rejected requests are kept
 * too. It then replies 200 with a JSON object holding status 1 or 0 and msg. Any exception thrown
 * inside the check becomes a 400 reply whose body is the exception message. Event lookups match
 * the eventid header against EventID in the data file. The beacon reply's msg is the highest M
 * among the posted rows, or -1 when S is empty. The login reply carries the config with event
 * times computed when the request arrives and each API key encrypted.
 */
public class AnalyticsServer {

    /** One request as it arrived: its headers and its body, unzipped when it came gzipped. */
    public static class Received {
        public final Headers headers;
        public final String body;

        Received(Headers headers, String body) {
            this.headers = headers;
            this.body = body;
        }
    }

    public final List<Received> logins = new CopyOnWriteArrayList<Received>();
    public final List<Received> beaconPosts = new CopyOnWriteArrayList<Received>();
    public final List<Received> errorReports = new CopyOnWriteArrayList<Received>();
    /** Beacon rows accepted, as sent (M, R, T, A, MJ). */
    public final List<JSONObject> beaconRows = new CopyOnWriteArrayList<JSONObject>();

    private final JSONObject data;
    private final HttpServer server;

    /** Starts serving on 127.0.0.1 at the given port; 0 takes a free one. */
    public AnalyticsServer(int port) throws IOException, JSONException {
        try (InputStream in = AnalyticsServer.class.getResourceAsStream("events.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/analytics/event/info-wearables-hana/get", this::eventInfo);
        server.createContext("/analytics/event/beacon-data-wearables/post", this::beaconData);
        server.createContext("/analytics/event/sdk-error-wearables/post", this::errorReport);
        server.start();
    }

    /** The base URL, as the SDK's keyHost takes it. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The API key of an event in the data file, as the server knows it. */
    public String apiKey(String eventId) throws JSONException {
        return event(eventId).getString("ApiKey");
    }

    private void eventInfo(HttpExchange exchange) throws IOException {
        Received request = receive(exchange);
        logins.add(request);
        try {
            String code = request.headers.getFirst("activationcode");
            if (code == null || code.isEmpty()) {
                answer(exchange, new JSONObject().put("error", "activationcode header missing"));
            } else if (!contains(data.getJSONArray("activationCodes"), code)) {
                answer(exchange, status(0, "Invalid activation code"));
            } else {
                answer(exchange, status(1, eventConfig().toString()));
            }
        } catch (Exception e) {
            fail(exchange, e);
        }
    }

    private void beaconData(HttpExchange exchange) throws IOException {
        Received request = receive(exchange);
        beaconPosts.add(request);
        try {
            JSONObject event = event(request.headers.getFirst("eventid"));
            if (event == null || !event.getString("ApiKey").equals(request.headers.getFirst("eventkey"))) {
                answer(exchange, status(0, "Invalid event key"));
                return;
            }
            JSONArray rows = new JSONObject(request.body).getJSONArray("S");
            long highest = -1;
            for (int i = 0; i < rows.length(); i++) {
                beaconRows.add(rows.getJSONObject(i));
                highest = Math.max(highest, rows.getJSONObject(i).getLong("M"));
            }
            answer(exchange, status(1, String.valueOf(highest)));
        } catch (Exception e) {
            fail(exchange, e);
        }
    }

    private void errorReport(HttpExchange exchange) throws IOException {
        Received request = receive(exchange);
        errorReports.add(request);
        try {
            int count = new JSONObject(request.body).getJSONArray("S").length();
            answer(exchange, status(1, count + " received"));
        } catch (Exception e) {
            fail(exchange, e);
        }
    }

    /** The config values and the events, with their times set from now. */
    private JSONObject eventConfig() throws Exception {
        JSONObject config = new JSONObject(data.getJSONObject("config").toString());
        JSONArray infos = new JSONArray();
        JSONArray events = data.getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            JSONObject source = events.getJSONObject(i);
            JSONObject info = new JSONObject(source.toString());
            info.remove("startMinutes");
            info.remove("endMinutes");
            info.put("StartDateTime", minutesFromNow(source.get("startMinutes")));
            info.put("EndDateTime", minutesFromNow(source.get("endMinutes")));
            info.put("ApiKey", encrypt(source.getString("ApiKey")));
            info.put("WebViewURL", data.getString("webViewUrl"));
            info.put("AllowDashboard", 1);
            JSONArray schedules = new JSONArray();
            for (int s = 0; s < source.getJSONArray("EventSchedules").length(); s++) {
                JSONObject schedule = source.getJSONArray("EventSchedules").getJSONObject(s);
                schedules.put(new JSONObject()
                        .put("StartDateTime", minutesFromNow(schedule.get("startMinutes")))
                        .put("EndDateTime", minutesFromNow(schedule.get("endMinutes")))
                        .put("ReminderTries", schedule.getInt("ReminderTries"))
                        .put("SnoozeIntervalInSeconds", schedule.getInt("SnoozeIntervalInSeconds")));
            }
            info.put("EventSchedules", schedules);
            infos.put(info);
        }
        config.put("EventInfos", infos);
        return config;
    }

    /** The protocol's encoding of an API key: AES/CBC/PKCS5 with the shared key and IV, Base64. */
    private String encrypt(String plain) throws Exception {
        byte[] key = Arrays.copyOf(data.getString("cipherKey").getBytes(StandardCharsets.UTF_8), 32);
        byte[] iv = Arrays.copyOf(data.getString("cipherIv").getBytes(StandardCharsets.UTF_8), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    /** A number of minutes from now as the protocol's UTC time; a text is sent as it stands. */
    private static String minutesFromNow(Object minutes) {
        if (!(minutes instanceof Integer)) {
            return String.valueOf(minutes);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() + (Integer) minutes * 60000L));
    }

    private JSONObject event(String eventId) throws JSONException {
        JSONArray events = data.getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            if (events.getJSONObject(i).getString("EventID").equals(eventId)) {
                return events.getJSONObject(i);
            }
        }
        return null;
    }

    private static boolean contains(JSONArray values, String value) throws JSONException {
        for (int i = 0; i < values.length(); i++) {
            if (values.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject status(int status, String msg) throws JSONException {
        return new JSONObject().put("status", status).put("msg", msg);
    }

    private static Received receive(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        if ("1".equals(exchange.getRequestHeaders().getFirst("isgzipped"))) {
            body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
        }
        return new Received(exchange.getRequestHeaders(), new String(body, StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, JSONObject reply) throws IOException {
        send(exchange, 200, reply.toString());
    }

    private static void fail(HttpExchange exchange, Exception e) throws IOException {
        send(exchange, 400, String.valueOf(e.getMessage()));
    }

    private static void send(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
