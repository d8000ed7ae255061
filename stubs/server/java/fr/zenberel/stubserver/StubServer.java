// Stand-in for the app's server (the platform API under ClientConfig.rootUrl): a plain HTTP server on localhost
// that answers the API's routes from the data files in stubs/server/data.
package fr.zenberel.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Routes are a method, a path pattern whose {name} segments match any one segment, and a handler; the first route
 * that matches answers, else 404. Trailing and doubled slashes do not matter. Routes of the API are listed in
 * {@link Routes}.
 */
public class StubServer {

    /** Answers one request; an exception gives a 500. */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final String body;
        private final Map<String, String> params;
        private final Map<String, List<String>> query;

        Request(String method, String path, String body, Map<String, String> params, Map<String, List<String>> query) {
            this.method = method;
            this.path = path;
            this.body = body;
            this.params = params;
            this.query = query;
        }

        /** The path segment matched by {name} in the route's pattern. */
        public String param(String name) {
            return params.get(name);
        }

        /** The first value of the query parameter, or null. */
        public String query(String name) {
            List<String> values = query.get(name);
            return values == null ? null : values.get(0);
        }

        /** Every value of the query parameter, in order (empty if absent). */
        public List<String> queryAll(String name) {
            return query.getOrDefault(name, new ArrayList<>());
        }
    }

    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(String json) {
            return new Response(200, JSON, json.getBytes(StandardCharsets.UTF_8));
        }

        public static Response notFound() {
            return new Response(404, TEXT, "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    public static final String JSON = "application/json; charset=utf-8";
    public static final String XML = "application/xml; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";

    private static final class Route {
        final String method;
        final String[] pattern;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.pattern = segments(pattern);
            this.handler = handler;
        }
    }

    private final File dataDir;
    private final List<Route> routes = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor;

    /** A server with the API's routes, answering from the files under dataDir. */
    public StubServer(File dataDir) {
        this.dataDir = dataDir;
        Routes.addAll(this);
    }

    public StubServer route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
        return this;
    }

    public StubServer get(String pattern, Handler handler) {
        return route("GET", pattern, handler);
    }

    public StubServer post(String pattern, Handler handler) {
        return route("POST", pattern, handler);
    }

    /** A file under the data folder, typed by its extension (.json, .xml), or 404 when it does not exist. */
    public Response file(String relativePath) throws IOException {
        File file = new File(dataDir, relativePath);
        if (!file.isFile()) {
            return Response.notFound();
        }
        String name = file.getName();
        String type = name.endsWith(".json") ? JSON : name.endsWith(".xml") ? XML : "application/octet-stream";
        return new Response(200, type, Files.readAllBytes(file.toPath()));
    }

    public File getDataDir() {
        return dataDir;
    }

    /** Starts on localhost at the port (0: any free port) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::answer);
        server.start();
        return getPort();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The root URL of the API, for ClientConfig.rootUrl. */
    public String getUrl() {
        return "http://localhost:" + getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        Response response;
        String path = exchange.getRequestURI().getRawPath();
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            response = dispatch(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(), body);
        } catch (Exception e) {
            e.printStackTrace();
            response = new Response(500, TEXT, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + response.status);
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    private Response dispatch(String method, String rawPath, String rawQuery, String body) throws Exception {
        String[] path = segments(rawPath);
        for (Route route : routes) {
            Map<String, String> params = match(route, method, path);
            if (params != null) {
                return route.handler.handle(new Request(method, rawPath, body, params, parseQuery(rawQuery)));
            }
        }
        return Response.notFound();
    }

    private static Map<String, String> match(Route route, String method, String[] path) {
        if (!route.method.equals(method) || route.pattern.length != path.length) {
            return null;
        }
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i < path.length; i++) {
            String part = route.pattern[i];
            String segment = decode(path[i]);
            if (part.startsWith("{") && part.endsWith("}")) {
                params.put(part.substring(1, part.length() - 1), segment);
            } else if (!part.equals(segment)) {
                return null;
            }
        }
        return params;
    }

    private static String[] segments(String path) {
        return Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
    }

    private static Map<String, List<String>> parseQuery(String rawQuery) {
        Map<String, List<String>> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    String name = decode(eq < 0 ? pair : pair.substring(0, eq));
                    String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                    query.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
                }
            }
        }
        return query;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** Arguments: [port, default 8080] [data folder, default stubs/server/data]. Runs until stopped. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        StubServer stubServer = new StubServer(dataDir);
        stubServer.start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(stubServer::stop));
        System.out.println("Stand-in server at " + stubServer.getUrl() + " serving " + dataDir.getAbsolutePath());
        new CountDownLatch(1).await();
    }
}
