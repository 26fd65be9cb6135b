// API stand-in: a small working replacement for the vendor's cloud API, which can't be had here. Written from the
// app's own calls (network/ApiRequests, data/remote/api/UhooApi and AuraDeviceApi, the IFTTT SDK stand-in); not the
// vendor's code. It keeps real state (accounts, sessions, devices, readings, shares, ...) and answers each call the way
// the app's parsing code reads it.
package standin.api;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts the stand-in on loopback: HTTPS on 443 for every API host (stubs/hosts points them at 127.0.0.1), HTTP on 80
 * and a plain TCP listener on 8466 for the app's port checks. One server answers all host names; the Host header picks
 * the IFTTT API or the connectivity pings, every other host gets the cloud API.
 * <p>
 * Start from the command line (README): {@code bash stubs/server/run}. Tests start it in-process with
 * {@link #startShared()}, which uses the same data folder, key store and ports.
 */
public final class StandInServer {
    public static final String DATA_PROPERTY = "standin.data";

    private final Store store;
    private final Api api;
    private final Ifttt ifttt;
    private HttpsServer https;
    private HttpServer http;
    private ServerSocket devicePort;
    private ExecutorService executor;

    private static StandInServer shared;

    public StandInServer(Path dataDir) throws IOException {
        store = new Store(dataDir);
        api = new Api(store);
        ifttt = new Ifttt(store);
    }

    /** The project's stubs/server folder, found from the working directory (the project root or a folder below it). */
    public static Path home() {
        Path dir = Paths.get("").toAbsolutePath();
        while (dir != null) {
            Path candidate = dir.resolve("stubs/server");
            if (Files.isDirectory(candidate.resolve("data"))) return candidate;
            dir = dir.getParent();
        }
        throw new IllegalStateException("stubs/server not found above " + Paths.get("").toAbsolutePath());
    }

    /** The data folder: -Dstandin.data, else stubs/server/data. */
    public static Path defaultData() {
        String dir = System.getProperty(DATA_PROPERTY);
        return dir != null ? Paths.get(dir) : home().resolve("data");
    }

    /** One server for the whole JVM (tests), started on first use. */
    public static synchronized StandInServer startShared() throws Exception {
        if (shared == null) {
            StandInServer server = new StandInServer(defaultData());
            server.start();
            shared = server;
        }
        return shared;
    }

    public Store store() {
        return store;
    }

    /** Back to the state of the data folder (tests call it so that one test's changes don't reach the next). */
    public void reset() throws IOException {
        synchronized (store) {
            store.load();
        }
    }

    public void start() throws Exception {
        InetAddress loopback = InetAddress.getByName(System.getProperty("standin.address", "127.0.0.1"));
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-stand-in");
            t.setDaemon(true);
            return t;
        });
        // Another JVM's stand-in (a test run in another work tree) may hold the port for a while: wait for it.
        long deadline = System.currentTimeMillis() + 180_000L;
        while (https == null) {
            try {
                https = HttpsServer.create(new InetSocketAddress(loopback, 443), 64);
            } catch (IOException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw new IOException("127.0.0.1:443 is taken (is another API stand-in running?)", e);
                }
                Thread.sleep(500);
            }
        }
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", this::handle);
        https.setExecutor(executor);
        https.start();
        // Port 80 only meets the app's port checks; the API itself is https. Another stand-in may hold it.
        try {
            http = HttpServer.create(new InetSocketAddress(loopback, 80), 16);
            http.createContext("/", this::handle);
            http.setExecutor(executor);
            http.start();
        } catch (IOException e) {
            http = null;
        }
        while (devicePort == null) {
            try {
                devicePort = new ServerSocket(8466, 16, loopback);
            } catch (IOException e) {
                if (System.currentTimeMillis() > deadline) throw e;
                Thread.sleep(500);
            }
        }
        executor.execute(() -> {
            while (!devicePort.isClosed()) {
                try (Socket ignored = devicePort.accept()) {
                    // The app's latency probe only connects.
                } catch (IOException e) {
                    // closed
                }
            }
        });
    }

    public void stop() {
        if (https != null) https.stop(0);
        if (http != null) http.stop(0);
        try {
            if (devicePort != null) devicePort.close();
        } catch (IOException ignored) {
        }
        if (executor != null) executor.shutdownNow();
        // start() may open the ports again (a test makes the servers unreachable for a while)
        https = null;
        http = null;
        devicePort = null;
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(home().resolve("tls/server.p12"))) {
            keyStore.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "standin".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Call call = new Call(exchange);
            try {
                synchronized (store) {
                    route(call);
                }
            } catch (Call.Failure f) {
                if (call.host.startsWith("ifttt.")) {
                    JsonObject o = new JsonObject();
                    o.addProperty("code", f.code == 401 ? "unauthorized" : f.code == 404 ? "not_found" : "invalid_request");
                    o.addProperty("message", f.getMessage());
                    call.reply(f.code, o);
                } else {
                    JsonObject o = new JsonObject();
                    o.addProperty("status", 2);
                    o.addProperty("message", f.getMessage());
                    call.reply(f.code, o);
                }
            } catch (RuntimeException e) {
                // A body or field the stand-in can't read (e.g. a JSON field missing).
                JsonObject o = new JsonObject();
                if (call.host.startsWith("ifttt.")) {
                    o.addProperty("code", "invalid_request");
                } else {
                    o.addProperty("status", 2);
                }
                o.addProperty("message", "Bad request: " + e);
                call.reply(400, o);
            }
            exchange.getResponseHeaders().set("Content-Type", call.contentType);
            exchange.getResponseHeaders().set("Cache-Control", "no-cache");
            if (call.method.equals("HEAD")) {
                exchange.sendResponseHeaders(call.status, -1);
            } else {
                exchange.sendResponseHeaders(call.status, call.reply.length == 0 ? -1 : call.reply.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(call.reply);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private void route(Call call) {
        String host = call.host;
        // Any host ending in google.com, apple.com, bing.com, baidu.com or yahoo.com gets the
        // plain text "reachable" for every path and method here, not the pages those sites serve.
        if (host.startsWith("ifttt.")) {
            ifttt.handle(call);
        } else if (host.endsWith("google.com") || host.endsWith("apple.com") || host.endsWith("bing.com")
                || host.endsWith("baidu.com") || host.endsWith("yahoo.com")) {
            // The connectivity pings of util/ApiClient: any answer with a body counts as reached.
            call.text("reachable");
        } else if (host.endsWith(".amazonaws.com")) {
            logo(call);
        } else {
            api.handle(call);
        }
    }

    /** The partner logos' store (S3, the bucket named in the host): GET /<key> gives the file data/logos/<key>. */
    private void logo(Call call) {
        Path file = store.dataDir.resolve("logos").resolve(call.path);
        if (!call.method.equals("GET") || call.path.contains("/") || !Files.isRegularFile(file)) {
            throw new Call.Failure(404, "NoSuchKey: " + call.path);
        }
        try {
            // Every file is served as image/png whatever its content, while S3 returns the content
            // type stored with each object.
            call.bytes("image/png", Files.readAllBytes(file));
        } catch (IOException e) {
            throw new Call.Failure(500, e.toString());
        }
    }

    /** Starts the stand-in until the process ends: {@code java ... standin.api.StandInServer [data folder]}. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(args.length > 0 ? Paths.get(args[0]) : defaultData());
        server.start();
        System.out.println("API stand-in listening on 127.0.0.1:443 (https), :80 and :8466; data " +
                server.store.dataDir.toAbsolutePath());
        Thread.currentThread().join();
    }
}
