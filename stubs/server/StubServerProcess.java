// Starts and stops the server stand-in (StubServer) as its own process for tests and the start
// command: StubServerProcess server = StubServerProcess.start(); ... server.stop();
// The server's output goes to target/stub-server/server.log.
package stubs.server;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Refuses to start when something already accepts connections on the port. Otherwise it runs a
 * child JVM with this JVM's class path, with the Class-Path entries of a manifest-only jar added,
 * and with the watchParent flag set. It then polls the port every 100 ms for up to 60 seconds, and
 * stops the child if it dies or never answers. stop closes the child's stdin and destroys it,
 * forces it after 10 seconds, and waits up to 10 seconds more for the port to free. It then
 * removes the shutdown hook, which otherwise kills the child when this JVM exits.
 */
public final class StubServerProcess implements AutoCloseable {

    private static final long START_TIMEOUT_MS = 60_000;

    private final Process process;
    private final int port;
    private final Thread shutdownHook;

    private StubServerProcess(Process process, int port) {
        this.process = process;
        this.port = port;
        this.shutdownHook = new Thread(process::destroyForcibly);
        Runtime.getRuntime().addShutdownHook(shutdownHook);
    }

    /** Starts the server on 127.0.0.1:443 with stubs/server/catalogue.json and waits until it answers. */
    public static StubServerProcess start() throws IOException {
        return start(StubServer.DEFAULT_PORT, StubServer.DEFAULT_CATALOGUE);
    }

    /** As start(), with another catalogue file (e.g. one with status messages for a test). */
    public static StubServerProcess start(int port, Path catalogue) throws IOException {
        if (answers(port)) {
            throw new IllegalStateException("Something already listens on 127.0.0.1:" + port);
        }
        Files.createDirectories(StubServer.WORK_DIR);
        File log = StubServer.WORK_DIR.resolve("server.log").toFile();
        List<String> command = Arrays.asList(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", classPath(),
                "-Dstubs.server.watchParent=true",
                StubServer.class.getName(),
                String.valueOf(port),
                catalogue.toAbsolutePath().toString());
        Process process = new ProcessBuilder(command)
                .redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(log))
                .start();
        StubServerProcess server = new StubServerProcess(process, port);

        long deadline = System.currentTimeMillis() + START_TIMEOUT_MS;
        while (!answers(port)) {
            if (!process.isAlive()) {
                server.stop();
                throw new IOException("The server stand-in ended at start (exit " + process.exitValue() + "), see " + log);
            }
            if (System.currentTimeMillis() > deadline) {
                server.stop();
                throw new IOException("The server stand-in did not answer on port " + port + " in time, see " + log);
            }
            sleep(100);
        }
        return server;
    }

    /** Ends the server and waits until its port is free again. */
    public void stop() {
        try {
            OutputStream stdin = process.getOutputStream();
            stdin.close(); // the server ends itself when its stdin closes
        } catch (IOException ignored) {
            // ends below anyway
        }
        process.destroy();
        try {
            if (!process.waitFor(10, TimeUnit.SECONDS)) {
                process.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        long deadline = System.currentTimeMillis() + 10_000;
        while (answers(port) && System.currentTimeMillis() < deadline) {
            sleep(100);
        }
        try {
            Runtime.getRuntime().removeShutdownHook(shutdownHook);
        } catch (IllegalStateException ignored) {
            // the JVM is already shutting down
        }
    }

    @Override
    public void close() {
        stop();
    }

    public boolean isRunning() {
        return process.isAlive();
    }

    /** The trust store the app's JVM needs as javax.net.ssl.trustStore. */
    public static Path trustStore() {
        return StubServer.TRUST_STORE.toAbsolutePath();
    }

    private static boolean answers(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", port), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * This JVM's class path. Under surefire java.class.path can be a manifest-only booter jar; the
     * Class-Path entries of such a jar's manifest are added.
     */
    static String classPath() {
        Set<String> entries = new LinkedHashSet<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (entry.isEmpty()) {
                continue;
            }
            entries.add(entry);
            if (!entry.endsWith(".jar")) {
                continue;
            }
            File jar = new File(entry).getAbsoluteFile();
            try (JarFile jarFile = new JarFile(jar)) {
                Manifest manifest = jarFile.getManifest();
                String manifestClassPath = manifest == null ? null : manifest.getMainAttributes().getValue("Class-Path");
                if (manifestClassPath == null) {
                    continue;
                }
                URI base = jar.getParentFile().toURI();
                for (String item : manifestClassPath.trim().split("\\s+")) {
                    URI uri = base.resolve(item);
                    if ("file".equals(uri.getScheme())) {
                        entries.add(new File(uri).getPath());
                    }
                }
            } catch (IOException | IllegalArgumentException ignored) {
                // not a readable jar: keep the entry as it is
            }
        }
        return String.join(File.pathSeparator, new ArrayList<>(entries));
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
