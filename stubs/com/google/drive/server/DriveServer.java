/*
 * Keeps the whole drive in memory for the server's lifetime and serves every request through one
 * synchronized handler, on the same lock as the test methods; unlike the real API, JSON replies
 * carry no Content-Type header and hold only a few of the real resource fields.
 */
package com.google.drive.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * STAND-IN for the Google Drive REST v2 server, which can't be had here. A small HTTP server on
 * loopback that keeps a drive of files (with their bytes) in folders under "My Drive", numbers
 * every change, and answers the calls the app makes: about, changes (from a start change id, a
 * page of maxResults with a nextLink), files/{id} (title and parents), files/{id}?alt=media (the
 * bytes) and files/{id}/trash. Every call needs a token that the account has granted, as bearer or
 * as access_token; others get 401. Point the app's setting for "https://www.googleapis.com/drive/v2/"
 * at {@link #url()}.
 */
public final class DriveServer {
    private static final String FOLDER = "application/vnd.google-apps.folder";

    private static final class File {
        String id, title, mimeType, parentId;
        byte[] bytes;
        boolean trashed, deleted;
        long changeId;
    }

    private final HttpServer server;
    private final String accountName;
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, File> files = new LinkedHashMap<>();
    private final List<String> received = new ArrayList<>();
    private long lastChangeId = 0;

    public DriveServer(String accountName) throws IOException {
        this.accountName = accountName;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        File root = put("root", "My Drive", FOLDER, null, null);
        root.changeId = 0;
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/drive/v2/";
    }

    /** A token that the account granted to the app. */
    public synchronized void grant(String token) {
        tokens.add(token);
    }

    public synchronized void revokeAll() {
        tokens.clear();
    }

    /** "METHOD /path?query" of each request received, in order. */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    /** Adds a file at a path such as "Music/Album/a.mp3", making its folders; returns its id. */
    public synchronized String addFile(String path, String mimeType, byte[] bytes) {
        String parent = "root";
        String[] names = path.split("/");
        for (int i = 0; i < names.length - 1; i++) {
            String folder = find(parent, names[i]);
            parent = folder != null ? folder : put(null, names[i], FOLDER, parent, null).id;
        }
        return put(null, names[names.length - 1], mimeType, parent, bytes).id;
    }

    /** Deletes a file for good, as another device would. */
    public synchronized void delete(String id) {
        File f = files.get(id);
        f.deleted = true;
        f.changeId = ++lastChangeId;
    }

    public synchronized boolean isTrashed(String id) {
        return files.get(id).trashed;
    }

    private String find(String parent, String title) {
        for (File f : files.values())
            if (!f.deleted && title.equals(f.title) && parent.equals(f.parentId))
                return f.id;
        return null;
    }

    private File put(String id, String title, String mimeType, String parentId, byte[] bytes) {
        File f = new File();
        f.id = id != null ? id : "f" + (files.size() + 1);
        f.title = title;
        f.mimeType = mimeType;
        f.parentId = parentId;
        f.bytes = bytes;
        f.changeId = ++lastChangeId;
        files.put(f.id, f);
        return f;
    }

    private JsonObject toJson(File f) {
        JsonObject o = new JsonObject();
        o.addProperty("id", f.id);
        o.addProperty("title", f.title);
        o.addProperty("mimeType", f.mimeType);
        JsonArray parents = new JsonArray();
        if (f.parentId != null) {
            JsonObject p = new JsonObject();
            p.addProperty("id", f.parentId);
            parents.add(p);
        }
        o.add("parents", parents);
        if (f.bytes != null)
            o.addProperty("fileSize", String.valueOf(f.bytes.length));
        JsonObject labels = new JsonObject();
        labels.addProperty("trashed", f.trashed);
        o.add("labels", labels);
        return o;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/drive/v2/".length());
        String rawQuery = exchange.getRequestURI().getRawQuery();
        received.add(exchange.getRequestMethod() + " /" + path + (rawQuery != null ? "?" + rawQuery : ""));
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null)
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : query.get("access_token");
        if (token == null || !tokens.contains(token)) {
            // Error bodies hold only the code (and a message for 401), without the errors list of
            // the real API's error replies; paths outside about, changes and files get 404 with no
            // body at all.
            send(exchange, 401, "{\"error\":{\"code\":401,\"message\":\"Invalid Credentials\"}}".getBytes(StandardCharsets.UTF_8));
            return;
        }

        if (path.equals("about")) {
            long used = 0;
            for (File f : files.values())
                if (!f.deleted && f.bytes != null)
                    used += f.bytes.length;
            JsonObject o = new JsonObject();
            o.addProperty("name", accountName);
            // The quota total is a fixed figure, and bytes in trash always read 0 even though
            // trashed files keep their bytes and count in quotaBytesUsed, whereas the real service
            // reports trash use.
            o.addProperty("quotaBytesTotal", "16106127360");
            o.addProperty("quotaBytesUsed", String.valueOf(used));
            o.addProperty("quotaBytesUsedAggregate", String.valueOf(used));
            o.addProperty("quotaBytesUsedInTrash", "0");
            send(exchange, 200, o);
        } else if (path.equals("changes")) {
            long start = query.containsKey("startChangeId") ? Long.parseLong(query.get("startChangeId")) : 1;
            int max = query.containsKey("maxResults") ? Integer.parseInt(query.get("maxResults")) : 100;
            List<File> changed = new ArrayList<>();
            for (File f : files.values())
                if (f.changeId >= start && f.changeId > 0)
                    changed.add(f);
            changed.sort((a, b) -> Long.compare(a.changeId, b.changeId));
            JsonArray items = new JsonArray();
            for (File f : changed.subList(0, Math.min(max, changed.size()))) {
                JsonObject change = new JsonObject();
                change.addProperty("id", String.valueOf(f.changeId));
                change.addProperty("fileId", f.id);
                change.addProperty("deleted", f.deleted);
                if (!f.deleted)
                    change.add("file", toJson(f));
                items.add(change);
            }
            JsonObject o = new JsonObject();
            o.add("items", items);
            o.addProperty("largestChangeId", String.valueOf(lastChangeId));
            if (changed.size() > max)
                o.addProperty("nextLink", url() + "changes?startChangeId=" + changed.get(max).changeId + "&maxResults=" + max);
            send(exchange, 200, o);
        } else if (path.startsWith("files/")) {
            String[] parts = path.substring("files/".length()).split("/");
            File f = files.get(parts[0]);
            if (f == null || f.deleted) {
                send(exchange, 404, "{\"error\":{\"code\":404}}".getBytes(StandardCharsets.UTF_8));
            } else if (parts.length == 2 && parts[1].equals("trash") && exchange.getRequestMethod().equals("POST")) {
                f.trashed = true;
                f.changeId = ++lastChangeId;
                send(exchange, 200, toJson(f));
            } else if ("media".equals(query.get("alt"))) {
                exchange.getResponseHeaders().set("Content-Type", f.mimeType);
                send(exchange, 200, f.bytes);
            } else {
                send(exchange, 200, toJson(f));
            }
        } else {
            send(exchange, 404, new byte[0]);
        }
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
