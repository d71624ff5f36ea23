/*
 * Replacement of the update server that AppUpdater asks: the real one can't be had here.
 * It publishes one release (an APK file, its versionCode and versionName, and whether the update
 * is forced): GET .../update.php answers the JSON that AppUpdater.applyUpdateInfo reads, and
 * GET /<apk file name> serves the APK, whole or from the offset of a "Range: bytes=N-" header.
 * Requests may come in proxy form (an absolute URI on the request line), as they do when the
 * app's JVM has http.proxyHost/http.proxyPort pointing here.
 *
 * Start: java stubs/updateserver/UpdateServer.java PORT APK VERSION_CODE VERSION_NAME FORCE
 * (PORT 0 takes a free port; the first line printed names the port it listens on.)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateServer {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    private final Path apk;
    private final int versionCode;
    private final String versionName;
    private final int force;

    UpdateServer(Path apk, int versionCode, String versionName, int force) {
        this.apk = apk;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.force = force;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 5) {
            System.err.println("usage: java UpdateServer.java PORT APK VERSION_CODE VERSION_NAME FORCE");
            System.exit(2);
        }
        UpdateServer release = new UpdateServer(Paths.get(args[1]), Integer.parseInt(args[2]), args[3],
                Integer.parseInt(args[4]));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", release::handle);
        server.start();
        System.out.println("UpdateServer listening on " + server.getAddress().getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("/update.php")) {
                sendInfo(exchange);
            } else if (path.equals("/" + apk.getFileName())) {
                sendApk(exchange);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } catch (IOException e) {
            // The client may close early: AppUpdater reads only the length of its first request.
        } finally {
            exchange.close();
        }
    }

    private void sendInfo(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        String url = "http://" + host + "/" + apk.getFileName();
        String json = "{\"versionCode\":" + versionCode + ",\"versionName\":\"" + quote(versionName)
                + "\",\"url\":\"" + quote(url) + "\",\"force\":" + force + "}";
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void sendApk(HttpExchange exchange) throws IOException {
        byte[] bytes = Files.readAllBytes(apk);
        int from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range);
        if (m != null && m.matches()) {
            from = Integer.parseInt(m.group(1));
            if (from >= bytes.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, bytes.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes, from, bytes.length - from);
        }
    }

    private static String quote(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
