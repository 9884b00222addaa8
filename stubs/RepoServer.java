// Stand-in for the repository server at http://files.example/android/, which can't be had here.
// A static file server: stubs/android over HTTP on 127.0.0.1 port 80, 404 for what isn't there.
// It runs inside the JVM that hosts the app; stubs/hosts points files.example at this machine.
package stubs;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class RepoServer {
    private static HttpServer server;

    public static synchronized void start() throws Exception {
        if (server != null) return;
        Path root = Paths.get("stubs/android");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/android/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring("/android/".length()));
            byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    /** Takes the server down, as when the network fails; start() brings it back. */
    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }
}
