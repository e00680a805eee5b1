// Stand-in for the phone back end that HttpClient.SERVER_URL names, which this machine can't reach.
// It keeps each seller's activated devices in memory. Start it with: java stubs/PhoneBackend.java PORT
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class PhoneBackend {

    private final Map<String, Set<String>> devicesBySeller = new HashMap<>();

    public static HttpServer start(int port) throws IOException {
        PhoneBackend backend = new PhoneBackend();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/mphone/", backend::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("phone back end at http://127.0.0.1:" + server.getAddress().getPort() + "/mphone/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String api = exchange.getRequestURI().getPath().substring("/mphone/".length());
        String query = "POST".equals(exchange.getRequestMethod())
                ? read(exchange.getRequestBody()) : exchange.getRequestURI().getRawQuery();
        Map<String, String> params = parse(query);
        String seller = params.get("seller_id");
        String device = params.get("device_id");
        String answer;
        if (api.equals("activeTaoService")) {
            if (isEmpty(seller) || isEmpty(device)) {
                answer = error("seller_id and device_id are required");
            } else {
                devicesBySeller.computeIfAbsent(seller, k -> new LinkedHashSet<>()).add(device);
                answer = "{\"status\":200,\"message\":\"activated\",\"seller_id\":" + quote(seller)
                        + ",\"device_id\":" + quote(device) + "}";
            }
        } else if (api.equals("queryTaoServiceStatus")) {
            if (isEmpty(seller)) {
                answer = error("seller_id is required");
            } else {
                StringBuilder devices = new StringBuilder();
                for (String id : devicesBySeller.getOrDefault(seller, new LinkedHashSet<>())) {
                    devices.append(devices.length() == 0 ? "" : ",").append(quote(id));
                }
                answer = "{\"status\":200,\"message\":\"ok\",\"seller_id\":" + quote(seller)
                        + ",\"devices\":[" + devices + "]}";
            }
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = answer.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static String error(String message) {
        return "{\"status\":500,\"message\":" + quote(message) + "}";
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
