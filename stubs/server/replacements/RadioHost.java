// Replacement for the radio host (stubs/, see README): serves the data folder by host name and
// path on 127.0.0.1:80; the hosts file stubs/hosts points the app's host names here.
package replacements;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * DATA/host/path answers as it is, except:
 * - a file under a live/ folder is sent again and again at a steady rate, as a live stream;
 * - X.xml that does not exist is the on-air XML computed from X.playlist ("title|cover URL" per
 *   line) and the clock: each line plays SLOT_SECONDS, entry 0 is now (with the next title),
 *   entry 1 the one before.
 */
public class RadioHost {

    public static final int SLOT_SECONDS = 60;

    private final File data;
    private HttpServer server;

    public RadioHost(File data) {
        this.data = data;
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "radio-host");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            File file = new File(new File(data, host), path);
            File playlist = new File(file.getPath().replaceFirst("\\.xml$", ".playlist"));
            if (file.isFile() && path.contains("/live/")) {
                streamLoop(exchange, Files.readAllBytes(file.toPath()));
            } else if (file.isFile()) {
                send(exchange, 200, contentType(path), Files.readAllBytes(file.toPath()));
            } else if (path.endsWith(".xml") && playlist.isFile()) {
                String xml = onAir(Files.readAllLines(playlist.toPath(), StandardCharsets.UTF_8), System.currentTimeMillis() / 1000);
                send(exchange, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } finally {
            exchange.close();
        }
    }

    public static String onAir(List<String> lines, long epochSeconds) {
        lines = lines.stream().filter(line -> !line.isBlank()).toList();
        int n = lines.size();
        int now = (int) ((epochSeconds / SLOT_SECONDS) % n);
        String[] current = lines.get(now).split("\\|");
        String[] next = lines.get((now + 1) % n).split("\\|");
        String[] before = lines.get((now + n - 1) % n).split("\\|");
        return "<onair>\n" + morceau(current[0], next[0], current[1]) + morceau(before[0], current[0], before[1]) + "</onair>\n";
    }

    private static String morceau(String chanson, String next, String pochette) {
        return "  <morceau><chanson><![CDATA[" + chanson + "]]></chanson><next><![CDATA[" + next
                + "]]></next><pochette><![CDATA[" + pochette + "]]></pochette></morceau>\n";
    }

    /**
     * About 16 KB a second, until the client goes.
     */
    private void streamLoop(HttpExchange exchange, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "audio/aac");
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            while (true) {
                for (int offset = 0; offset < bytes.length; offset += 4096) {
                    out.write(bytes, offset, Math.min(4096, bytes.length - offset));
                    out.flush();
                    Thread.sleep(250);
                }
            }
        } catch (IOException | InterruptedException gone) {
            // the player stopped reading
        }
    }

    private static String contentType(String path) {
        if (path.endsWith(".png"))
            return "image/png";
        if (path.endsWith(".aac"))
            return "audio/aac";
        return "application/json; charset=utf-8";
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0)
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
    }
}
