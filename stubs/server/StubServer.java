// Stands in for the app's servers: the plan API (api.backend.example), the user and subscription API
// (u-api.example, api.training-app.example), backups (u-api.app.example), the start page
// (m-api.app.example), deep links (m-api.example), the news feed (www.newsfeed.example) and the image
// hosts (static.example, staging-static.example). It runs as its own process on 127.0.0.1:443 with a
// self-signed certificate for those hosts that it makes at start.
//
//   java -cp <class path> stubs.server.StubServer [port] [catalogue file]
//
// The app's JVM reaches it by settings alone:
//   -Djdk.net.hosts.file=stubs/server/hosts
//   -Djavax.net.ssl.trustStore=target/stub-server/truststore.jks -Djavax.net.ssl.trustStorePassword=changeit
// Tests start and stop it with StubServerProcess.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /** Every host the app calls; the certificate names them all and stubs/server/hosts maps them to 127.0.0.1. */
    public static final String[] HOSTS = {
            "api.backend.example", "api.training-app.example", "u-api.example", "u-api.app.example",
            "m-api.app.example", "m-api.example", "www.newsfeed.example", "static.example", "staging-static.example"
    };
    public static final int DEFAULT_PORT = 443;
    public static final Path WORK_DIR = Paths.get("target", "stub-server");
    public static final Path TRUST_STORE = WORK_DIR.resolve("truststore.jks");
    /** Status messages beside the catalogue's, read at each /status request while the file exists (a JSON array). */
    public static final Path MESSAGES_FILE = WORK_DIR.resolve("messages.json");
    public static final Path DEFAULT_CATALOGUE = Paths.get("stubs", "server", "catalogue.json");
    public static final String STORE_PASSWORD = "changeit";
    private static final String ALIAS = "stub-server";

    private final CatalogueApi catalogue;
    private final AccountApi accounts = new AccountApi();

    private StubServer(CatalogueApi catalogue) {
        this.catalogue = catalogue;
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 0 && args[0].equals("--trust-store")) {
            makeTls(); // the build makes the trust store before any test JVM starts and reads it
            return;
        }
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path cataloguePath = args.length > 1 ? Paths.get(args[1]) : DEFAULT_CATALOGUE;
        StubServer stub = new StubServer(new CatalogueApi(cataloguePath));

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(makeTls()));
        server.createContext("/", stub::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> server.stop(0)));
        System.out.println("stub server: listening on 127.0.0.1:" + port + ", trust store " + TRUST_STORE.toAbsolutePath());

        // Started by StubServerProcess: the parent holds our stdin open and we end when it goes away.
        if (Boolean.getBoolean("stubs.server.watchParent")) {
            Thread watcher = new Thread(() -> {
                try {
                    while (System.in.read() != -1) {
                        // nothing to read; wait for end of stream
                    }
                } catch (IOException ignored) {
                    // parent gone
                }
                System.exit(0);
            });
            watcher.setDaemon(true);
            watcher.start();
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Resp resp;
        Req req = null;
        try {
            req = new Req(exchange);
            switch (req.host) {
                case "api.backend.example":
                    resp = catalogue.api(req);
                    break;
                case "m-api.app.example":
                    resp = catalogue.homepage(req);
                    break;
                case "m-api.example":
                    resp = catalogue.deepLink(req);
                    break;
                case "www.newsfeed.example":
                    resp = catalogue.news(req);
                    break;
                case "static.example":
                case "staging-static.example":
                    resp = catalogue.image(req);
                    break;
                case "u-api.example":
                case "u-api.app.example":
                case "api.training-app.example":
                    resp = accounts.handle(req);
                    break;
                default:
                    resp = Resp.error(404, "Unknown host " + req.host);
            }
        } catch (Exception e) {
            e.printStackTrace();
            resp = Resp.error(500, String.valueOf(e));
        }
        System.out.println((req == null ? "?" : req.method + " " + req.host + exchange.getRequestURI()) + " -> " + resp.code);
        for (Map.Entry<String, String> h : resp.headers.entrySet()) {
            exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        exchange.getResponseHeaders().set("Content-Type", resp.type);
        exchange.sendResponseHeaders(resp.code, resp.body.length == 0 ? -1 : resp.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(resp.body);
        }
    }

    // ---------------------------------------------------------------- certificate

    /**
     * Makes (or reuses, while it still names every host and is valid) a self-signed key pair in
     * target/stub-server/server.jks with keytool, and writes its certificate to the trust store the
     * app's JVM is given. Reusing it keeps clients that cached the trust store working across restarts.
     */
    static SSLContext makeTls() throws Exception {
        Files.createDirectories(WORK_DIR);
        Path keyStorePath = WORK_DIR.resolve("server.jks");
        char[] password = STORE_PASSWORD.toCharArray();
        KeyStore keyStore = loadKeyStore(keyStorePath, password);
        if (keyStore == null || !coversAllHosts((X509Certificate) keyStore.getCertificate(ALIAS))) {
            Files.deleteIfExists(keyStorePath);
            StringBuilder san = new StringBuilder("SAN=");
            for (int i = 0; i < HOSTS.length; i++) {
                san.append(i == 0 ? "" : ",").append("dns:").append(HOSTS[i]);
            }
            Process keytool = new ProcessBuilder(
                    Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=" + HOSTS[0] + ", O=Stub server", "-ext", san.toString(), "-ext", "EKU=serverAuth",
                    "-storetype", "JKS", "-keystore", keyStorePath.toString(),
                    "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
                    .redirectErrorStream(true).start();
            String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
            keyStore = loadKeyStore(keyStorePath, password);
        }

        KeyStore trustStore = KeyStore.getInstance("JKS");
        trustStore.load(null, null);
        trustStore.setCertificateEntry(ALIAS, keyStore.getCertificate(ALIAS));
        Path tmp = Files.createTempFile(WORK_DIR, "truststore", ".tmp");
        try (OutputStream out = Files.newOutputStream(tmp)) {
            trustStore.store(out, password);
        }
        try {
            Files.setPosixFilePermissions(tmp, PosixFilePermissions.fromString("rw-r--r--"));
        } catch (UnsupportedOperationException ignored) {
            // not a POSIX file system
        }
        Files.move(tmp, TRUST_STORE, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);

        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static KeyStore loadKeyStore(Path path, char[] password) {
        if (!Files.exists(path)) {
            return null;
        }
        try (InputStream in = Files.newInputStream(path)) {
            KeyStore store = KeyStore.getInstance("JKS");
            store.load(in, password);
            return store;
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean coversAllHosts(X509Certificate certificate) {
        try {
            certificate.checkValidity();
            Set<String> names = new HashSet<>();
            Collection<List<?>> alternativeNames = certificate.getSubjectAlternativeNames();
            if (alternativeNames != null) {
                for (List<?> name : alternativeNames) {
                    names.add(String.valueOf(name.get(1)));
                }
            }
            return names.containsAll(Arrays.asList(HOSTS));
        } catch (Exception e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- request and response

    /** One request: host without port, path, decoded query parameters, headers and body. */
    static final class Req {
        final HttpExchange exchange;
        final String host;
        final String method;
        final String path;
        final Map<String, String> query = new LinkedHashMap<>();
        final byte[] body;

        Req(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            String hostHeader = exchange.getRequestHeaders().getFirst("Host");
            String h = hostHeader == null ? "" : hostHeader.toLowerCase();
            int colon = h.indexOf(':');
            this.host = colon >= 0 ? h.substring(0, colon) : h;
            this.method = exchange.getRequestMethod().toUpperCase();
            this.path = exchange.getRequestURI().getPath();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    if (pair.isEmpty()) {
                        continue;
                    }
                    int eq = pair.indexOf('=');
                    String key = decode(eq >= 0 ? pair.substring(0, eq) : pair);
                    query.put(key, eq >= 0 ? decode(pair.substring(eq + 1)) : "");
                }
            }
            this.body = exchange.getRequestBody().readAllBytes();
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The parameter, or null when it is missing or empty. */
        String param(String name) {
            String value = query.get(name);
            return value == null || value.isEmpty() ? null : value;
        }

        /** A "|"-joined parameter as a list; empty when missing. */
        List<String> list(String name) {
            List<String> values = new ArrayList<>();
            String value = param(name);
            if (value != null) {
                for (String v : value.split("\\|")) {
                    if (!v.trim().isEmpty()) {
                        values.add(v.trim());
                    }
                }
            }
            return values;
        }

        int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name));
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        /** The body as a JSON object, or null when it is none. */
        JsonObject json() {
            try {
                JsonElement element = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                return element.isJsonObject() ? element.getAsJsonObject() : null;
            } catch (RuntimeException e) {
                return null;
            }
        }

        /** Path segments after the given prefix, e.g. "/api/plans/7" after "/api" gives [plans, 7]. */
        List<String> segments(String prefix) {
            List<String> segments = new ArrayList<>();
            if (!path.startsWith(prefix)) {
                return segments;
            }
            for (String s : path.substring(prefix.length()).split("/")) {
                if (!s.isEmpty()) {
                    segments.add(s);
                }
            }
            return segments;
        }
    }

    static final class Resp {
        final int code;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Resp(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Resp json(int code, JsonElement element) {
            return new Resp(code, "application/json; charset=utf-8", element.toString().getBytes(StandardCharsets.UTF_8));
        }

        /** {"data": ...} */
        static Resp data(int code, JsonElement data) {
            JsonObject wrapper = new JsonObject();
            wrapper.add("data", data);
            return json(code, wrapper);
        }

        /** {"message": code} as BaseApiClient.parseApiError reads it. */
        static Resp error(int code, int apiErrorCode) {
            JsonObject message = new JsonObject();
            message.addProperty("message", apiErrorCode);
            return json(code, message);
        }

        static Resp error(int code, String text) {
            JsonObject message = new JsonObject();
            message.addProperty("message", text);
            return json(code, message);
        }

        static Resp text(int code, String type, String text) {
            return new Resp(code, type, text.getBytes(StandardCharsets.UTF_8));
        }

        Resp header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** A grey PNG of the given size, written by code. */
    static byte[] png(int width, int height) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflate = new DeflaterOutputStream(raw)) {
                byte[] row = new byte[width + 1];
                for (int y = 0; y < height; y++) {
                    row[0] = 0;
                    for (int x = 0; x < width; x++) {
                        row[x + 1] = (byte) (((x / 8 + y / 8) % 2 == 0) ? 0xC8 : 0xB4);
                    }
                    deflate.write(row);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            writeInt(header, width);
            writeInt(header, height);
            header.write(new byte[]{8, 0, 0, 0, 0}); // 8 bit greyscale, no interlace
            chunk(png, "IHDR", header.toByteArray());
            chunk(png, "IDAT", raw.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }
}
