package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

/**
 * Stand-in for the IxteLor drops server (http://203.0.113.10/ixtelor/), which can't be had here.
 * It listens on 127.0.0.1 only; the app reaches it through Java's standard HTTP proxy setting
 * (useAsProxy), so the address written in the app is never called.
 * - GET and HEAD /ixtelor/uploads/NAME: the bytes of NAME in the folder, 404 when absent.
 * - POST /ixtelor/fcm/register.php: appends the posted form as a line to registrations.txt in
 *   the folder and answers 200.
 * A doubled '/' in the path is read as one.
 */
public class DropsServer implements AutoCloseable {

    public static final String REGISTRATIONS = "registrations.txt";
    private static final String UPLOADS = "/ixtelor/uploads/";

    private final File folder;
    private final HttpServer server;

    public DropsServer(File folder) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Sends the JVM's plain-HTTP traffic to this server, as a proxy. */
    public DropsServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        String method = exchange.getRequestMethod();
        byte[] body = null;
        if (path.equals("/ixtelor/fcm/register.php") && method.equals("POST")) {
            byte[] form = exchange.getRequestBody().readAllBytes();
            Files.write(new File(folder, REGISTRATIONS).toPath(),
                    (new String(form, StandardCharsets.UTF_8) + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            body = "OK".getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith(UPLOADS) && (method.equals("GET") || method.equals("HEAD"))) {
            File file = new File(folder, path.substring(UPLOADS.length()));
            if (file.isFile() && file.getParentFile().equals(folder)) {
                body = Files.readAllBytes(file.toPath());
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else if (method.equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(200, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
