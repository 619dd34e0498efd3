/*
 * Keeps every identity, token, upload, device, ticket, tag, field and blip in memory for the life
 * of the process, and the synchronized handler runs one request at a time. Each request is logged,
 * then answer routes it by method and path to a status and a JSON string. The access endpoints map
 * an identity to a user id and issue a bearer token, which each /api/mobile route looks up before
 * anything else. Any RuntimeException, such as a body that is not the expected JSON, is answered
 * with 500 and the exception's text.
 */
package com.zendesk.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the Zendesk support server that the support SDK (com.zendesk) talks to; the real one
 * can't be had here. A small HTTP server on loopback that keeps what it is sent and answers from
 * it: the account's SDK settings (set by {@link #setSettings}), access tokens that it issues for
 * anonymous and JWT identities and checks as bearer on every /api/mobile call (401 otherwise),
 * uploads, push devices, requests (tickets), the users' tags and fields, and the blips. Point the SDK's base URL (the
 * zendeskUrl of ZendeskConfig.init) at {@link #url()}.
 */
public final class SupportServer {

    private static final Pattern SETTINGS = Pattern.compile("/api/mobile/sdk/settings/([^/]+)\\.json");
    private static final Pattern UPLOAD = Pattern.compile("/api/mobile/uploads/([^/]+)\\.json");
    private static final Pattern DEVICE = Pattern.compile("/api/mobile/push_notification_devices/([^/]+)\\.json");

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final List<String> received = new ArrayList<>();
    private final Map<String, String> settings = new HashMap<>();
    /** User id by identity key (anonymous SDK GUID or JWT), and by issued token. */
    private final Map<String, Long> users = new HashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<Long, String> emails = new HashMap<>();
    private final Map<String, byte[]> uploads = new LinkedHashMap<>();
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    private final Map<Long, Set<String>> tags = new HashMap<>();
    private final Map<Long, Map<String, String>> fields = new HashMap<>();
    private final Set<String> fieldKeys = new LinkedHashSet<>();
    private final List<JsonObject> blips = new ArrayList<>();
    private final List<JsonObject> requests = new ArrayList<>();

    /** Listens on 127.0.0.1 at the given port (0: any free one) once started. */
    public SupportServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /**
     * Runs the stand-in on its own: {@code SupportServer PORT APP_ID SETTINGS_JSON_FILE}, with the
     * account's settings for that application id read from the file.
     */
    public static void main(String[] args) throws IOException {
        SupportServer server = new SupportServer(Integer.parseInt(args[0]));
        server.setSettings(args[1], new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(args[2])), StandardCharsets.UTF_8));
        server.start();
        System.out.println("Support server at " + server.url());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL to hand to the SDK. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The account's mobile SDK settings (JSON) for an application id. */
    public synchronized void setSettings(String appId, String json) {
        settings.put(appId, json);
    }

    /** Forgets every issued token, as when the account revokes them. */
    public synchronized void revokeTokens() {
        tokens.clear();
    }

    /** "METHOD /path?query Authorization" of each request received, in order. */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    public synchronized byte[] upload(String token) {
        return uploads.get(token);
    }

    public synchronized Set<String> devices() {
        return new LinkedHashSet<>(devices.keySet());
    }

    public synchronized List<JsonObject> blips() {
        return new ArrayList<>(blips);
    }

    /** The requests received, each with its "id" and its requester's id and email. */
    public synchronized List<JsonObject> requests() {
        return new ArrayList<>(requests);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status;
        String answer;
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            received.add(method + " " + path + (query == null ? "" : "?" + query) + " " + auth);
            byte[] body = exchange.getRequestBody().readAllBytes();
            Object[] result = answer(method, path, query(query), auth, body);
            status = (Integer) result[0];
            answer = (String) result[1];
        } catch (RuntimeException e) {
            status = 500;
            answer = "{\"error\":\"" + e + "\"}";
        }
        byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object[] answer(String method, String path, Map<String, String> query, String auth, byte[] body) {
        Matcher m;
        if ("GET".equals(method) && (m = SETTINGS.matcher(path)).matches()) {
            String json = settings.get(m.group(1));
            return json == null ? reply(404, null) : reply(200, json);
        }
        if ("POST".equals(method) && path.equals("/access/sdk/anonymous")) {
            return issueToken(json(body).getAsJsonObject("user"), "sdk_guid");
        }
        if ("POST".equals(method) && path.equals("/access/sdk/jwt")) {
            return issueToken(json(body).getAsJsonObject("user"), "token");
        }
        if ("GET".equals(method) && path.equals("/embeddable_blip")) {
            String data = new String(Base64.getDecoder().decode(query.get("data")), StandardCharsets.UTF_8);
            blips.add(new JsonParser().parse(data).getAsJsonObject());
            return reply(200, null);
        }
        if (!path.startsWith("/api/mobile/")) {
            return reply(404, null);
        }
        Long user = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
        if (user == null) {
            return reply(401, "{\"error\":\"Unauthorized\"}");
        }
        if ("POST".equals(method) && path.equals("/api/mobile/uploads.json")) {
            String token = "upload-" + (uploads.size() + 1);
            uploads.put(token, body);
            return reply(201, "{\"upload\":{\"token\":\"" + token + "\"}}");
        }
        if ("DELETE".equals(method) && (m = UPLOAD.matcher(path)).matches()) {
            return reply(uploads.remove(m.group(1)) == null ? 404 : 204, null);
        }
        if ("POST".equals(method) && path.equals("/api/mobile/requests.json")) {
            JsonObject request = json(body).getAsJsonObject("request");
            request.addProperty("id", String.valueOf(requests.size() + 1));
            request.addProperty("requester_id", user);
            request.addProperty("requester_email", emails.get(user));
            requests.add(request);
            return reply(201, "{\"request\":" + request + "}");
        }
        if ("POST".equals(method) && path.equals("/api/mobile/push_notification_devices.json")) {
            JsonObject device = json(body).getAsJsonObject("push_notification_device");
            devices.put(device.get("identifier").getAsString(), device);
            return reply(201, "{\"push_notification_device\":" + device + "}");
        }
        if ("DELETE".equals(method) && (m = DEVICE.matcher(path)).matches()) {
            return reply(devices.remove(m.group(1)) == null ? 404 : 204, null);
        }
        Set<String> userTags = tags.computeIfAbsent(user, k -> new LinkedHashSet<>());
        Map<String, String> userFields = fields.computeIfAbsent(user, k -> new LinkedHashMap<>());
        if ("PUT".equals(method) && path.equals("/api/mobile/users/me.json")) {
            for (Map.Entry<String, JsonElement> field
                    : json(body).getAsJsonObject("user").getAsJsonObject("user_fields").entrySet()) {
                fieldKeys.add(field.getKey());
                userFields.put(field.getKey(), field.getValue().getAsString());
            }
        } else if ("POST".equals(method) && path.equals("/api/mobile/user_tags.json")) {
            for (JsonElement tag : json(body).getAsJsonArray("tags")) {
                userTags.add(tag.getAsString());
            }
        } else if ("DELETE".equals(method) && path.equals("/api/mobile/user_tags/destroy_many.json")) {
            for (String tag : query.get("tags").split(",")) {
                userTags.remove(tag.trim());
            }
        } else if ("GET".equals(method) && path.equals("/api/mobile/user_fields.json")) {
            JsonArray list = new JsonArray();
            for (String key : fieldKeys) {
                JsonObject field = new JsonObject();
                field.addProperty("key", key);
                field.addProperty("title", key);
                list.add(field);
            }
            return reply(200, "{\"user_fields\":" + list + "}");
        } else if (!("GET".equals(method) && path.equals("/api/mobile/users/me.json"))) {
            return reply(404, null);
        }
        JsonObject me = new JsonObject();
        me.addProperty("id", user);
        me.add("tags", gson.toJsonTree(userTags));
        me.add("user_fields", gson.toJsonTree(userFields));
        return reply(200, "{\"user\":" + me + "}");
    }

    private Object[] issueToken(JsonObject identityJson, String key) {
        JsonElement identity = identityJson.get(key);
        if (identity == null || identity.isJsonNull()) {
            return reply(400, "{\"error\":\"No identity\"}");
        }
        Long user = users.get(identity.getAsString());
        if (user == null) {
            // User ids run 1, 2, 3 in order of each identity's first sign-in, and a later sign-in
            // with the same identity string gets the same id back; an email sent with a later
            // sign-in replaces the earlier one.
            user = (long) users.size() + 1;
            users.put(identity.getAsString(), user);
        }
        if (identityJson.has("email")) {
            emails.put(user, identityJson.get("email").getAsString());
        }
        // Tokens follow a fixed pattern, "token-<user>-<count>": the first identity's first token
        // is "token-1-1" and its next one "token-1-2". Because revokeTokens() empties the map, the
        // count starts over, and the next token issued to user 1 after a revoke is "token-1-1"
        // again.
        String token = "token-" + user + "-" + (tokens.size() + 1);
        tokens.put(token, user);
        return reply(201, "{\"authentication\":{\"access_token\":\"" + token + "\",\"user_id\":" + user + "}}");
    }

    private static Object[] reply(int status, String json) {
        return new Object[]{status, json};
    }

    private static JsonObject json(byte[] body) {
        return new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return query;
    }

}
