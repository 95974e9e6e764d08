// Replacement for the app's API server (API._baseUrl), which can't be had here: a small working
// server on the JDK's own HTTP server that serves the routes API.java calls, under /pharm/v1/, each
// answered in plain text lines computed from the request and the data file beside it
// (api-data.txt). It listens on this machine's loopback address only.
//   Run by hand from the project's root:  java stubs/server/apiserver/ApiServer.java PORT [DATA_FILE]
//   Start in-process (tests):             new ApiServer(0, Path.of("stubs/server/apiserver/api-data.txt"))
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApiServer {

    private static final String ROOT = "/pharm/v1/";

    private final HttpServer server;
    private String credentials;
    private final List<String> regions = new ArrayList<>();
    private final Map<String, Integer> prices = new HashMap<>(); // "region/drugId" -> price
    private final Map<String, List<String>> info = new HashMap<>();

    /** Orders received, each its form fields; and the drug names reported as not found. */
    public final List<Map<String, String>> orders = new ArrayList<>();
    public final List<String> notFound = new ArrayList<>();

    public ApiServer(int port, Path dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            String[] f = line.trim().split(" ", 4);
            switch (f[0]) {
                case "auth": credentials = f[1]; break;
                case "region": regions.add(f[1]); break;
                case "price": prices.put(f[1] + "/" + f[2], Integer.parseInt(f[3])); break;
                case "info": info.computeIfAbsent(f[1], k -> new ArrayList<>()).add(line.trim().split(" ", 3)[2]); break;
                default: break; // comments and blank lines
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(ROOT, this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ApiServer api = new ApiServer(Integer.parseInt(args[0]),
                Path.of(args.length > 1 ? args[1] : "stubs/server/apiserver/api-data.txt"));
        System.out.println("API server at http://localhost:" + api.getPort() + ROOT);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String expected = "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
        String path = exchange.getRequestURI().getPath().substring(ROOT.length());
        List<String> answer = null;
        int status = 404;
        if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            status = 401;
        } else if (path.endsWith(".html")) {
            String[] route = path.substring(0, path.length() - ".html".length()).split("/");
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            answer = answer(exchange.getRequestMethod() + " " + route[0], route, form(body));
            status = answer == null ? 404 : 200;
        }
        byte[] out = answer == null ? new byte[0] : String.join("\n", answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    // The answer's lines, or null for a route it doesn't serve.
    private synchronized List<String> answer(String route, String[] path, Map<String, String> form) {
        switch (path.length + " " + route) {
            case "1 GET get-regions":
                return regions;
            case "3 GET get-price":
                Integer price = prices.get(path[1] + "/" + path[2]);
                return price == null ? List.of() : List.of(String.valueOf(price));
            case "2 POST post-order":
                return order(path[1], form);
            case "2 GET info":
                return info.getOrDefault(path[1], List.of());
            case "1 POST post-notfound":
                notFound.add(form.get("drug"));
                return List.of();
            default:
                return null;
        }
    }

    // Drugs come as "id-count,id-count"; the total sums each price in the region times its count.
    private List<String> order(String region, Map<String, String> form) {
        int total = 0;
        List<String> unknown = new ArrayList<>();
        for (String item : form.getOrDefault("drugs", "").split(",")) {
            String[] idCount = item.split("-");
            Integer price = prices.get(region + "/" + idCount[0]);
            if (price == null || idCount.length != 2) {
                unknown.add(item);
            } else {
                total += price * Integer.parseInt(idCount[1]);
            }
        }
        if (!unknown.isEmpty()) {
            return List.of("no price in " + region + " for " + String.join(",", unknown));
        }
        orders.add(form);
        return List.of("order " + orders.size(), "total " + total);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return fields;
    }
}
