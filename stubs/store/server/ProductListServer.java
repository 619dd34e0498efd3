// Stand-in for the store's product list server (not to be had here): serves the product list on loopback.
package store.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * STAND-IN for the store's product list server, which can't be had here. A small HTTP server on
 * loopback that answers {@code GET /products} with the products it holds as {@code {"results":[...]}},
 * the form FeatureFetcher reads; any other path is 404. Point the app's setting
 * "Url:" + StoreActivity.productsUrl at {@link #url()} + "products".
 * On its own: {@code ProductListServer PORT PRODUCTS_JSON_FILE} serves the file's "results".
 */
public final class ProductListServer {
    private final HttpServer server;
    private final JSONArray products = new JSONArray();

    public ProductListServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Adds a product (its fields as FeatureFetcher names them). */
    public synchronized void add(JSONObject product) {
        products.put(product);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        synchronized (this) {
            body = ("{\"results\":" + products + "}").getBytes(StandardCharsets.UTF_8);
        }
        boolean found = "GET".equals(exchange.getRequestMethod()) && "/products".equals(exchange.getRequestURI().getPath());
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
        if (found) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    public static void main(String[] args) throws Exception {
        ProductListServer server = new ProductListServer(Integer.parseInt(args[0]));
        JSONArray results = new JSONObject(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8)).getJSONArray("results");
        for (int i = 0; i < results.length(); i++)
            server.add(results.getJSONObject(i));
        System.out.println("products at " + server.url() + "products");
    }
}
