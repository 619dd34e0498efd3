/*
 * Imitates the Microsoft identity platform's token endpoints and a Graph drive on loopback,
 * keeping items, codes and tokens in memory. It differs from the real services where noted below,
 * most of all in that client ids, secrets and redirect URIs are never checked and access tokens
 * never expire.
 */
package com.microsoft.onedrive.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * STAND-IN for OneDrive for Business: the Microsoft identity platform's OAuth pages and the Graph
 * drive API, which can't be had here. A small HTTP server on loopback with two roots:
 * "/oauth2/v2.0/" answers authorize (redirects to the redirect_uri with a new code, as when the
 * user has signed in) and token (authorization_code and refresh_token grants; an unknown code or
 * refresh token gets 400 invalid_grant; as with the real service, a used refresh token stays valid until
 * {@link #revokeAll()} signs the app out), and "/v1.0/me/" keeps a drive of files (with their bytes)
 * in folders under root, numbers every change, and answers drive, drive/root/delta (pages of
 * pageSize items, then a deltaLink whose token is the last change seen), drive/items/{id},
 * drive/items/{id}/content (302 to a pre-authenticated link) and DELETE drive/items/{id}. The API
 * takes only live access tokens (401 otherwise). Point the app's settings for the login and Graph
 * base URLs at {@link #loginUrl()} and {@link #apiUrl()}.
 */
public final class OneDriveServer {
    private static final class Item {
        String id, name, parentId;
        byte[] bytes;
        boolean deleted;
        long changeId;
    }

    private final HttpServer server;
    private final String userId, displayName;
    private final Set<String> codes = new HashSet<>(), refreshTokens = new HashSet<>(), accessTokens = new HashSet<>();
    private final Map<String, Item> items = new LinkedHashMap<>();
    private final Map<String, String> links = new HashMap<>();
    private final List<String> received = new ArrayList<>();
    private long lastChangeId = 0;
    private int pageSize = 100;
    /**
     * Only reported as expires_in: an issued access token keeps working here until revokeAll,
     * whereas the real platform rejects it once this many seconds have passed.
     */
    private int expiresIn = 3600;

    public OneDriveServer(String userId, String displayName) throws IOException {
        this.userId = userId;
        this.displayName = displayName;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        Item root = put("root", "root", null, null);
        root.changeId = 0;
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String loginUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/oauth2/v2.0/";
    }

    public String apiUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1.0/me/";
    }

    public synchronized void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /** Lifetime in seconds of the access tokens issued from now on. */
    public synchronized void setExpiresIn(int seconds) {
        this.expiresIn = seconds;
    }

    /** Signs the app out of the account: every token stops working. */
    public synchronized void revokeAll() {
        refreshTokens.clear();
        accessTokens.clear();
    }

    /** "METHOD /path?query" of each request received, in order. */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    /** Adds a file at a path such as "Music/Album/a.mp3", making its folders; returns its id. */
    public synchronized String addFile(String path, byte[] bytes) {
        String parent = "root";
        String[] names = path.split("/");
        for (int i = 0; i < names.length - 1; i++) {
            String folder = null;
            for (Item it : items.values())
                if (!it.deleted && it.bytes == null && names[i].equals(it.name) && parent.equals(it.parentId))
                    folder = it.id;
            parent = folder != null ? folder : put(null, names[i], parent, null).id;
        }
        return put(null, names[names.length - 1], parent, bytes).id;
    }

    public synchronized void delete(String id) {
        Item it = items.get(id);
        // Marks only this item, so deleting a folder here leaves its children in place, still
        // listed and downloadable, unlike OneDrive, which removes a folder's contents with it.
        it.deleted = true;
        it.changeId = ++lastChangeId;
    }

    public synchronized boolean exists(String id) {
        return items.containsKey(id) && !items.get(id).deleted;
    }

    private Item put(String id, String name, String parentId, byte[] bytes) {
        Item it = new Item();
        it.id = id != null ? id : "ITEM" + (items.size() + 1);
        it.name = name;
        it.parentId = parentId;
        it.bytes = bytes;
        it.changeId = ++lastChangeId;
        items.put(it.id, it);
        return it;
    }

    private String pathOf(String id) {
        Item it = items.get(id);
        return it.parentId == null ? "/drive/root:" : pathOf(it.parentId) + "/" + it.name;
    }

    private JsonObject toJson(Item it) {
        JsonObject o = new JsonObject();
        o.addProperty("id", it.id);
        if (it.deleted) {
            o.add("deleted", new JsonObject());
            return o;
        }
        o.addProperty("name", it.name);
        if (it.parentId != null) {
            JsonObject ref = new JsonObject();
            ref.addProperty("id", it.parentId);
            ref.addProperty("path", pathOf(it.parentId));
            o.add("parentReference", ref);
        }
        if (it.bytes == null) {
            o.add("folder", new JsonObject());
        } else {
            o.addProperty("size", it.bytes.length);
            JsonObject file = new JsonObject();
            file.addProperty("mimeType", it.name.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream");
            o.add("file", file);
        }
        return o;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        received.add(method + " " + path + (rawQuery != null ? "?" + rawQuery : ""));
        Map<String, String> params = parse(rawQuery);
        if (method.equals("POST"))
            params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));

        if (path.startsWith("/oauth2/v2.0/")) {
            String endpoint = path.substring("/oauth2/v2.0/".length());
            if (endpoint.equals("authorize")) {
                String code = UUID.randomUUID().toString();
                codes.add(code);
                // The state parameter is not passed back on this redirect, although the real
                // authorize endpoint returns it when one is sent; client_id and scope are not
                // checked either.
                exchange.getResponseHeaders().set("Location", params.get("redirect_uri") + "?code=" + URLEncoder.encode(code, "UTF-8"));
                send(exchange, 302, new byte[0]);
            } else if (endpoint.equals("token")) {
                // The real token endpoint compares client_id, client_secret and redirect_uri and
                // rejects a mismatch; only the code or refresh token is checked here.
                boolean ok = "authorization_code".equals(params.get("grant_type")) ? codes.remove(params.get("code"))
                        : "refresh_token".equals(params.get("grant_type")) && refreshTokens.contains(params.get("refresh_token"));
                if (!ok) {
                    send(exchange, 400, "{\"error\":\"invalid_grant\"}".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                JsonObject o = new JsonObject();
                o.addProperty("token_type", "Bearer");
                o.addProperty("scope", "https://graph.microsoft.com/Files.ReadWrite");
                o.addProperty("expires_in", String.valueOf(expiresIn));
                o.addProperty("access_token", issue(accessTokens));
                o.addProperty("refresh_token", issue(refreshTokens));
                send(exchange, 200, o);
            } else {
                send(exchange, 404, new byte[0]);
            }
            return;
        }

        if (path.startsWith("/content/")) {
            String id = links.get(path.substring("/content/".length()));
            exchange.getResponseHeaders().set("Content-Type", id != null && items.get(id).name.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream");
            send(exchange, id != null && exists(id) ? 200 : 404, id != null && exists(id) ? items.get(id).bytes : new byte[0]);
            return;
        }

        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || !accessTokens.contains(auth.substring(7))) {
            send(exchange, 401, "{\"error\":{\"code\":\"InvalidAuthenticationToken\"}}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String api = path.substring("/v1.0/me/".length());
        if (api.equals("drive")) {
            long used = 0;
            for (Item it : items.values())
                if (!it.deleted && it.bytes != null)
                    used += it.bytes.length;
            JsonObject user = new JsonObject();
            user.addProperty("id", userId);
            user.addProperty("displayName", displayName);
            JsonObject owner = new JsonObject();
            owner.add("user", user);
            JsonObject quota = new JsonObject();
            // A fixed 1 TiB total, with remaining worked out from the bytes of live files; the
            // real quota reports the account's own total and also gives used, deleted and state.
            quota.addProperty("total", 1099511627776L);
            quota.addProperty("remaining", 1099511627776L - used);
            JsonObject o = new JsonObject();
            o.add("owner", owner);
            o.add("quota", quota);
            send(exchange, 200, o);
        } else if (api.equals("drive/root/delta")) {
            // The token here is a plain change number, while Graph's delta tokens are opaque, so
            // only passing back the returned link behaves the same against the real API.
            long since = params.containsKey("token") ? Long.parseLong(params.get("token")) : 0;
            List<Item> changed = new ArrayList<>();
            for (Item it : items.values())
                if (it.changeId > since)
                    changed.add(it);
            changed.sort((a, b) -> Long.compare(a.changeId, b.changeId));
            JsonArray value = new JsonArray();
            for (Item it : changed.subList(0, Math.min(pageSize, changed.size())))
                value.add(toJson(it));
            JsonObject o = new JsonObject();
            o.add("value", value);
            if (changed.size() > pageSize)
                o.addProperty("@odata.nextLink", apiUrl() + "drive/root/delta?token=" + changed.get(pageSize - 1).changeId);
            else
                o.addProperty("@odata.deltaLink", apiUrl() + "drive/root/delta?token=" + lastChangeId);
            send(exchange, 200, o);
        } else if (api.startsWith("drive/items/")) {
            String[] parts = api.substring("drive/items/".length()).split("/");
            String id = URLDecoder.decode(parts[0], "UTF-8");
            if (!exists(id)) {
                send(exchange, 404, "{\"error\":{\"code\":\"itemNotFound\"}}".getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("DELETE")) {
                delete(id);
                send(exchange, 204, new byte[0]);
            } else if (parts.length == 2 && parts[1].equals("content")) {
                String link = UUID.randomUUID().toString();
                links.put(link, id);
                exchange.getResponseHeaders().set("Location", "http://127.0.0.1:" + server.getAddress().getPort() + "/content/" + link);
                send(exchange, 302, new byte[0]);
            } else {
                send(exchange, 200, toJson(items.get(id)));
            }
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static String issue(Set<String> tokens) {
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return token;
    }

    private static Map<String, String> parse(String text) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (text != null && !text.isEmpty())
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        return map;
    }


    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        send(exchange, status, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
