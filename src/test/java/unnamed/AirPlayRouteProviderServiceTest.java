/*
 * Drives the AirPlay route provider end to end against a fake receiver. A loopback HTTP server
 * answers the receiver's /play, /rate and /scrub requests and also serves the media file, while a
 * JmDNS instance advertises it as an _airplay._tcp service. The test waits for the advertised name
 * to appear as a route carrying its TXT model, then plays, pauses and seeks through a
 * RemotePlaybackClient, checking both the callbacks and what the handler recorded in the shared
 * volatile fields. At the end, unregistering the service must make the route disappear.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Bundle;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

@RunWith(RobolectricTestRunner.class)
public class AirPlayRouteProviderServiceTest {

    /**
     * Written on the server's pool threads and read by the test thread, hence volatile; -1 means
     * /play has not fetched anything yet.
     */
    private volatile int fetchedBytes = -1;
    private volatile String rate;
    /**
     * Reported back by a /scrub without a query; it stays "0" until a /scrub with a query sets it.
     */
    private volatile String position = "0";

    /** The receiver: fetches what /play names, keeps the rate and the position. */
    private void receiver(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String reply = "";
        if (path.equals("/play")) {
            // With (?s) the pattern spans line breaks, so the whole body is replaced by the value
            // after "Content-Location: ", and that URL is then read to the end to count its bytes.
            try (InputStream in = new URL(body.replaceAll("(?s).*Content-Location: (\\S+).*", "$1")).openStream()) {
                fetchedBytes = in.readAllBytes().length;
            }
            rate = "1";
        } else if (path.equals("/rate")) {
            rate = query.replace("value=", "");
        } else if (path.equals("/scrub") && query != null) {
            position = query.replace("position=", "");
        } else if (path.equals("/scrub")) {
            reply = "duration: 300.0\nposition: " + position + "\n";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        // A length of -1 tells the HttpServer that no body follows; a /scrub status reply is sent
        // with its exact byte length.
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** AirPlay: the advertised receiver becomes a route; it fetches the media and is paused and sought. */
    @Test
    public void playsOnTheAdvertisedReceiver() throws Exception {
        byte[] song = new byte[4321];
        // Port 0 takes a free port; this one server is both receiver and media host, and the more
        // specific /song.mp3 context wins over / for the media path.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/song.mp3", exchange -> {
            exchange.sendResponseHeaders(200, song.length);
            exchange.getResponseBody().write(song);
            exchange.close();
        });
        http.createContext("/", this::receiver);
        // A pool rather than a single dispatcher thread, because the /play handler fetches
        // /song.mp3 from this same server before it replies.
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        // A random suffix keeps receivers advertised by other runs from matching the route lookup.
        String name = "Apple TV " + UUID.randomUUID();
        JmDNS advertiser = JmDNS.create(InetAddress.getLoopbackAddress());
        advertiser.registerService(ServiceInfo.create("_airplay._tcp.local.", name, http.getAddress().getPort(), 0, 0, Collections.singletonMap("model", "AppleTV3,2")));
        try {
            System.setProperty("airplay.mdns.address", "127.0.0.1");
            Application app = RuntimeEnvironment.getApplication();
            MediaRouteManager router = MediaRouteManager.getInstance(app);
            java.lang.reflect.Field search = AirPlayRouteProviderService.class.getDeclaredField("jmdns"); // an earlier test's player opened it for its own app
            search.setAccessible(true);
            // Closing and nulling the field means register does not find the earlier instance
            // there.
            if (search.get(null) != null) ((JmDNS) search.get(null)).close();
            search.set(null, null);
            AirPlayRouteProviderService.register(app);
            ComponentName provider = new ComponentName(app, AirPlayRouteProviderService.class);
            MediaRouteManager.Route route = null;
            // Polls up to 200 times at 50 ms each, so about 10 s, for the route.
            for (int i = 0; i < 200 && route == null; i++) {
                for (MediaRouteManager.Route r : router.getRoutes())
                    // jmDNS may resolve the receiver before its TXT record (the model) comes, then again with it
                    if (r.getProvider().getComponentName().equals(provider) && r.getId().equals(name) && r.getExtras().containsKey("model")) route = r;
                Thread.sleep(50);
            }
            assertNotNull(route);
            MediaRouter.RouteInfo selected = MediaRouter.RouteInfo.of(route);
            assertEquals("AppleTV3,2", selected.getExtras().getString("model"));

            RemotePlaybackClient client = new RemotePlaybackClient(app, selected);
            BlockingQueue<MediaItemStatus> results = new ArrayBlockingQueue<>(8);
            RemotePlaybackClient.ItemActionCallback itemCallback = new RemotePlaybackClient.ItemActionCallback() {
                public void onResult(Bundle data, String sessionId, MediaSessionStatus sessionStatus, String itemId, MediaItemStatus itemStatus) {
                    results.add(itemStatus);
                }
            };
            client.play(Uri.parse("http://127.0.0.1:" + http.getAddress().getPort() + "/song.mp3"), "audio/mpeg", null, 0, null, itemCallback);
            // If no callback arrives within 5 s, poll returns null and the test fails with a
            // NullPointerException.
            assertEquals(1, results.poll(5, TimeUnit.SECONDS).getPlaybackState());
            // Seeing all 4321 bytes fetched shows the receiver read the whole file named in the
            // /play body.
            assertEquals(song.length, fetchedBytes);

            BlockingQueue<String> done = new ArrayBlockingQueue<>(8);
            client.pause(null, new RemotePlaybackClient.SessionActionCallback() {
                public void onResult(Bundle data, String sessionId, MediaSessionStatus sessionStatus) {
                    done.add("ok");
                }
            });
            // The poll's result is not checked; the rate assertion below is what proves the pause
            // reached the receiver.
            done.poll(5, TimeUnit.SECONDS);
            assertEquals("0.000000", rate);
            client.seek("item", 42000, null, itemCallback);
            MediaItemStatus sought = results.poll(5, TimeUnit.SECONDS);
            assertEquals(42000, sought.getContentPosition());
            assertEquals(2, sought.getPlaybackState());
            client.release();

            advertiser.unregisterService(advertiser.getServiceInfo("_airplay._tcp.local.", name));
            // Waits up to about 10 s for the withdrawn service's route to leave the list; the next
            // line then fails, naming the leftover route, if one with this name remains.
            for (int i = 0; i < 200 && router.getRoutes().contains(route); i++) Thread.sleep(50);
            for (MediaRouteManager.Route r : router.getRoutes()) assertNull(r.getId().equals(name) ? r : null);
        } finally {
            advertiser.close();
            http.stop(0);
        }
    }
}
