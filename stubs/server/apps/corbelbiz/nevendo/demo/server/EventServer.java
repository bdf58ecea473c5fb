package apps.corbelbiz.nevendo.demo.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stands in for the event's API server, which can't be had: a small HTTP server on 127.0.0.1 with
 * its state in memory, seeded from data.json beside it, answering the app's calls in the shapes the
 * app reads. The action is the last non-empty "type" parameter of the query or the form body.
 * Every action but the login ones needs a token it issued; an unknown one gets the app's
 * Invalid_Token message. Image links point back here and get a placeholder image (or the photo a
 * delegate uploaded); any other path gets a plain page.
 * Run on its own: java … apps.corbelbiz.nevendo.demo.server.EventServer [port]
 */
public class EventServer {

    /** The app's GlobalStuffs.Invalid_Token. */
    public static final String INVALID_TOKEN = "Invalid Token";

    /** One server action. */
    public interface Action {
        JSONObject run(Call call) throws JSONException;
    }

    /** One request: its parameters, files, and the delegate its token belongs to. */
    public static class Call {
        final Map<String, List<String>> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        /** The caller's delegate record, or null for a guest. */
        public JSONObject delegate;
        public String token;

        /** The last value sent under this name, or "" if none. */
        public String param(String name) {
            List<String> values = params.get(name);
            return values == null ? "" : values.get(values.size() - 1);
        }

        public byte[] file(String name) {
            return files.get(name);
        }

        void add(String name, String value) {
            params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }

    private static EventServer forTests;

    /** The whole state: data.json as loaded, changed by the calls. */
    public final JSONObject data;
    /** Issued tokens: token to delegate id, "" for a guest. */
    public final Map<String, String> tokens = new HashMap<>();
    final Map<String, Action> actions = new HashMap<>();
    final Set<String> open = new HashSet<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    private final HttpServer http;
    public final String base;

    public EventServer(int port) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile())), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        LoginActions.register(this);
        HomeActions.register(this);
        DelegateActions.register(this);
        ProgrammeActions.register(this);
        ExhibitorActions.register(this);
        AppointmentActions.register(this);
    }

    private static String dataFile() {
        String dir = System.getProperty("app.serverData", "stubs/server");
        return Paths.get(dir, "data.json").toString();
    }

    public EventServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** The one server of a test JVM; the app's app.server setting points at it. */
    public static synchronized EventServer forTests() throws IOException, JSONException {
        if (forTests == null) {
            forTests = new EventServer(0).start();
            System.setProperty("app.server", forTests.base);
        }
        return forTests;
    }

    public static void main(String[] args) throws Exception {
        EventServer server = new EventServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("event server on " + server.base);
    }

    //---------------------------Registering and answering actions------------------------------

    /** An action that needs a token. */
    public void on(String type, Action action) {
        actions.put(type, action);
    }

    /** An action that needs no token (the logins). */
    public void onOpen(String type, Action action) {
        actions.put(type, action);
        open.add(type);
    }

    public static JSONObject ok(String msg) throws JSONException {
        return new JSONObject().put("status", true).put("msg", msg);
    }

    public static JSONObject fail(String msg) throws JSONException {
        return new JSONObject().put("status", false).put("msg", msg);
    }

    /** A list answer: status, msg and the rows as info. */
    public static JSONObject list(JSONArray info) throws JSONException {
        return ok("Success").put("info", info);
    }

    /** The link of an image this server serves, from its path under images/. */
    public String link(String path) {
        return base + "images/" + path;
    }

    //---------------------------The data-------------------------------------------------------

    /** The rows of a top-level list of data.json. */
    public JSONArray rows(String name) {
        return data.optJSONArray(name);
    }

    /** The row of a list whose key field has this value, or null. */
    public JSONObject find(String list, String key, String value) throws JSONException {
        JSONArray rows = rows(list);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).optString(key).contentEquals(value)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    public JSONObject delegate(String id) throws JSONException {
        return find("delegates", "delegate_id", id);
    }

    /** The photo link of a delegate, "…/noimage.jpg" when there is none. */
    public String photo(JSONObject delegate) {
        String photo = delegate.optString("photo");
        return link("delegate_pic/small/" + (photo.isEmpty() ? "noimage.jpg" : photo));
    }

    public String newToken(String delegateId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, delegateId);
        return token;
    }

    //---------------------------HTTP-----------------------------------------------------------

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/api")) {
                Call call = new Call();
                parseQuery(exchange.getRequestURI().getRawQuery(), call);
                parseBody(exchange, call);
                send(exchange, 200, "application/json", answer(call).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/images/")) {
                byte[] upload;
                synchronized (this) {
                    upload = uploads.get(path.substring("/images/".length()));
                }
                send(exchange, 200, "image/png", upload != null ? upload : PLACEHOLDER);
            } else {
                String page = "<html><body><h1>" + path.replaceAll("[^A-Za-z0-9_./ -]", "") + "</h1></body></html>";
                send(exchange, 200, "text/html", page.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    synchronized JSONObject answer(Call call) throws JSONException {
        String type = "";
        for (String value : call.params.getOrDefault("type", new ArrayList<>())) {
            if (!value.isEmpty()) {
                type = value;
            }
        }
        Action action = actions.get(type);
        if (action == null) {
            return fail("Unknown request " + type);
        }
        call.token = call.param("token");
        if (!open.contains(type)) {
            String id = tokens.get(call.token);
            if (id == null) {
                return fail(INVALID_TOKEN);
            }
            call.delegate = id.isEmpty() ? null : delegate(id);
        }
        return action.run(call);
    }

    private static void parseQuery(String query, Call call) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            call.add(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static void parseBody(HttpExchange exchange, Call call) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (body.length == 0 || contentType == null) {
            return;
        }
        if (contentType.startsWith("multipart/form-data")) {
            parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), call);
        } else {
            parseQuery(new String(body, StandardCharsets.UTF_8), call);
        }
    }

    /** multipart/form-data: text parts become parameters, file parts files. */
    private static void parseMultipart(byte[] body, String boundary, Call call) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            if (headers.contains("filename=")) {
                call.files.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                call.add(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    /** A 16x16 grey square. */
    private static final byte[] PLACEHOLDER = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAAGklEQVR42mOYN2/ef0oww6gBowaMGjBcDAAAkUjZH+iHa1sAAAAASUVORK5CYII=");
}
