// Stand-in for the app's backend (its real server can't be had here): a small HTTP server on
// 127.0.0.1 that answers the app's calls from the JSON files of one data folder and from what the
// app posts. The app finds it through the "warframealerts.api" system property (see ApiEndpoints).
//
// Data folder, read again on every request:
//   alerts.json   array of alerts as the app reads them, except that "activationOffset" and
//                 "expiryOffset" give seconds from the server's start instead of fixed dates
//   catalog.json  object: catalog item key -> {"type": ..., "category": ...}
//   i18n/         one file per language, named as Language.getFileName() without ".gz"
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

public class BackendServer {
    public static final String API_PROPERTY = "warframealerts.api";

    private final File dataDir;
    private final HttpServer http;
    private final long startSeconds = System.currentTimeMillis() / 1000L;
    private final Map<String, JSONObject> settingsByDevice = new ConcurrentHashMap<>();

    private BackendServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        this.http.createContext("/", this::handle);
        this.http.start();
    }

    /**
     * Starts on a free port and points the app at it.
     */
    public static BackendServer start(File dataDir) throws IOException {
        BackendServer server = new BackendServer(dataDir);
        System.setProperty(API_PROPERTY, server.getBaseUrl());
        return server;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /**
     * The client settings last posted by a device, as kept; null if it posted none.
     */
    public JSONObject getSettings(String deviceId) {
        return settingsByDevice.get(deviceId);
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().replaceAll("^/+", "").split("/");
        String method = exchange.getRequestMethod();
        try {
            if (method.equals("GET") && path.length == 2 && path[0].equals("alerts")) {
                sendJson(exchange, ok(alerts(path[1])));
            } else if (method.equals("GET") && path.length == 2 && path[0].equals("catalog")) {
                sendJson(exchange, ok(catalog(path[1])));
            } else if (method.equals("POST") && path.length == 1 && path[0].equals("filters")) {
                sendJson(exchange, filters(exchange));
            } else if (method.equals("GET") && path.length == 3 && path[0].equals("static") && path[1].equals("i18n")) {
                sendLanguage(exchange, path[2]);
            } else {
                send(exchange, 404, new byte[0]);
            }
        } catch (JSONException e) {
            send(exchange, 500, String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONArray alerts(String platform) throws IOException, JSONException {
        JSONArray all = new JSONArray(read("alerts.json"));
        JSONArray found = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject alert = new JSONObject(all.getJSONObject(i).toString());
            if (platform.equalsIgnoreCase(alert.getString("platform"))) {
                alert.put("activation", startSeconds + alert.getLong("activationOffset"));
                alert.put("expiry", startSeconds + alert.getLong("expiryOffset"));
                alert.remove("activationOffset");
                alert.remove("expiryOffset");
                found.put(alert);
            }
        }
        return found;
    }

    private JSONObject catalog(String category) throws IOException, JSONException {
        JSONObject all = new JSONObject(read("catalog.json"));
        JSONObject found = new JSONObject();
        Iterator<String> keys = all.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject item = all.getJSONObject(key);
            if (category.equalsIgnoreCase(item.optString("category"))) {
                found.put(key, item);
            }
        }
        return found;
    }

    /**
     * Keeps the posted settings for the device named in X-DeviceID and answers with them and a
     * revision that counts the device's posts.
     */
    private JSONObject filters(HttpExchange exchange) throws IOException, JSONException {
        String deviceId = exchange.getRequestHeaders().getFirst("X-DeviceID");
        if (deviceId == null || deviceId.isEmpty()) {
            return new JSONObject().put("status", "error").put("code", "NO_DEVICE").put("message", "missing");
        }
        JSONObject posted = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        JSONObject previous = settingsByDevice.get(deviceId);
        int revision = previous == null ? 1 : previous.getInt("_rev") + 1;
        JSONObject kept = new JSONObject()
                .put("_rev", revision)
                .put("app", posted.getJSONObject("app"))
                .put("os", posted.getJSONObject("os"))
                .put("filters", posted.getJSONObject("filters"));
        settingsByDevice.put(deviceId, kept);
        return ok(kept);
    }

    /**
     * The gzip bytes of one language file, with an ETag of those bytes; 304 when the client
     * already holds them.
     */
    private void sendLanguage(HttpExchange exchange, String fileName) throws IOException {
        File file = new File(new File(dataDir, "i18n"), fileName.replaceAll("\\.gz$", ""));
        if (!fileName.endsWith(".gz") || !file.isFile()) {
            send(exchange, 404, new byte[0]);
            return;
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            gzip.write(Files.readAllBytes(file.toPath()));
        }
        String etag = "\"" + sha1(zipped.toByteArray()) + "\"";
        exchange.getResponseHeaders().set("ETag", etag);
        if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            exchange.sendResponseHeaders(304, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        send(exchange, 200, zipped.toByteArray());
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("status", "OK").put("data", data);
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String sha1(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sendJson(HttpExchange exchange, JSONObject body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
