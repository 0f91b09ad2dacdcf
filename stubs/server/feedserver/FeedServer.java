// Stand-in for the college's feed server: a plain static HTTP server on 127.0.0.1 serving the files
// under a root folder (default stubs/feeds), plus POST handlers that other stand-ins register.
package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * GET /a/b.xml answers the file ROOT/a/b.xml. GET /a/b.xml?QUERY answers ROOT/a/b.xml/QUERY: the
 * raw query string is a file name inside a folder named after the path, so each parameterised URL
 * has its own document. A missing file is a 404. Last-Modified is the file's mtime in seconds, and
 * If-Modified-Since gets a 304 without a body when the file is not newer. POST goes to the handler
 * registered for its path; other methods than GET get a 405.
 */
public class FeedServer {

    /** The port the app's local config names in its feedServer setting. */
    public static final int DEFAULT_PORT = 18642;

    /** Relative to the working directory, which is the project root under Maven. */
    public static final String DEFAULT_ROOT = "stubs/feeds";

    private static final DateTimeFormatter HTTP_DATE =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);

    private static final Map<Integer, FeedServer> sServers = new HashMap<Integer, FeedServer>();

    private final int mPort;
    private final File mRoot;
    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final Map<String, HttpHandler> mPostHandlers = new ConcurrentHashMap<String, HttpHandler>();
    private final List<String> mRequests = new ArrayList<String>();
    private final List<String> mNotModified = new ArrayList<String>();

    private FeedServer(int port, File root) throws IOException {
        mPort = port;
        mRoot = root.getCanonicalFile();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mExecutor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "FeedServer-" + port);
            thread.setDaemon(true);
            return thread;
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::serve);
    }

    /** Starts a server on the port serving DEFAULT_ROOT, or returns the one already running there. */
    public static FeedServer start(int port) throws IOException {
        return start(port, new File(DEFAULT_ROOT));
    }

    /**
     * Starts a server on the port serving the root folder. A server already running on that port
     * in this JVM is returned as it is, with its own root.
     */
    public static synchronized FeedServer start(int port, File root) throws IOException {
        FeedServer server = sServers.get(port);
        if (server == null) {
            server = new FeedServer(port, root);
            server.mServer.start();
            sServers.put(port, server);
        }
        return server;
    }

    public void stop() {
        synchronized (FeedServer.class) {
            if (sServers.get(mPort) == this) {
                sServers.remove(mPort);
            }
        }
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /** Lets POST requests on this exact path be answered by the handler. */
    public void handle(String path, HttpHandler handler) {
        mPostHandlers.put(path, handler);
    }

    /** Every request so far, oldest first, as "METHOD path" or "METHOD path?query" (raw, as sent). */
    public synchronized List<String> requests() {
        return new ArrayList<String>(mRequests);
    }

    /** The requests, in the same form, that were answered with 304 Not Modified. */
    public synchronized List<String> notModified() {
        return new ArrayList<String>(mNotModified);
    }

    public synchronized void clearLog() {
        mRequests.clear();
        mNotModified.clear();
    }

    private synchronized void logRequest(String request) {
        mRequests.add(request);
    }

    private synchronized void logNotModified(String request) {
        mNotModified.add(request);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            URI uri = exchange.getRequestURI();
            String query = uri.getRawQuery();
            String request = method + " " + uri.getRawPath() + (query != null ? "?" + query : "");
            logRequest(request);

            if (method.equals("POST")) {
                HttpHandler handler = mPostHandlers.get(uri.getPath());
                if (handler != null) {
                    handler.handle(exchange);
                    return;
                }
            }
            if (!method.equals("GET")) {
                exchange.getResponseHeaders().set("Allow", "GET");
                exchange.sendResponseHeaders(405, -1);
                return;
            }

            File file = new File(mRoot, uri.getPath());
            if (query != null) {
                file = new File(file, query);
            }
            file = file.getCanonicalFile();
            if (!file.getPath().startsWith(mRoot.getPath() + File.separator) || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }

            long modified = file.lastModified() / 1000 * 1000;
            exchange.getResponseHeaders().set("Content-Type", contentType(uri.getPath()));
            exchange.getResponseHeaders().set("Last-Modified", HTTP_DATE.format(Instant.ofEpochMilli(modified)));

            String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
            if (since != null && modified <= parseDate(since)) {
                logNotModified(request);
                exchange.sendResponseHeaders(304, -1);
                return;
            }

            byte[] body = Files.readAllBytes(file.toPath());
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * The fields of a posted form, name=value pairs joined by '&amp;'; with decode, each is URL-decoded
     * (application/x-www-form-urlencoded, as the app's HTTP client sends a form).
     */
    public static Map<String, String> readForm(HttpExchange exchange, boolean decode) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String> form = new LinkedHashMap<String, String>();
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                String name = pair.substring(0, equals);
                String value = pair.substring(equals + 1);
                form.put(decode ? URLDecoder.decode(name, StandardCharsets.ISO_8859_1) : name,
                        decode ? URLDecoder.decode(value, StandardCharsets.ISO_8859_1) : value);
            }
        }
        return form;
    }

    /** Answers a request with the status and the body. */
    public static void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The time in milliseconds, or -1 when the date cannot be read (the file is then sent). */
    private static long parseDate(String date) {
        try {
            return ZonedDateTime.parse(date.trim(), DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli();
        } catch (DateTimeParseException e) {
            return -1;
        }
    }

    private static String contentType(String path) {
        String name = path.toLowerCase(Locale.US);
        if (name.endsWith(".xml")) {
            return "text/xml; charset=UTF-8";
        } else if (name.endsWith(".json")) {
            return "application/json";
        } else if (name.endsWith(".m3u8")) {
            return "application/vnd.apple.mpegurl";
        } else if (name.endsWith(".png")) {
            return "image/png";
        }
        return "application/octet-stream";
    }
}
