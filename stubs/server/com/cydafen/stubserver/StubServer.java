package com.cydafen.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's servers (language files, the vendor back end, the company portals),
 * which can't be reached from here. It listens on this machine's ports 80 and 443; the test JVM's
 * hosts file points the app's server names at it, and its certificate is made at build time.
 * Each route answers from its own data under stubs/server/data and from what it has received.
 */
public class StubServer {

    public static final Path DATA = Paths.get("stubs/server/data");
    private static final String ADDRESS = System.getProperty("stub.address", "127.0.0.1");

    /**
     * One route's work: the request and its decoded query give the answer's body.
     */
    public interface Route {
        Reply answer(Request request) throws IOException;
    }

    public static class Request {
        public String method;
        public String host;
        public String path;
        public Map<String, String> query = new LinkedHashMap<>();
        public String body;

        /** A field of the form-encoded body, or "". */
        public String form(String key) throws IOException {
            for (String pair : body.split("&")) {
                if (pair.startsWith(key + "=")) {
                    return URLDecoder.decode(pair.substring(key.length() + 1), "UTF-8");
                }
            }
            return "";
        }
    }

    public static class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Reply(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body.getBytes(StandardCharsets.UTF_8);
        }
    }

    private static StubServer instance;
    private final Map<String, Route> routes = new LinkedHashMap<>();

    public static synchronized StubServer start() throws Exception {
        if (instance == null) {
            StubServer server = new StubServer();
            server.defaults();
            HttpServer http = HttpServer.create(new InetSocketAddress(ADDRESS, 80), 0);
            http.createContext("/", server::handle);
            http.start();
            HttpsServer https = HttpsServer.create(new InetSocketAddress(ADDRESS, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", server::handle);
            https.start();
            instance = server;
        }
        return instance;
    }

    /**
     * Puts back every route's own answer.
     */
    public void defaults() {
        route("/mobile/lang/", StubServer::language);
        route("/mobile/onthego.cfc", AccountsRoutes::onTheGo);
        route("/mobile/upload.cfm", PageRoutes::upload);
        route("/mobile/widget.cfm", PageRoutes::widget);
        route("/mobile/help.cfm", request -> page(request, "help.html", "AccessCode"));
        route("/mobile/redirect.cfm", request -> page(request, request.query.getOrDefault("page", "") + ".html", "email"));
        route("/mobile/fastforward.cfm", request -> page(request, "fastforward.html", "accesscode"));
        route("/offline/forms/", OfflineForms::formPage);
        route("/mobile/onthego.cfc", OfflineForms.submitOfflineData(routes.get("/mobile/onthego.cfc")));
        route("/mobile/service.cfc", ActionLogRoutes::service);
        route("/mobile/onthego.cfc", PushRoutes.over(routes.get("/mobile/onthego.cfc")));
        route("/mobile/beacon/", StubServer::beacons);
        route("/mobile/beaconScannable.cfm", StubServer::beacons);
    }

    /**
     * Sets the route that answers every path starting with the prefix; a later call for the
     * same prefix takes its place.
     */
    public void route(String prefix, Route route) {
        routes.put(prefix, route);
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        request.path = exchange.getRequestURI().getPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                request.query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(body);
        request.body = body.toString(StandardCharsets.UTF_8);
        Reply reply = new Reply(404, "text/plain", "not found");
        for (Map.Entry<String, Route> route : routes.entrySet()) {
            if (request.path.startsWith(route.getKey())) {
                reply = route.getValue().answer(request);
                break;
            }
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /**
     * GET /mobile/lang/1.4/{code}.json: the label file of that language.
     */
    private static Reply language(Request request) throws IOException {
        Path file = DATA.resolve("lang").resolve(Paths.get(request.path).getFileName().toString());
        if (!Files.isRegularFile(file)) {
            return new Reply(404, "text/plain", "no such language");
        }
        return new Reply(200, "application/json", Files.readString(file));
    }

    /**
     * POST /mobile/beacon/ (and a company's /mobile/beaconScannable.cfm): the beacons stored
     * under the company (beacons.json, keyed by company) whose access code the form's accessCode
     * is (accounts.json), each UUID with its beacons (major, minor, title, message, url) as a JSON
     * text; an empty list for a company with none.
     */
    private static Reply beacons(Request request) throws IOException {
        if (!request.method.equals("POST")) {
            return new Reply(405, "text/plain", "POST only");
        }
        try {
            JSONObject beacons = new JSONObject(Files.readString(DATA.resolve("beacons").resolve("beacons.json")));
            JSONObject company = AccountsRoutes.company(request.form("accessCode"));
            JSONArray list = company != null && beacons.has(company.getString("COMPANY")) ? beacons.getJSONArray(company.getString("COMPANY")) : new JSONArray();
            return new Reply(200, "application/json", list.toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * GET help.cfm / redirect.cfm?page=... / fastforward.cfm: the page's template from data/pages,
     * filled from the query; the query value the page needs must be there.
     */
    private static Reply page(Request request, String template, String required) throws IOException {
        Path file = DATA.resolve("pages").resolve(Paths.get(template).getFileName().toString());
        if (!Files.isRegularFile(file)) {
            return new Reply(404, "text/plain", "no such page");
        }
        if (request.query.getOrDefault(required, "").isEmpty()) {
            return new Reply(400, "text/plain", "missing " + required);
        }
        String html = Files.readString(file).replace("{host}", request.host).replace("{company}", request.host);
        for (Map.Entry<String, String> entry : request.query.entrySet()) {
            html = html.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        return new Reply(200, "text/html", html);
    }
}
