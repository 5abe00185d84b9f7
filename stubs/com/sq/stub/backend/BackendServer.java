/*
 * STAND-IN for the cloud-phone backend (consumerapi, clientapi, openapi, speedshield and mo paths).
 * The real backend commands cloud phones and cannot be had; this small HTTP server on 127.0.0.1
 * keeps its state in memory (BackendState) and answers each path from what the request carries,
 * in the envelope the client parses: {"code":1,"success":true,"message":..,"data":..}; an error is
 * the same envelope with another code (401 login invalid, 403 bad licence or SIGN, 404 no route).
 *
 * Start:   BackendServer s = BackendServer.start("my-licence-id");   // free port on 127.0.0.1
 *          or: java -cp <classes:gson.jar> com.sq.stub.backend.BackendServer [licenceId] [port]
 *          s.baseUrl() is "http://127.0.0.1:<port>/"; s.stop() ends it.
 * Routes:  put a class com.sq.stub.backend.<Area>Routes implements BackendServer.Routes with a
 *          public no-arg constructor; start() finds every *Routes class of this package and calls
 *          register(server), in which it calls server.route(path, Auth, handler). A handler returns
 *          the "data" value (any Gson-serialisable object, null allowed) or throws ApiError.
 * Signing: every request that carries SIGN is checked the way the client computes it
 *          (misafen BaseSigner / com.sq.api SignConsumerCpcImpl): HMAC-SHA256 over
 *          APP_TIME + APP_LICENSE_ID + key + sorted URI-encoded leaf values of the body, each
 *          followed by "&". The key is the licence id for Auth.LICENSE routes; for Auth.USER routes
 *          it is the appKey of the user whose USER_TOKEN came (the licence id when none came).
 *          Fields the client decrypts with its key chain (hidden in the code) are sent plain;
 *          the client keeps a value it cannot decrypt as it came.
 * The app: it reaches this server through its own environment setting, LocalEnvConfig (stored in
 *          LocalStorage.getDefault() under "KEY_DEV_ENV_CONFIG", also editable in the app's
 *          EnvConfigPopup): s.envConfigJson() gives {"envEnable":true,"domainName":s.baseUrl(),
 *          "applicenseId":..}; AppConst.setCloudEnv then takes domainName as the main API host.
 */
package com.sq.stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.jar.JarEntry;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BackendServer {

    /** Which key the client signs a path with: none, the licence id, or the user's appKey. */
    public enum Auth { NONE, LICENSE, USER }

    public interface Routes {
        void register(BackendServer server);
    }

    public interface Handler {
        Object handle(Request request);
    }

    /** Thrown by a handler to answer an error envelope. */
    public static class ApiError extends RuntimeException {
        public final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** What a request carried, kept for tests and logs. */
    public static class Received {
        public final String path;
        public final Map<String, String> headers;
        public final String body;
        public final String expectedSign;
        public final boolean signOk;

        Received(String path, Map<String, String> headers, String body, String expectedSign, boolean signOk) {
            this.path = path;
            this.headers = headers;
            this.body = body;
            this.expectedSign = expectedSign;
            this.signOk = signOk;
        }

        /** Header names as the client wrote them, matched without case. */
        public String header(String name) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) {
                    return e.getValue();
                }
            }
            return null;
        }
    }

    public class Request {
        public final String path;
        public final JsonObject body;
        private final Received received;
        private final BackendState.User user;

        Request(String path, JsonObject body, Received received, BackendState.User user) {
            this.path = path;
            this.body = body;
            this.received = received;
            this.user = user;
        }

        public String header(String name) {
            return received.header(name);
        }

        public String str(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        public long num(String key, long def) {
            try {
                String s = str(key);
                return s == null || s.isEmpty() ? def : Long.parseLong(s.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The user of the USER_TOKEN header, or null. */
        public BackendState.User user() {
            return user;
        }

        /** The user of the USER_TOKEN header; without one the answer is 401. */
        public BackendState.User requireUser() {
            if (user == null) {
                throw new ApiError(401, "login invalid");
            }
            return user;
        }

        public BackendState state() {
            return state;
        }

        public BackendServer server() {
            return BackendServer.this;
        }
    }

    private static class Route {
        final Auth auth;
        final Handler handler;

        Route(Auth auth, Handler handler) {
            this.auth = auth;
            this.handler = handler;
        }
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final String licenseId;
    private final BackendState state = new BackendState();
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final List<Received> received = Collections.synchronizedList(new ArrayList<>());
    private HttpServer http;

    public BackendServer(String licenseId) {
        this.licenseId = licenseId;
    }

    /** Binds a free port on 127.0.0.1, registers every *Routes class of this package and starts. */
    public static BackendServer start(String licenseId) throws IOException {
        return new BackendServer(licenseId).listen(0);
    }

    public BackendServer listen(int port) throws IOException {
        for (Routes r : discoverRoutes()) {
            r.register(this);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return this;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public String licenseId() {
        return licenseId;
    }

    public BackendState state() {
        return state;
    }

    public List<Received> received() {
        return received;
    }

    /** The last request received on a path (leading "/" optional), or null. */
    public Received lastRequest(String path) {
        String p = normalize(path);
        synchronized (received) {
            for (int i = received.size() - 1; i >= 0; i--) {
                if (received.get(i).path.equals(p)) {
                    return received.get(i);
                }
            }
        }
        return null;
    }

    /** Adds or replaces the handler of a path; a leading "/" is optional. */
    public void route(String path, Auth auth, Handler handler) {
        routes.put(normalize(path), new Route(auth, handler));
    }

    /** The JSON the app's LocalEnvConfig takes to point its main API host at this server. */
    public String envConfigJson() {
        JsonObject o = new JsonObject();
        o.addProperty("envEnable", true);
        o.addProperty("domainName", baseUrl());
        o.addProperty("applicenseId", licenseId);
        return o.toString();
    }

    private static String normalize(String path) {
        String p = path.replaceAll("/{2,}", "/");
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        return p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    private void serve(HttpExchange ex) throws IOException {
        // The raw form: getPath() reads a leading "//sc/..." as a host and drops "sc".
        String path = normalize(ex.getRequestURI().toString().replaceFirst("[?#].*", ""));
        String body;
        try (InputStream in = ex.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> headers = new java.util.LinkedHashMap<>();
        Headers h = ex.getRequestHeaders();
        for (Map.Entry<String, List<String>> e : h.entrySet()) {
            headers.put(e.getKey(), String.join(",", e.getValue()));
        }
        Route route = routes.get(path);
        JsonObject answer;
        int status = 200;
        Received rec = new Received(path, headers, body, null, false);
        if (route == null) {
            status = 404;
            answer = envelope(404, "no such path: " + path, null);
        } else {
            JsonElement parsed = parse(body);
            String token = rec.header("USER_TOKEN");
            boolean hasToken = token != null && !token.isEmpty() && !"null".equals(token);
            BackendState.User user = hasToken ? state.userByToken(token) : null;
            String expected = null;
            boolean signOk = false;
            String sign = rec.header("SIGN");
            if (sign != null) {
                String key = route.auth == Auth.USER && user != null ? user.appKey : licenseId;
                expected = hmacSha256(key, rec.header("APP_TIME") + rec.header("APP_LICENSE_ID") + key + signParams(parsed));
                signOk = expected.equals(sign);
            }
            rec = new Received(path, headers, body, expected, signOk);
            try {
                if (route.auth != Auth.NONE && !licenseId.equals(rec.header("APP_LICENSE_ID"))) {
                    throw new ApiError(403, "APP_LICENSE_ID invalid");
                }
                if (route.auth == Auth.USER && hasToken && user == null) {
                    throw new ApiError(401, "login invalid");
                }
                if (route.auth != Auth.NONE && !signOk) {
                    throw new ApiError(403, "SIGN check failed");
                }
                JsonObject req = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
                Object data = route.handler.handle(new Request(path, req, rec, user));
                answer = envelope(1, "success", data);
            } catch (ApiError e) {
                answer = envelope(e.code, e.getMessage(), null);
            }
        }
        received.add(rec);
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static JsonObject envelope(int code, String message, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("success", code == 1);
        o.addProperty("message", message);
        o.addProperty("msgCode", String.valueOf(code));
        o.add("data", data == null ? JsonNull.INSTANCE : GSON.toJsonTree(data));
        return o;
    }

    private static JsonElement parse(String body) {
        try {
            return body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Leaf values of the body, URI-encoded, sorted, each followed by "&"; empty ones left out. */
    public static String signParams(JsonElement body) {
        List<String> leaves = new ArrayList<>();
        collect(body, leaves);
        List<String> encoded = new ArrayList<>();
        for (String s : leaves) {
            String e = uriEncode(s);
            if (!e.isEmpty()) {
                encoded.add(e);
            }
        }
        Collections.sort(encoded);
        StringBuilder sb = new StringBuilder();
        for (String s : encoded) {
            sb.append(s).append('&');
        }
        return sb.toString();
    }

    private static void collect(JsonElement e, List<String> out) {
        if (e == null) {
            return;
        }
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                collect(m.getValue(), out);
            }
        } else if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                collect(x, out);
            }
        } else if (e.isJsonNull()) {
            out.add("null");
        } else {
            out.add(leafText(e.getAsJsonPrimitive()));
        }
    }

    /** Numbers as org.json gives them back: whole ones as integers, others as Java doubles. */
    private static String leafText(JsonPrimitive p) {
        if (!p.isNumber()) {
            return p.getAsString();
        }
        String t = p.getAsString();
        if (t.contains(".") || t.contains("e") || t.contains("E")) {
            return String.valueOf(Double.parseDouble(t));
        }
        try {
            return String.valueOf(Long.parseLong(t));
        } catch (NumberFormatException e) {
            return String.valueOf(Double.parseDouble(t));
        }
    }

    /** Percent-encodes UTF-8 bytes except letters, digits and _-!.~'()* (as android.net.Uri.encode). */
    static String uriEncode(String s) {
        StringBuilder sb = new StringBuilder();
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xff);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "_-!.~'()*".indexOf(c) >= 0) {
                sb.append(c);
            } else {
                sb.append('%').append(String.format("%02X", b & 0xff));
            }
        }
        return sb.toString();
    }

    public static String hmacSha256(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** Every class named *Routes in this package, from a classes folder or a jar. */
    private List<Routes> discoverRoutes() throws IOException {
        List<String> names = new ArrayList<>();
        String pkg = BackendServer.class.getPackage().getName();
        String dir = pkg.replace('.', '/');
        Enumeration<URL> urls = BackendServer.class.getClassLoader().getResources(dir);
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            if ("file".equals(url.getProtocol())) {
                String[] files = new File(url.getPath()).list();
                for (String f : files == null ? new String[0] : files) {
                    names.add(f);
                }
            } else if ("jar".equals(url.getProtocol())) {
                Enumeration<JarEntry> entries = ((JarURLConnection) url.openConnection()).getJarFile().entries();
                while (entries.hasMoreElements()) {
                    String n = entries.nextElement().getName();
                    if (n.startsWith(dir + "/") && n.indexOf('/', dir.length() + 1) < 0) {
                        names.add(n.substring(dir.length() + 1));
                    }
                }
            }
        }
        List<Routes> result = new ArrayList<>();
        for (String f : names) {
            if (f.endsWith("Routes.class") && !f.contains("$")) {
                try {
                    Class<?> c = Class.forName(pkg + "." + f.substring(0, f.length() - 6), true, BackendServer.class.getClassLoader());
                    if (Routes.class.isAssignableFrom(c) && !c.isInterface()) {
                        result.add((Routes) c.getConstructor().newInstance());
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IOException("cannot load " + f, e);
                }
            }
        }
        return result;
    }

    public static void main(String[] args) throws Exception {
        String licence = args.length > 0 ? args[0] : "stub-license";
        BackendServer s = new BackendServer(licence).listen(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("backend stand-in at " + s.baseUrl());
        System.out.println("LocalEnvConfig (KEY_DEV_ENV_CONFIG): " + s.envConfigJson());
        Thread.currentThread().join();
    }
}
