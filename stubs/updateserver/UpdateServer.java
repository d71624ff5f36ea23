/*
 * Replacement of the update server that AppUpdater asks: the real one can't be had here.
 * It publishes one release (an APK file, its versionCode and versionName, and whether the update
 * is forced): GET .../update.php answers the JSON that AppUpdater.applyUpdateInfo reads, and
 * GET /<apk file name> serves the APK, whole or from the offset of a "Range: bytes=N-" header.
 * It speaks HTTPS, as the app's update URLs do, with a certificate for HOST that it makes at each
 * start (keytool, into a temporary PKCS12 key store). The port it listens on takes the CONNECT of
 * a client whose https.proxyHost/https.proxyPort point here, and tunnels it to the HTTPS server.
 *
 * Start: java stubs/updateserver/UpdateServer.java PORT APK VERSION_CODE VERSION_NAME FORCE
 * (PORT 0 takes a free port; the first line printed names the port it listens on, the second the
 * key store and its password, for the client to trust its certificate.)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class UpdateServer {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");
    /** The host whose update service this replaces: MainActivity's update URL names it. */
    private static final String HOST = "m.app-host.example";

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

    public static void main(String[] args) throws Exception {
        if (args.length != 5) {
            System.err.println("usage: java UpdateServer.java PORT APK VERSION_CODE VERSION_NAME FORCE");
            System.exit(2);
        }
        UpdateServer release = new UpdateServer(Paths.get(args[1]), Integer.parseInt(args[2]), args[3],
                Integer.parseInt(args[4]));
        Path folder = Files.createTempDirectory("updateserver");
        Path keyStore = folder.resolve("update.p12");
        folder.toFile().deleteOnExit();
        keyStore.toFile().deleteOnExit();
        String password = Long.toHexString(new SecureRandom().nextLong());
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", keyStore.toString(), "-storetype", "PKCS12", "-storepass", password, "-alias", "update",
                "-keyalg", "EC", "-validity", "30", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST)
                .inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool could not make the certificate");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", release::handle);
        server.start();
        ServerSocket proxy = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("UpdateServer listening on " + proxy.getLocalPort());
        System.out.println("UpdateServer key store " + keyStore + " password " + password);
        while (true) {
            Socket client = proxy.accept();
            new Thread(() -> tunnel(client, server.getAddress())).start();
        }
    }

    /** Answers a client's CONNECT and carries the bytes both ways between it and the HTTPS server. */
    private static void tunnel(Socket client, InetSocketAddress https) {
        try (client) {
            InputStream in = client.getInputStream();
            StringBuilder head = new StringBuilder();
            while (head.indexOf("\r\n\r\n") < 0) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.append((char) b);
            }
            if (!head.toString().startsWith("CONNECT ")) {
                client.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            try (Socket server = new Socket(https.getAddress(), https.getPort())) {
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                Thread up = new Thread(() -> {
                    try {
                        in.transferTo(server.getOutputStream());
                        server.shutdownOutput();
                    } catch (IOException e) {
                        // The tunnel is closed from the other side.
                    }
                });
                up.start();
                server.getInputStream().transferTo(client.getOutputStream());
            }
        } catch (IOException e) {
            // The client went away.
        }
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
        String url = "https://" + host + "/" + apk.getFileName();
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
