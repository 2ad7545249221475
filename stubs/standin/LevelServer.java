// Stand-in for the game's download servers, which can't be had here: the level servers
// (download1-4/srv1-2/assets.levelhost.example) and the storage host storage.example (10-mode
// level zips), the image host files.example (5-mode image pairs). A test starts it on this
// machine on the port the code's URLs name; the JVM's hosts file (pom.xml, surefire argLine)
// points those names at 127.0.0.1. It answers GET with the bytes handed to put() or the file
// under its folder, 404 otherwise; over HTTP, or HTTPS (the https hosts) with the TLS context the
// test hands it.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

public class LevelServer {

    public final File folder;
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private HttpServer server;

    /** folder may be null: then only what put() hands over is served. */
    public LevelServer(File folder) {
        this.folder = folder;
    }

    public LevelServer put(String path, byte[] body) {
        files.put(path, body);
        return this;
    }

    public LevelServer start(int port) throws IOException {
        return start(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
    }

    public LevelServer startHttps(int port, SSLContext ssl) throws IOException {
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        return start(https);
    }

    private LevelServer start(HttpServer s) {
        s.createContext("/", this::serve);
        s.start();
        server = s;
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = files.get(path);
        if (body == null && folder != null) {
            File file = new File(folder, path);
            if (file.isFile() && file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                body = Files.readAllBytes(file.toPath());
            }
        }
        if (body == null || !"GET".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
