// A replacement for the app's mobile web service, for tests and the start: a small HTTP server on
// 127.0.0.1 that answers the app's methods from a JSON data file. Written for this project.
package mobileservice;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Requests under the context path reach handle, which looks first for an override and then for a
 * built-in answer. Any text found is wrapped in a small XML envelope, an unknown method gets a 404
 * and the update file is served as raw bytes.
 */
public class MobileService {
    private static final String CONTEXT = "/mobileService/";
    private final Gson gson = new Gson();
    /**
     * The whole data file is parsed once and kept in memory; changePass edits it in place. The
     * shown code never writes it back, so such changes last only as long as the process.
     */
    private final JsonObject data;
    private final HttpServer server;
    /**
     * Keyed by method name and guarded by this object's lock. Entries are never removed here, so
     * an override lasts until the service stops. An override whose text is null makes that method
     * answer as if it were unknown.
     */
    private final Map<String, String> overrides = new LinkedHashMap<>();

    private MobileService(HttpServer server, JsonObject data) {
        this.server = server;
        this.data = data;
    }

    /** Starts the service on 127.0.0.1 (port 0 = any free port), reading its data from dataFile. */
    public static MobileService start(int port, File dataFile) throws IOException {
        JsonObject data;
        try (Reader r = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(r, JsonObject.class);
        }
        // Gson yields null for an empty file, so the failure is reported here rather than
        // surfacing later as a NullPointerException in a request.
        if (data == null) throw new IOException("empty data file: " + dataFile);
        // A backlog of 0 lets the system choose its default queue length.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        MobileService s = new MobileService(server, data);
        // This context receives every path that starts with CONTEXT, so a method name may itself
        // contain a slash, as the update download does.
        server.createContext(CONTEXT, s::handle);
        server.start();
        return s;
    }

    /** "http://127.0.0.1:PORT/mobileService/"; the app calls baseUrl + method + "?" + params. */
    public String baseUrl() {
        // Reads the port actually bound, so the URL is right even when start was given port 0.
        return "http://127.0.0.1:" + server.getAddress().getPort() + CONTEXT;
    }

    /** From now on the method returns this text in place of its own answer, as a faulty server might. */
    public synchronized void override(String method, String text) {
        overrides.put(method, text);
    }

    public void stop() {
        // A delay of 0 closes the server at once, without waiting for exchanges still running.
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: MobileService <port> <data file>");
            System.exit(2);
        }
        // A port that is not a number ends main with a NumberFormatException. Once main returns,
        // the server keeps running on its own thread.
        MobileService s = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("mobile service at " + s.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // The path is already decoded: "/mobileService/getAllEquipment" gives
            // "getAllEquipment".
            String method = ex.getRequestURI().getPath().substring(CONTEXT.length());
            Map<String, String> p = params(ex.getRequestURI().getRawQuery());
            System.out.println("[MobileService] " + method + " " + p);
            String text;
            // answer runs under the same lock as override, so changePass edits to data are
            // serialized with other requests.
            synchronized (this) {
                text = overrides.containsKey(method) ? overrides.get(method) : answer(method, p);
            }
            if (text == null && method.equals("update/" + str(data, "updateFileName"))) {
                String body = str(data, "updateFileText");
                send(ex, 200, "application/vnd.android.package-archive",
                        (body == null ? "" : body).getBytes(StandardCharsets.UTF_8));
            } else if (text == null) {
                send(ex, 404, "text/plain; charset=UTF-8", ("no such method: " + method).getBytes(StandardCharsets.UTF_8));
            } else {
                // Only &, < and > are escaped, which is enough for text inside an element. An
                // answer a<b is sent as a&lt;b.
                String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ns:" + method + "Response xmlns:ns=\"http://service.ws\"><ns:return>"
                        + escape(text) + "</ns:return></ns:" + method + "Response>";
                send(ex, 200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            // The body is the exception's toString. The finally block still closes the exchange.
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The return text of a method, or null when the method is unknown. */
    private String answer(String method, Map<String, String> p) {
        switch (method) {
            case "loginAndGetUserInfo": {
                JsonObject person = find("persons", "loginId", p.get("username"));
                // The password must be present and equal to the stored one. On failure the answer
                // is the text "null", which differs from Java null, the value that means the
                // method is unknown.
                boolean ok = person != null && p.get("password") != null && p.get("password").equals(str(person, "password"));
                return ok ? gson.toJson(person) : "null";
            }
            case "getAllEquipment":
                return gson.toJson(camerasOf(p.get("loginId")));
            case "changePass": {
                // Here the loginId parameter is matched against a person's pkid, whereas login
                // matches the username against loginId.
                JsonObject person = find("persons", "pkid", p.get("loginId"));
                String oldPass = p.get("oldPass"), newPass = p.get("newPass");
                if (person == null || oldPass == null || newPass == null || !oldPass.equals(str(person, "password"))) return "fail";
                person.addProperty("password", newPass);
                return "success";
            }
            case "getAlarmList":
                return gson.toJson(alarms(p));
            case "armStatus": {
                // A missing equipId becomes the key "null" through String.valueOf. A value that is
                // not a primitive makes getAsString throw, which handle reports as a 500.
                JsonElement s = data.has("armStates") ? data.getAsJsonObject("armStates").get(String.valueOf(p.get("equipId"))) : null;
                if (s == null || s.isJsonNull()) return "null";
                JsonObject o = new JsonObject();
                o.addProperty("content", s.getAsString());
                return gson.toJson(o);
            }
            case "version": {
                // The copy keeps the url, built from the current port, out of the stored data. A
                // missing "version" object leads to a 500.
                JsonObject v = data.getAsJsonObject("version").deepCopy();
                v.addProperty("url", baseUrl() + "update/" + str(data, "updateFileName"));
                return gson.toJson(v);
            }
            default:
                return null;
        }
    }

    private JsonArray alarms(Map<String, String> p) {
        JsonArray out = new JsonArray();
        String cameraId = p.get("cameraId");
        boolean owned = false;
        // owned can only become true when cameraId is non-null, since str never returns null. This
        // guards the cameraId.equals call below.
        for (JsonElement c : camerasOf(p.get("loginId"))) owned |= str(c.getAsJsonObject(), "id").equals(cameraId);
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Strict parsing rejects values such as month 13 instead of rolling them into the next
        // year. A missing time parameter becomes "null", fails to parse and yields an empty list.
        in.setLenient(false);
        Date from, to;
        try {
            from = in.parse(String.valueOf(p.get("startTime")));
            to = in.parse(String.valueOf(p.get("deadLine")));
        } catch (ParseException e) {
            return out;
        }
        if (!owned) return out;
        List<Object[]> found = new ArrayList<>();
        for (JsonElement e : arr("alarms")) {
            JsonObject a = e.getAsJsonObject();
            if (!cameraId.equals(str(a, "cameraId"))) continue;
            try {
                Date t = in.parse(str(a, "time"));
                // Both ends are inclusive: an alarm at exactly startTime or deadLine is kept.
                if (!t.before(from) && !t.after(to)) found.add(new Object[] {t, a});
            } catch (ParseException ignored) {
                // a bad time in the data file: leave that alarm out
            }
        }
        // List.sort is stable, so alarms with equal times keep their data-file order.
        found.sort((x, y) -> ((Date) x[0]).compareTo((Date) y[0]));
        // The fixed locale keeps month names and AM/PM in English whatever the default locale is.
        // For example, 14:07:09 is written as 2:07:09 PM.
        SimpleDateFormat fmt = new SimpleDateFormat("MMM d, yyyy h:mm:ss a", Locale.US);
        for (Object[] f : found) {
            JsonObject a = (JsonObject) f[1], o = new JsonObject();
            o.addProperty("title", str(a, "title"));
            o.addProperty("content", str(a, "content"));
            o.addProperty("sendTime", fmt.format((Date) f[0]));
            out.add(o);
        }
        return out;
    }

    private JsonArray camerasOf(String personId) {
        JsonArray out = new JsonArray();
        if (personId == null) return out;
        // Matching is exact string equality on personId. A null id yields an empty array.
        for (JsonElement c : arr("cameras")) if (personId.equals(str(c.getAsJsonObject(), "personId"))) out.add(c);
        return out;
    }

    private JsonObject find(String list, String key, String value) {
        if (value == null) return null;
        // Returns the first match only; a missing key compares as "".
        for (JsonElement e : arr(list)) if (value.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        return null;
    }

    private JsonArray arr(String name) {
        // A missing list counts as empty. A value that is not an array throws, and handle reports
        // that as a 500.
        return data.has(name) ? data.getAsJsonArray(name) : new JsonArray();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /**
     * Segments without '=' map to "", empty segments are skipped and a repeated key keeps its last
     * value. For example, "a=1&&b" gives {a=1, b=""}.
     */
    private static Map<String, String> params(String rawQuery) {
        Map<String, String> p = new LinkedHashMap<>();
        if (rawQuery == null) return p;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            p.put(decode(k), decode(v));
        }
        return p;
    }

    private static String decode(String s) {
        try {
            // URLDecoder also turns '+' into a space.
            return URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escape(String s) {
        // & is replaced first so the entities added by the later replacements are not escaped a
        // second time.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // In HttpServer a length of 0 means chunked transfer, so an empty body is sent chunked,
        // with no bytes.
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
