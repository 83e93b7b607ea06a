// Stand-in for the push server (stubs/, see README): it commands devices, so it is not rebuilt.
// It answers each registration on https 127.0.0.1:443 with an empty JSON object, and keeps and
// prints the values received. Its certificate for push.newsapp.example is stubs/push-keystore.p12;
// the JVM trusts it through stubs/push-truststore.p12 (javax.net.ssl.trustStore).
package replacements;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * A plain TLS socket server: the JDK's HttpsServer does not get along with the TLS provider that
 * Robolectric installs, the sockets do.
 */
public class PushServer {

    public static final String PREFIX = "/push/register_gcm/";

    /**
     * The twelve values of each registration, in the order of the URL, decoded.
     */
    public static final List<List<String>> received = Collections.synchronizedList(new ArrayList<>());

    public void start(int port, File keystore, char[] password) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        SSLServerSocket server = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (true)
                try {
                    Socket socket = server.accept();
                    new Thread(() -> handle(socket), "push-server").start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }, "push-server");
        accept.setDaemon(true);
        accept.start();
    }

    private void handle(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String[] request = in.readLine().split(" ");
            while (!in.readLine().isEmpty()) {
                // headers
            }
            String path = request[1];
            String[] parts = path.startsWith(PREFIX) ? path.substring(PREFIX.length()).split("/", -1) : new String[0];
            OutputStream out = s.getOutputStream();
            if (parts.length != 12) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                return;
            }
            List<String> values = new ArrayList<>();
            for (String part : parts)
                values.add(URLDecoder.decode(part, StandardCharsets.UTF_8));
            received.add(values);
            System.out.println("push server: " + values.get(8) + " language=" + values.get(11)
                    + " registration id=" + values.get(3) + " values=" + values);
            out.write("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: 2\r\nConnection: close\r\n\r\n{}".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
