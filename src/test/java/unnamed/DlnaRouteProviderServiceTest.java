package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DlnaRouteProviderServiceTest {

    /**
     * The renderer is found and published as a route; through the player's remote playback
     * client it fetches the media URL, plays, pauses, seeks and resumes; the volume reaches it.
     */
    @Test
    public void playsOnTheRendererFoundOnTheNetwork() throws Exception {
        // 12345 zero bytes; only the length matters, compared against what the renderer fetched on
        // Play.
        byte[] song = new byte[12345];
        HttpServer media = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Sends exactly song.length bytes and closes the exchange, so the renderer's readAllBytes
        // comes to an end.
        media.createContext("/song.mp3", exchange -> {
            exchange.sendResponseHeaders(200, song.length);
            exchange.getResponseBody().write(song);
            exchange.close();
        });
        media.start();
        try (DlnaRendererStandIn renderer = new DlnaRendererStandIn()) {
            System.setProperty("platinum.ssdp.address", renderer.ssdpAddress());
            Application app = RuntimeEnvironment.getApplication();
            MediaRouteManager router = MediaRouteManager.getInstance(app);
            DlnaRouteProviderService.register(app);

            MediaRouteManager.Route route = null;
            // Polls up to 100 times at 50 ms, about five seconds in all, for a route whose
            // provider component is DlnaRouteProviderService; polling stops after the first pass
            // that finds one.
            for (int i = 0; i < 100 && route == null; i++) {
                for (MediaRouteManager.Route r : router.getRoutes())
                    if (r.getProvider().getComponentName().equals(new ComponentName(app, DlnaRouteProviderService.class))) route = r;
                Thread.sleep(50);
            }
            assertNotNull(route);
            assertEquals("Loopback renderer", route.getName());
            router.selectRoute(route);
            MediaRouter.RouteInfo selected = MediaRouter.RouteInfo.of(router.getSelectedRoute());
            // The route has to advertise SEEK in the remote playback category for the seek step
            // further down.
            assertTrue(selected.supportsControlAction("android.media.intent.category.REMOTE_PLAYBACK", "android.media.intent.action.SEEK"));

            RemotePlaybackClient client = new RemotePlaybackClient(app, selected);
            // Callbacks arrive on another thread; these queues hand each result to the test, and
            // the 5-second polls act as timeouts.
            BlockingQueue<MediaItemStatus> results = new ArrayBlockingQueue<>(8);
            RemotePlaybackClient.ItemActionCallback itemCallback = new RemotePlaybackClient.ItemActionCallback() {
                public void onResult(Bundle data, String sessionId, MediaSessionStatus sessionStatus, String itemId, MediaItemStatus itemStatus) {
                    results.add(itemStatus);
                }
            };
            Uri uri = Uri.parse("http://127.0.0.1:" + media.getAddress().getPort() + "/song.mp3");
            client.play(uri, "audio/mpeg", null, 0, null, itemCallback);
            // 1 is MediaItemStatus's playing state; by this point the renderer has already read
            // the whole song.
            assertEquals(1, results.poll(5, TimeUnit.SECONDS).getPlaybackState());
            assertEquals(song.length, renderer.fetchedBytes);

            BlockingQueue<String> done = new ArrayBlockingQueue<>(8);
            RemotePlaybackClient.SessionActionCallback sessionCallback = new RemotePlaybackClient.SessionActionCallback() {
                public void onResult(Bundle data, String sessionId, MediaSessionStatus sessionStatus) {
                    done.add("ok");
                }
            };
            client.pause(null, sessionCallback);
            // The result is ignored; the poll only waits for the pause to finish before the
            // renderer state is read.
            done.poll(5, TimeUnit.SECONDS);
            assertEquals("PAUSED_PLAYBACK", renderer.state);

            // 95000 ms becomes the renderer's 0:01:35 target, 95 seconds. The returned status
            // keeps milliseconds and reports paused (2), because the item was paused before the
            // seek.
            client.seek("item", 95000, null, itemCallback);
            MediaItemStatus afterSeek = results.poll(5, TimeUnit.SECONDS);
            assertEquals(95, renderer.positionSeconds);
            assertEquals(95000, afterSeek.getContentPosition());
            assertEquals(2, afterSeek.getPlaybackState());

            client.resume(null, sessionCallback);
            done.poll(5, TimeUnit.SECONDS);
            assertEquals("PLAYING", renderer.state);
            // The client is released before the volume step, which goes through the route's
            // controller instead.
            client.release();

            // the volume the player's session hands to the route
            route.getController().setVolume(40);
            // Checked right after setVolume without waiting, so the value must already have
            // reached the renderer.
            assertEquals(40, renderer.volume);
        } finally {
            // Stopped in finally so the media server's port is freed even when an assertion fails;
            // the renderer has already been closed by try-with-resources.
            media.stop(0);
        }
    }
}
