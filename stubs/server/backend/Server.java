package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend, run in-process by the tests and the start command (no real
 * server, no SMS): a small HTTP server on the JDK's com.sun.net.httpserver with in-memory users and
 * the catalogue of the JSON files in stubs/server/data (every *.json there is read; arrays under the
 * same key are joined, objects merged), so each group may add its own data file.
 *
 * Endpoints: each group adds one class backend.<Group>Endpoints with a static register(Server)
 * that calls server.on("/path", request -> reply) for each endpoint, and one line for it in
 * registerAll() below. A request gives its form-encoded POST parameters and URL query as
 * request.param(name), the signed-in user (from the Authorization header or the "Authorization"
 * query parameter) as request.user(); a handler returns a JSONObject (sent as JSON), a String or
 * byte[] (sent as is), or throws Server.HttpError for an HTTP error status. Replies are computed
 * from the request, the users and the catalogue.
 */
public class Server {

    private static Server instance;

    public final HttpServer http;
    public final String url;
    public final Map<String, Endpoint> endpoints = new LinkedHashMap<>();
    public JSONObject catalogue;
    // users by mobile number ("09121234567@package")
    public final Map<String, User> users = new LinkedHashMap<>();
    // the app version this server serves; an older client gets the update answer
    public String appVersion = "1.36";
    public boolean updateIsCrucial = false;
    // last crash reports sent by the app
    public final List<String> reports = new ArrayList<>();
    // the paths asked for, in order
    public final List<String> requests = new ArrayList<>();
    // while above 0, requests fail with HTTP 503 (a server that is down), one fewer each time
    public int outage;

    public interface Endpoint {
        Object handle(Request request) throws Exception;
    }

    /** Starts the server once per class loader on a free port and points the app at it. */
    public static synchronized Server start() {
        if (instance == null) {
            try {
                instance = new Server();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("leitner.server", instance.url);
        return instance;
    }

    private Server() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread thread = new Thread(r, "backend");
            thread.setDaemon(true);
            return thread;
        }));
        reset();
        registerAll();
        http.start();
        log("listening on " + url);
    }

    private void registerAll() {
        StartEndpoints.register(this);
        TestsEndpoints.register(this);
        LearnEnglishEndpoints.register(this);
        LPEndpoints.register(this);
        FrameEndpoints.register(this);
        GameEndpoints.register(this);
    }

    /** Forgets every user and reloads the catalogue. */
    public synchronized void reset() {
        users.clear();
        reports.clear();
        requests.clear();
        outage = 0;
        appVersion = "1.36";
        updateIsCrucial = false;
        catalogue = loadCatalogue(new File(System.getProperty("user.dir"), "stubs/server/data"));
    }

    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    public static void log(String text) {
        System.out.println("[server] " + text);
    }

    public synchronized User userByToken(String token) {
        for (User user : users.values()) {
            if (token != null && !token.equals("") && token.equals(user.token)) {
                return user;
            }
        }
        return null;
    }

    /** A catalogue array (empty when no data file has that key). */
    public JSONArray array(String key) {
        JSONArray array = catalogue.optJSONArray(key);
        return array == null ? new JSONArray() : array;
    }

    public static JSONObject loadCatalogue(File folder) {
        JSONObject all = new JSONObject();
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".json"));
        if (files == null) {
            return all;
        }
        Arrays.sort(files);
        try {
            for (File file : files) {
                JSONObject part = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                for (Iterator<String> keys = part.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    Object value = part.get(key);
                    Object old = all.opt(key);
                    if (value instanceof JSONArray && old instanceof JSONArray) {
                        for (int i = 0; i < ((JSONArray) value).length(); i++) {
                            ((JSONArray) old).put(((JSONArray) value).get(i));
                        }
                    } else if (value instanceof JSONObject && old instanceof JSONObject) {
                        for (Iterator<String> k = ((JSONObject) value).keys(); k.hasNext(); ) {
                            String name = k.next();
                            ((JSONObject) old).put(name, ((JSONObject) value).get(name));
                        }
                    } else {
                        all.put(key, value);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("bad catalogue file in " + folder, e);
        }
        return all;
    }

    /** A WAV tone (16-bit mono, 8 kHz): the stand-in for every lesson's audio. */
    public static byte[] tone(int hz, int ms) {
        int rate = 8000, samples = rate * ms / 1000, size = samples * 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeAscii(out, "RIFF");
        writeInt(out, 36 + size, 4);
        writeAscii(out, "WAVEfmt ");
        writeInt(out, 16, 4);
        writeInt(out, 1, 2);
        writeInt(out, 1, 2);
        writeInt(out, rate, 4);
        writeInt(out, rate * 2, 4);
        writeInt(out, 2, 2);
        writeInt(out, 16, 2);
        writeAscii(out, "data");
        writeInt(out, size, 4);
        for (int i = 0; i < samples; i++) {
            writeInt(out, (int) (Math.sin(2 * Math.PI * hz * i / rate) * 8000), 2);
        }
        return out.toByteArray();
    }

    private static void writeAscii(ByteArrayOutputStream out, String text) {
        out.write(text.getBytes(StandardCharsets.US_ASCII), 0, text.length());
    }

    private static void writeInt(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((value >> (8 * i)) & 0xff);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Endpoint endpoint = null;
        for (Map.Entry<String, Endpoint> entry : endpoints.entrySet()) {
            // "/path" serves "/path" and "/path/<more>"
            if (path.equals(entry.getKey()) || path.startsWith(entry.getKey() + "/")) {
                endpoint = entry.getValue();
            }
        }
        int code = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            synchronized (this) {
                requests.add(path);
            }
            if (endpoint == null) {
                throw new HttpError(404);
            }
            Object reply;
            synchronized (this) {
                if (outage > 0) {
                    outage--;
                    throw new HttpError(503);
                }
                reply = endpoint.handle(new Request(this, exchange));
            }
            if (reply instanceof byte[]) {
                body = (byte[]) reply;
                type = "application/octet-stream";
            } else {
                body = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (HttpError e) {
            code = e.code;
            body = ("{\"status\":" + code + "}").getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            log(path + " failed: " + e);
            code = 500;
            body = "{\"status\":500}".getBytes(StandardCharsets.UTF_8);
        }
        log(exchange.getRequestMethod() + " " + path + " -> " + code);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** An HTTP error status for the app's error listeners. */
    public static class HttpError extends Exception {
        public final int code;

        public HttpError(int code) {
            super("HTTP " + code);
            this.code = code;
        }
    }

    /** One request: its parameters (form body and query) and headers. */
    public static class Request {
        public final Server server;
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final String authorization;

        Request(Server server, HttpExchange exchange) throws IOException {
            this.server = server;
            this.path = exchange.getRequestURI().getPath();
            parse(exchange.getRequestURI().getRawQuery());
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                parse(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            }
            String header = exchange.getRequestHeaders().getFirst("Authorization");
            authorization = header != null ? header : params.get("Authorization");
        }

        private void parse(String form) throws IOException {
            if (form == null || form.equals("")) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        /** The signed-in user of the Authorization token, or null. */
        public User user() {
            return server.userByToken(authorization);
        }

        /** The signed-in user, or HTTP 401. */
        public User requireUser() throws HttpError {
            User user = user();
            if (user == null) {
                throw new HttpError(401);
            }
            return user;
        }

        /** The path part after the endpoint's own path, e.g. "12" of "/getSomething/12". */
        public String tail(String endpointPath) {
            return path.length() > endpointPath.length() ? path.substring(endpointPath.length() + 1) : "";
        }
    }

    /** A user of the app; groups keep their own per-user data in store. */
    public static class User {
        public int id;
        public String mobile;
        public String name;
        public String token = "";
        public String macAddress = "";
        public String smsCode = "";
        public String referrer = "";
        public int tokens;
        // the Leitner backup: [{a: word id, b: level, c: next review, d: added}]
        public JSONArray words = new JSONArray();
        // the learn-English category states, as the app sends them
        public String categoryStates = "[]";
        public final Map<String, Object> store = new HashMap<>();
    }
}
