/*
 * Stand-in for the app's servers and the payment gateway, for the tests and the start command only.
 * It replaces the store API and the nutritional-test API (portal.example), the account web service
 * (api.example) and the payment gateway (www.pagador.com.br, homologacao.braspag.com.br), whose
 * names stubs/hosts points at this machine. An HTTPS server on 127.0.0.1:443 with the key pair
 * target/stub.jks made at build time (or the file named by -Dstub.keystore); its state starts from
 * stubs/data.json and changes with the requests (Store), the gateway answers in Gateway.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public final class Backend {

    static final String STORE = "/app/store/webservices/json/";
    static final String TEST_API = "/mobile/api/";
    static final String ACCOUNT = "/nutrilite-dev/webservices/json/";
    static final String PAYMENT = "/webservice/pagadorTransaction.asmx";
    static final String ANTIFRAUD = "/AntiFraudews/antifraud.asmx";
    static final String FILES = "/stub/";

    private static final Map<String, String> FILE_TYPES = Map.of(
            "diet.pdf", "application/pdf",
            "product.png", "image/png");

    private static boolean started;
    // The billing switch: only a test's own call changes it.
    private static volatile boolean paymentsAuthorized;
    // A slow server, set by a test: the next request on this path is answered this late.
    private static volatile String latePath;
    private static volatile long lateMillis;
    // Every request as {path, parameters}, in arrival order.
    private static final List<Object[]> RECEIVED = new ArrayList<>();

    private static Store store;
    private static Gateway gateway;

    private Backend() {
    }

    /** Starts the stand-in once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            store = new Store(new JSONObject(Files.readString(Path.of("stubs", "data.json"))));
            gateway = new Gateway();
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            server.createContext("/", Backend::handle);
            // No executor: requests are answered one at a time, in order.
            server.start();
        } catch (BindException e) {
            // Robolectric loads this class once per sandbox: the copy of another sandbox serves.
            System.err.println("Backend stand-in: 127.0.0.1:443 already in use (" + e.getMessage() + ")");
        } catch (Exception e) {
            throw new IllegalStateException("Backend stand-in did not start", e);
        }
        started = true;
    }

    /**
     * The parameters received on the paths ending with pathSuffix (e.g. "location", "purchase",
     * "store/webservices/json/authentication"), in arrival order. For the gateway's SOAP calls
     * they are the texts of the request's leaf elements plus "SOAPAction".
     */
    public static List<Map<String, String>> received(String pathSuffix) {
        List<Map<String, String>> list = new ArrayList<>();
        synchronized (RECEIVED) {
            for (Object[] request : RECEIVED) {
                String path = (String) request[0];
                if (path.equals(pathSuffix) || path.endsWith("/" + pathSuffix)) {
                    @SuppressWarnings("unchecked")
                    Map<String, String> parameters = (Map<String, String>) request[1];
                    list.add(new LinkedHashMap<>(parameters));
                }
            }
        }
        return list;
    }

    /** The billing switch: false (the default) answers every authorization "not authorized". */
    public static void setPaymentsAuthorized(boolean authorized) {
        paymentsAuthorized = authorized;
    }

    /** The next request on a path ending with pathSuffix gets its answer only after millis. */
    public static void answerLate(String pathSuffix, long millis) {
        lateMillis = millis;
        latePath = pathSuffix;
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        File file = new File(System.getProperty("stub.keystore", "target/stub.jks"));
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(KeyStore.getInstance(file, password), password);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keys.getKeyManagers(), null, null);
        // Sets up the JDK's TLS classes now, before Robolectric adds Conscrypt, whose EC parameters
        // they cannot initialise with.
        context.createSSLEngine();
        return context;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] answer;
        try {
            if (path.startsWith(FILES) && FILE_TYPES.containsKey(path.substring(FILES.length()))) {
                String name = path.substring(FILES.length());
                type = FILE_TYPES.get(name);
                answer = Files.readAllBytes(Path.of("stubs", name));
            } else if (path.equals(PAYMENT) || path.equals(ANTIFRAUD)) {
                String action = exchange.getRequestHeaders().getFirst("SOAPAction");
                action = action == null ? "" : action.replace("\"", "");
                action = action.substring(action.lastIndexOf('/') + 1);
                Map<String, String> fields = Gateway.fields(new String(body, StandardCharsets.UTF_8));
                fields.put("SOAPAction", action);
                record(path, fields);
                type = "text/xml; charset=utf-8";
                String xml;
                synchronized (gateway) {
                    xml = gateway.answer(action, fields, paymentsAuthorized);
                }
                code = xml.contains("<soap:Fault>") ? 500 : 200;
                answer = xml.getBytes(StandardCharsets.UTF_8);
            } else {
                Map<String, String> parameters = parameters(exchange, body);
                record(path, parameters);
                JSONObject json;
                synchronized (store) {
                    json = store.answer(path, parameters);
                }
                if (json == null) {
                    code = 404;
                    json = Store.error("Caminho desconhecido: " + path);
                }
                answer = json.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            answer = Store.error(String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8);
        }
        if (latePath != null && path.endsWith("/" + latePath)) {
            latePath = null;
            try {
                Thread.sleep(lateMillis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static void record(String path, Map<String, String> parameters) {
        synchronized (RECEIVED) {
            RECEIVED.add(new Object[] {path, new LinkedHashMap<>(parameters)});
        }
    }

    /** Query parameters, then the url-encoded form in the body (in its declared charset). */
    private static Map<String, String> parameters(HttpExchange exchange, byte[] body) {
        Map<String, String> parameters = new LinkedHashMap<>();
        decode(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, parameters);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Charset charset = StandardCharsets.UTF_8;
        if (type != null && type.toLowerCase().contains("charset=")) {
            charset = Charset.forName(type.substring(type.toLowerCase().indexOf("charset=") + 8).trim());
        }
        decode(new String(body, StandardCharsets.ISO_8859_1), charset, parameters);
        return parameters;
    }

    private static void decode(String form, Charset charset, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            into.put(URLDecoder.decode(name, charset), URLDecoder.decode(value, charset));
        }
    }
}
