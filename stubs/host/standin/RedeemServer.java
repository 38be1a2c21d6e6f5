// Stand-in for the code-redemption (licence) servers info.example, codes.example and activation.example: answers the info requests with a description and refuses every code.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The code's URLs stay as they are: the JVM runs with -Djdk.net.hosts.file=stubs/host/hosts
 * (the three hosts at 127.0.0.1) and trusts this server's self-signed certificate, made by keytool
 * at build time, through -Djavax.net.ssl.trustStore (the same PKCS12 file, password in
 * javax.net.ssl.trustStorePassword). HTTPS listens on 443 and HTTP on 80, as the URLs say.
 */
public final class RedeemServer implements HttpHandler {
    public static final String DESCRIPTION = "Gib hier deinen Freischalt-Code ein.";
    private static final String KEY = "standin.RedeemServer.requests";

    private final List<String> requests;

    private RedeemServer(List<String> requests) {
        this.requests = requests;
    }

    /**
     * Starts the stand-in once per JVM (test sandboxes load this class more than once) and returns
     * the requests it has seen, each as "METHOD host path?query body".
     */
    @SuppressWarnings("unchecked")
    public static List<String> start() throws Exception {
        Properties properties = System.getProperties();
        synchronized (properties) {
            List<String> requests = (List<String>) properties.get(KEY);
            if (requests == null) {
                requests = new CopyOnWriteArrayList<String>();
                RedeemServer handler = new RedeemServer(requests);
                InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
                final HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                https.createContext("/", handler);
                final HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
                http.createContext("/", handler);
                // Started from a daemon thread, so their threads are daemons and never keep the JVM alive.
                Thread starter = new Thread(() -> {
                    https.start();
                    http.start();
                });
                starter.setDaemon(true);
                starter.start();
                starter.join();
                properties.put(KEY, requests);
            }
            return requests;
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            store.load(in, password);
        }
        // The JDK's own TLS, whatever provider a test host has put first.
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host") + " "
                + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body));
        String path = exchange.getRequestURI().getPath();
        int status = path.equals("/api/info") ? 200 : path.equals("/api/redeem") ? 403 : 404;
        String json = status == 200 ? "{\"description\": \"" + DESCRIPTION + "\"}"
                : status == 403 ? "{\"error\": \"code refused\"}" : "{\"error\": \"not found\"}";
        byte[] answer = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }
}
