package com.lookup.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * STAND-IN for the outside metadata lookup services of MetadataService, which can't be had here (their
 * endpoints and keys stay hidden in the code). A small HTTP server on loopback answering the calls the code
 * makes, from the albums, artists and images a test or a run gives it, and serving those images:
 * <ul>
 * <li>the album search ({@code AlbumSearch}, setting "AlbumSearch.endpoint" = {@link #url()} + "/"):
 * {@code /search?term=..} gives {@code results[]} with collectionName, artistName and artworkUrl100 (an
 * {@code /images/ID/100x100.jpg} address: any size asked in place of 100x100 serves the same image);</li>
 * <li>the artist lookup ({@code ArtistLookup}, "ArtistLookup.endpoint" = {@link #url()} + "/2.0/", with
 * "ArtistLookup.apiKey" = the key given here and "ArtistLookup.method" = any name for the artist call):
 * {@code method=album.search&album=..} gives {@code results.albummatches.album[]} (name, artist, image[] with a
 * "large" {@code /serve/SIZE/ID.jpg}); any other method with {@code artist=..} gives {@code artist} (name,
 * image[] with a "mega" one, bio.summary) or an error object; a wrong api_key gets 403;</li>
 * <li>the artist image lookup ({@code ArtistImageLookup}, "ArtistImageLookup.endpoint" = {@link #url()} + "/",
 * with its "apiKey" and "apiSecret" settings): {@code database/search?q=..&type=artist} gives {@code results[]}
 * (title, id), {@code artists/ID} gives {@code images[]} (uri); without the key and secret given here in its
 * Authorization header it answers 401.</li>
 * </ul>
 * Names match without regard to case; a search term matches the names that contain it.
 */
public final class LookupServer implements AutoCloseable {
    private static final class Entry {
        String artist, name, bio;
        List<Integer> images = new ArrayList<Integer>();
    }

    private final String apiKey, imageKey, imageSecret;
    private final HttpServer server;
    private final List<Entry> storeAlbums = new ArrayList<Entry>(), musicAlbums = new ArrayList<Entry>();
    private final List<Entry> artists = new ArrayList<Entry>(), imageArtists = new ArrayList<Entry>();
    private final List<byte[]> images = new ArrayList<byte[]>();
    /** Each request's path and query, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public LookupServer(String apiKey, String imageKey, String imageSecret) throws IOException {
        this.apiKey = apiKey;
        this.imageKey = imageKey;
        this.imageSecret = imageSecret;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** An album the album search finds. */
    public synchronized void addStoreAlbum(String artist, String album, byte[] image) {
        storeAlbums.add(entry(artist, album, null, image));
    }

    /** An album the artist lookup's album search finds. */
    public synchronized void addMusicAlbum(String artist, String album, byte[] image) {
        musicAlbums.add(entry(artist, album, null, image));
    }

    /** An artist the artist lookup knows, with its biography and image (either may be null). */
    public synchronized void addArtist(String name, String bio, byte[] image) {
        artists.add(entry(name, name, bio, image));
    }

    /** An artist of the artist image lookup, with its images. */
    public synchronized void addArtistImages(String name, byte[]... artistImages) {
        Entry e = entry(name, name, null);
        for (byte[] image : artistImages) e.images.add(image(image));
        imageArtists.add(e);
    }

    private Entry entry(String artist, String name, String bio, byte[]... entryImages) {
        Entry e = new Entry();
        e.artist = artist;
        e.name = name;
        e.bio = bio;
        for (byte[] image : entryImages) if (image != null) e.images.add(image(image));
        return e;
    }

    private int image(byte[] bytes) {
        images.add(bytes);
        return images.size() - 1;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(path + (query != null ? "?" + query : ""));
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : query != null ? query.split("&") : new String[0]) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String[] parts = path.split("/");
        try {
            if (path.startsWith("/images/") && parts.length == 4) {
                sendImage(exchange, parts[2]);
            } else if (path.startsWith("/serve/") && parts.length == 4) {
                sendImage(exchange, parts[3].replaceFirst("\\.jpg$", ""));
            } else if (path.equals("/search")) {
                send(exchange, 200, new JSONObject().put("results", storeSearch(params.get("term"))));
            } else if (path.equals("/2.0/")) {
                if (!apiKey.equals(params.get("api_key"))) {
                    send(exchange, 403, new JSONObject().put("error", 10).put("message", "Invalid API key"));
                } else if ("album.search".equals(params.get("method"))) {
                    JSONObject matches = new JSONObject().put("album", musicSearch(params.get("album")));
                    send(exchange, 200, new JSONObject().put("results", new JSONObject().put("albummatches", matches)));
                } else {
                    send(exchange, 200, artistInfo(params.get("artist")));
                }
            } else if (path.equals("/database/search") || path.startsWith("/artists/")) {
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                if (auth == null || !auth.endsWith(" key=" + imageKey + ", secret=" + imageSecret)) {
                    send(exchange, 401, new JSONObject().put("message", "You must authenticate to access this resource."));
                } else if (path.equals("/database/search")) {
                    JSONArray results = new JSONArray();
                    for (int i = 0; i < imageArtists.size(); i++) {
                        if (contains(imageArtists.get(i).name, params.get("q")))
                            results.put(new JSONObject().put("title", imageArtists.get(i).name).put("id", String.valueOf(i)));
                    }
                    send(exchange, 200, new JSONObject().put("results", results));
                } else {
                    int id = Integer.parseInt(parts[2]);
                    if (id < 0 || id >= imageArtists.size()) {
                        send(exchange, 404, new JSONObject().put("message", "Artist not found."));
                        return;
                    }
                    JSONArray list = new JSONArray();
                    for (int image : imageArtists.get(id).images) list.put(new JSONObject().put("uri", imageUrl(image, "600x600")));
                    send(exchange, 200, new JSONObject().put("images", list));
                }
            } else {
                send(exchange, 404, new JSONObject().put("message", "not found"));
            }
        } catch (JSONException | RuntimeException e) {
            send(exchange, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String imageUrl(int image, String size) {
        return url() + "/images/" + image + "/" + size + ".jpg";
    }

    private JSONArray storeSearch(String term) throws JSONException {
        JSONArray results = new JSONArray();
        for (Entry e : storeAlbums) {
            if (contains(e.name, term) && !e.images.isEmpty())
                results.put(new JSONObject().put("collectionName", e.name).put("artistName", e.artist)
                        .put("artworkUrl100", imageUrl(e.images.get(0), "100x100")));
        }
        return results;
    }

    private JSONArray musicSearch(String album) throws JSONException {
        JSONArray results = new JSONArray();
        for (Entry e : musicAlbums) {
            if (!contains(e.name, album) || e.images.isEmpty()) continue;
            String art = url() + "/serve/174s/" + e.images.get(0) + ".jpg";
            JSONArray image = new JSONArray().put(new JSONObject().put("size", "small").put("#text", ""))
                    .put(new JSONObject().put("size", "large").put("#text", art));
            results.put(new JSONObject().put("name", e.name).put("artist", e.artist).put("image", image));
        }
        return results;
    }

    private JSONObject artistInfo(String name) throws JSONException {
        for (Entry e : artists) {
            if (!e.name.equalsIgnoreCase(String.valueOf(name))) continue;
            JSONArray image = new JSONArray().put(new JSONObject().put("size", "large").put("#text", ""));
            image.put(new JSONObject().put("size", "mega").put("#text", e.images.isEmpty() ? "" : imageUrl(e.images.get(0), "mega")));
            return new JSONObject().put("artist", new JSONObject().put("name", e.name).put("image", image)
                    .put("bio", new JSONObject().put("summary", e.bio != null ? e.bio : "")));
        }
        return new JSONObject().put("error", 6).put("message", "The artist you supplied could not be found");
    }

    private static boolean contains(String name, String term) {
        return term != null && name.toLowerCase(Locale.ROOT).contains(term.toLowerCase(Locale.ROOT));
    }

    private void sendImage(HttpExchange exchange, String id) throws IOException, JSONException {
        int index;
        try {
            index = Integer.parseInt(id);
        } catch (NumberFormatException e) {
            index = -1;
        }
        if (index < 0 || index >= images.size()) {
            send(exchange, 404, new JSONObject().put("message", "no such image"));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        send(exchange, 200, images.get(index));
    }

    private static void send(HttpExchange exchange, int status, JSONObject body) throws IOException, JSONException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, status, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
