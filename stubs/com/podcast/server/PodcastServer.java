/*
 * Holds registered feeds and enclosures in memory and serves them on loopback. Directory searches
 * are answered by parsing each held feed's channel again on every request. Unlike the real hosts,
 * a feed is served exactly as stored, and the Digest nonce stays the same for the server's whole
 * life and is never reported stale.
 */
package com.podcast.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * STAND-IN for the outside podcast servers, which can't be had here: the feeds' hosts, the hosts of
 * their enclosures, and the podcast directory (search and categories). A small HTTP server on
 * loopback serving what a test or a run gives it:
 * <ul>
 * <li>{@code /feeds/NAME}: an RSS feed (served as it was given, valid XML or not), in the
 * directory categories given with it;</li>
 * <li>{@code /files/NAME}: an enclosure's bytes, optionally behind Basic or Digest auth (401 with
 * the challenge otherwise);</li>
 * <li>{@code /search?term=..}: the directory search, answered from the feeds it holds whose title or
 * author contains the term ({@code results[]} with feedUrl, collectionName, artistName,
 * artworkUrl600);</li>
 * <li>{@code /category?catid=..&start=..&per_page=..}: a category's feeds, a page at a time
 * ({@code results[]} with feed_url, title, author, description, image_url, and total, start). The
 * signature {@code h} is not checked: its key stays hidden.</li>
 * </ul>
 * Point the app's settings for "https://itunes.apple.com/" and
 * "https://cf.catalog.example/api/v1/podcasts/" at {@link #url()}.
 * On its own: {@code PodcastServer PORT FEED_FILE...} serves each file as /feeds/ its name.
 */
public final class PodcastServer {
    private static final class Feed {
        String xml;
        int[] categories;
    }

    private static final class Enclosure {
        byte[] bytes;
        String type, user, password, scheme;
    }

    private final HttpServer server;
    private final Map<String, Feed> feeds = new LinkedHashMap<>();
    private final Map<String, Enclosure> files = new HashMap<>();
    private final String nonce = UUID.randomUUID().toString().replace("-", "");
    private final List<String> requests = new ArrayList<>();

    public PodcastServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized String putFeed(String name, String xml, int... categories) {
        Feed feed = new Feed();
        feed.xml = xml;
        feed.categories = categories;
        feeds.put(name, feed);
        return url() + "feeds/" + name;
    }

    public String putFile(String name, byte[] bytes, String type) {
        return putFile(name, bytes, type, null, null, null);
    }

    /** scheme: "Basic" or "Digest" with user and password, or null for an open file. */
    public synchronized String putFile(String name, byte[] bytes, String type, String scheme, String user, String password) {
        Enclosure file = new Enclosure();
        file.bytes = bytes;
        file.type = type;
        file.scheme = scheme;
        file.user = user;
        file.password = password;
        files.put(name, file);
        return url() + "files/" + name;
    }

    /** The paths asked for so far ("GET /feeds/a"). */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        synchronized (this) {
            requests.add(exchange.getRequestMethod() + " " + path);
        }
        try {
            if (path.startsWith("/feeds/")) {
                Feed feed;
                synchronized (this) {
                    feed = feeds.get(path.substring(7));
                }
                if (feed == null) send(exchange, 404, "text/plain", "no such feed".getBytes(StandardCharsets.UTF_8));
                else send(exchange, 200, "application/rss+xml; charset=utf-8", feed.xml.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/")) {
                Enclosure file;
                synchronized (this) {
                    file = files.get(path.substring(7));
                }
                if (file == null) send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                else if (!authorized(exchange, file)) {
                    exchange.getResponseHeaders().add("WWW-Authenticate", "Basic".equals(file.scheme)
                            ? "Basic realm=\"podcast\""
                            : "Digest realm=\"podcast\", qop=\"auth\", nonce=\"" + nonce + "\", algorithm=MD5");
                    send(exchange, 401, "text/plain", "authorization required".getBytes(StandardCharsets.UTF_8));
                } else send(exchange, 200, file.type, file.bytes);
            } else if (path.equals("/search")) {
                // The iTunes Search API's limit, media and entity parameters are ignored here.
                // Every feed whose channel title or author contains the term comes back in one
                // response, and the real service's other result fields are absent.
                send(exchange, 200, "application/json", search(query.get("term")).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/category")) {
                send(exchange, 200, "application/json", category(query).toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private boolean authorized(HttpExchange exchange, Enclosure file) throws Exception {
        if (file.scheme == null) return true;
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null) return false;
        if ("Basic".equals(file.scheme))
            return header.equals("Basic " + java.util.Base64.getEncoder().encodeToString((file.user + ":" + file.password).getBytes(StandardCharsets.UTF_8)));
        if (!header.startsWith("Digest ")) return false;
        Map<String, String> p = new HashMap<>();
        for (String part : header.substring(7).split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)")) {
            int eq = part.indexOf('=');
            if (eq > 0) p.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim().replaceAll("^\"|\"$", ""));
        }
        // The realm and uri the client sends are used as given, not checked against "podcast" and
        // the request path as a Digest server following RFC 7616 would check them, and nc is never
        // checked for reuse.
        if (!file.user.equals(p.get("username")) || !nonce.equals(p.get("nonce"))) return false;
        String ha1 = md5(file.user + ":" + p.get("realm") + ":" + file.password);
        String ha2 = md5(exchange.getRequestMethod() + ":" + p.get("uri"));
        String expected = p.containsKey("qop")
                ? md5(ha1 + ":" + nonce + ":" + p.get("nc") + ":" + p.get("cnonce") + ":" + p.get("qop") + ":" + ha2)
                : md5(ha1 + ":" + nonce + ":" + ha2);
        return expected.equals(p.get("response"));
    }

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
            sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /** The channel's title, author, description and image of a feed, or null when it isn't XML. */
    private static Map<String, String> channel(String xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            Element channel = (Element) doc.getElementsByTagName("channel").item(0);
            Map<String, String> info = new HashMap<>();
            info.put("title", childText(channel, "title"));
            info.put("description", childText(channel, "description"));
            String author = childText(channel, "itunes:author");
            info.put("author", author != null ? author : childText(channel, "author"));
            NodeList images = channel.getElementsByTagName("itunes:image");
            info.put("image", images.getLength() > 0 ? ((Element) images.item(0)).getAttribute("href") : null);
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    private static String childText(Element parent, String name) {
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
            if (name.equals(children.item(i).getNodeName()))
                return children.item(i).getTextContent().trim();
        return null;
    }

    private synchronized JSONObject search(String term) throws Exception {
        JSONArray results = new JSONArray();
        String needle = term != null ? term.toLowerCase(Locale.ROOT) : "";
        for (Map.Entry<String, Feed> e : feeds.entrySet()) {
            Map<String, String> info = channel(e.getValue().xml);
            if (info == null) continue;
            String haystack = (info.get("title") + " " + info.get("author")).toLowerCase(Locale.ROOT);
            if (!haystack.contains(needle)) continue;
            JSONObject result = new JSONObject();
            result.put("feedUrl", url() + "feeds/" + e.getKey());
            result.put("collectionName", info.get("title"));
            if (info.get("author") != null) result.put("artistName", info.get("author"));
            if (info.get("image") != null) result.put("artworkUrl600", info.get("image"));
            results.put(result);
        }
        return new JSONObject().put("resultCount", results.length()).put("results", results);
    }

    private synchronized JSONObject category(Map<String, String> query) throws Exception {
        int catid = Integer.parseInt(query.get("catid"));
        int start = query.containsKey("start") ? Integer.parseInt(query.get("start")) : 0;
        int perPage = query.containsKey("per_page") ? Integer.parseInt(query.get("per_page")) : 25;
        List<JSONObject> all = new ArrayList<>();
        for (Map.Entry<String, Feed> e : feeds.entrySet()) {
            boolean member = false;
            for (int c : e.getValue().categories) member |= c == catid;
            Map<String, String> info = member ? channel(e.getValue().xml) : null;
            if (info == null) continue;
            JSONObject result = new JSONObject();
            result.put("feed_url", url() + "feeds/" + e.getKey());
            result.put("title", info.get("title"));
            result.put("description", info.get("description"));
            if (info.get("author") != null) result.put("author", info.get("author"));
            if (info.get("image") != null) result.put("image_url", info.get("image"));
            all.add(result);
        }
        JSONArray page = new JSONArray();
        for (int i = start; i < Math.min(all.size(), start + perPage); i++) page.put(all.get(i));
        return new JSONObject().put("results", page).put("total", all.size()).put("start", start);
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws Exception {
        PodcastServer server = new PodcastServer(Integer.parseInt(args[0]));
        for (int i = 1; i < args.length; i++) {
            File file = new File(args[i]);
            System.out.println(server.putFeed(file.getName(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
        }
    }
}
