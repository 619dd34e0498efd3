/*
 * Keeps all its state behind one lock: the test-side methods and each HTTP request synchronize on
 * the server and share the entries map, the change counter and the link table, so a change made
 * between two list calls shows up in the next page.
 */
package com.dropbox.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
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
 * STAND-IN for the Dropbox API v2 server, which can't be had here. A small HTTP server on loopback
 * that keeps one account's files (with their bytes), numbers every change, and answers the calls
 * the app makes through the Dropbox SDK: users/get_current_account, files/list_folder (recursive,
 * with deleted entries), files/list_folder/continue (pages of pageSize entries; the cursor is the
 * last change seen), files/get_temporary_link, and the temporary links' content. The API takes only
 * access tokens the account granted (401 invalid_access_token otherwise). Point the app's settings
 * for "https://api.dropboxapi.com/" at {@link #url()}.
 */
public final class DropboxServer {
    private static final class Entry {
        String path;
        byte[] bytes;
        boolean deleted;
        long changeId;
    }

    private final HttpServer server;
    private final String accountId, displayName;
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, Entry> entries = new LinkedHashMap<>();
    private final Map<String, String> links = new HashMap<>();
    private long lastChangeId = 0;
    private int pageSize = 100;

    /** accountId: 40 characters, as Dropbox's are ("dbid:..."). */
    public DropboxServer(String accountId, String displayName) throws IOException {
        this.accountId = accountId;
        this.displayName = displayName;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized void grant(String token) {
        tokens.add(token);
    }

    public synchronized void revokeAll() {
        tokens.clear();
    }

    public synchronized void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /** Adds a file at a path such as "/Music/Album/a.mp3", with its folders. */
    public synchronized void addFile(String path, byte[] bytes) {
        for (int slash = path.indexOf('/', 1); slash != -1; slash = path.indexOf('/', slash + 1))
            if (!entries.containsKey(path.substring(0, slash).toLowerCase()))
                put(path.substring(0, slash), null);
        put(path, bytes);
    }

    public synchronized void delete(String path) {
        Entry e = entries.get(path.toLowerCase());
        e.deleted = true;
        e.changeId = ++lastChangeId;
    }

    private void put(String path, byte[] bytes) {
        Entry e = new Entry();
        e.path = path;
        e.bytes = bytes;
        e.changeId = ++lastChangeId;
        entries.put(path.toLowerCase(), e);
    }

    private static JsonObject metadata(Entry e) {
        JsonObject o = new JsonObject();
        o.addProperty(".tag", e.deleted ? "deleted" : e.bytes == null ? "folder" : "file");
        o.addProperty("name", e.path.substring(e.path.lastIndexOf('/') + 1));
        o.addProperty("path_lower", e.path.toLowerCase());
        o.addProperty("path_display", e.path);
        if (!e.deleted)
            o.addProperty("id", "id:" + Integer.toHexString(e.path.toLowerCase().hashCode()));
        if (!e.deleted && e.bytes != null) {
            // Every file gets the same fixed client and server modification time, where Dropbox
            // reports each file's own.
            o.addProperty("client_modified", "2024-05-01T12:00:00Z");
            o.addProperty("server_modified", "2024-05-01T12:00:00Z");
            o.addProperty("rev", String.format("%09x", e.changeId));
            o.addProperty("size", e.bytes.length);
        }
        return o;
    }

    private JsonObject page(long since) {
        List<Entry> changed = new ArrayList<>();
        for (Entry e : entries.values())
            if (e.changeId > since)
                changed.add(e);
        changed.sort((a, b) -> Long.compare(a.changeId, b.changeId));
        JsonArray list = new JsonArray();
        List<Entry> shown = changed.subList(0, Math.min(pageSize, changed.size()));
        for (Entry e : shown)
            list.add(metadata(e));
        JsonObject o = new JsonObject();
        o.add("entries", list);
        // The cursor is readable text, "c" and then a change number, where Dropbox's cursors are
        // opaque; an empty page points at the last change.
        o.addProperty("cursor", "c" + (shown.isEmpty() ? lastChangeId : shown.get(shown.size() - 1).changeId));
        o.addProperty("has_more", changed.size() > pageSize);
        return o;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/link/")) {
            Entry e = entries.get(links.get(path.substring("/link/".length(), path.lastIndexOf('/'))));
            send(exchange, e != null && !e.deleted ? 200 : 404, e != null && !e.deleted ? e.bytes : new byte[0]);
            return;
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
            error(exchange, 401, "invalid_access_token");
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject args = body.trim().startsWith("{") ? new JsonParser().parse(body).getAsJsonObject() : new JsonObject();

        if (path.equals("/2/users/get_current_account")) {
            JsonObject name = new JsonObject();
            name.addProperty("given_name", displayName);
            name.addProperty("surname", "");
            name.addProperty("familiar_name", displayName);
            name.addProperty("display_name", displayName);
            name.addProperty("abbreviated_name", displayName.substring(0, 1));
            JsonObject type = new JsonObject();
            type.addProperty(".tag", "basic");
            JsonObject root = new JsonObject();
            root.addProperty(".tag", "user");
            root.addProperty("root_namespace_id", "1");
            root.addProperty("home_namespace_id", "1");
            JsonObject o = new JsonObject();
            o.addProperty("account_id", accountId);
            o.add("name", name);
            o.addProperty("email", "listener@example.com");
            o.addProperty("email_verified", true);
            o.addProperty("disabled", false);
            o.addProperty("locale", "en");
            o.addProperty("referral_link", url() + "referrals");
            o.addProperty("is_paired", false);
            o.add("account_type", type);
            o.add("root_info", root);
            send(exchange, 200, o);
        } else if (path.equals("/2/files/list_folder")) {
            // Unlike Dropbox, list_folder ignores its arguments: it always lists every entry from
            // the first change, deleted ones included, whatever path, recursive or include_deleted
            // flag was asked.
            send(exchange, 200, page(0));
        } else if (path.equals("/2/files/list_folder/continue")) {
            String cursor = args.get("cursor").getAsString();
            if (!cursor.matches("c\\d+"))
                error(exchange, 409, "reset");
            else
                send(exchange, 200, page(Long.parseLong(cursor.substring(1))));
        } else if (path.equals("/2/files/get_temporary_link")) {
            Entry e = entries.get(args.get("path").getAsString().toLowerCase());
            if (e == null || e.deleted || e.bytes == null) {
                error(exchange, 409, "path");
                return;
            }
            // Links made here never expire while the server runs, where Dropbox's temporary links
            // do expire.
            String link = UUID.randomUUID().toString();
            links.put(link, e.path.toLowerCase());
            JsonObject o = new JsonObject();
            o.add("metadata", metadata(e));
            o.addProperty("link", url() + "link/" + link + e.path.substring(e.path.lastIndexOf('/')));
            send(exchange, 200, o);
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static void error(HttpExchange exchange, int status, String tag) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty(".tag", tag);
        JsonObject o = new JsonObject();
        o.addProperty("error_summary", tag + "/");
        o.add("error", error);
        send(exchange, status, o);
    }


    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, status, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
