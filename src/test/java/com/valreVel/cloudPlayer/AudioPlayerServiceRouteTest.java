/*
 * Drives AudioPlayerService end to end against fake devices listening on loopback. Each test makes
 * the service play two songs on a loopback Wi-Fi address, waits for a route provider to publish
 * the device, and selects it through MediaRouteManager. It then watches the device's volatile
 * fields with waitFor. Private service fields (player, remoteItemId, resumePositionMs,
 * keepAliveThread) are read by reflection to tell whether playback is local or remote. Device
 * addresses reach discovery through system properties set at the start of each test. tearDown
 * clears those properties and stops the DLNA search, so one test's ports are not looked for in the
 * next.
 */
package com.valreVel.cloudPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.valreVel.providers.NGMediaStore;
import com.valreVel.widget.DTMediaRouteButton;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.AllPlayRouteProviderService;
import unnamed.AppSettings;
import unnamed.DlnaRendererStandIn;
import unnamed.DlnaRouteProviderService;
import unnamed.MediaRouteManager;

/**
 * Casting through the player service: the route button's selection moves playback to a renderer,
 * which fetches the song from the player's media server; selecting the local route again, or losing
 * the device, brings it back. Under Robolectric the framework session has no binder, so a controller's
 * transport calls reach no one: the pause comes as the notification's button sends it, the seek as the
 * session hands it to the player's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerServiceRouteTest {
    /**
     * The Robolectric application, used for the content resolver, the system services and the
     * router.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Null until playAndFindRoute builds the service. routeButtonFindsACastDeviceSwitchedOnLater
     * never builds one, which is why tearDown checks for null.
     */
    private ServiceController<AudioPlayerService> controller;
    private AudioPlayerService service;
    private MediaControllerCompat session;

    @After
    public void tearDown() throws Exception {
        // The service is destroyed first, then the DLNA search thread is stopped and all three
        // discovery properties are cleared, so a later test doesn't search this test's loopback
        // ports.
        if (controller != null) controller.destroy();
        AudioPlayerServiceTest.stopRouteSearches();
        System.clearProperty("platinum.ssdp.address");
        System.clearProperty("cast.devices");
        System.clearProperty("allplay.devices");
    }

    /**
     * Polls for up to 20 seconds, settling the loopers and sleeping 50 ms between tries, because
     * the devices answer on their own threads while the service works on Robolectric loopers. The
     * final call is asserted, so a timeout fails the test with the condition still false instead
     * of returning quietly.
     */
    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (long deadline = System.currentTimeMillis() + 20000; !condition.call() && System.currentTimeMillis() < deadline; ) {
            AudioPlayerServiceTest.settle();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    private Object field(String name) throws Exception {
        // Reads a private field of the current service by reflection. A renamed field fails with
        // NoSuchFieldException, and primitives come back boxed, which is why resumePositionMs is
        // cast to Long.
        java.lang.reflect.Field field = AudioPlayerService.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(service);
    }

    /** The player on Wi-Fi (loopback) plays a two-minute song, a one-minute one next; returns the route the provider publishes. */
    private MediaRouteManager.Route playAndFindRoute(String provider) throws Exception {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // Cleared so values cached by an earlier test don't carry over into this service.
        unnamed.Prefs.cache.clear();
        controller = Robolectric.buildService(AudioPlayerService.class).create();
        service = controller.get();
        AudioPlayerServiceTest.settle();
        session = new MediaControllerCompat(context, service.getSessionToken());
        List<Long> ids = AudioPlayerServiceTest.songs(context, "One", 120, "Two", 60);
        java.io.File cover = new java.io.File(context.getFilesDir(), "cover.jpg");
        // A four-byte cover file; the artwork request in the first test expects exactly these 4
        // bytes back.
        java.nio.file.Files.write(cover.toPath(), new byte[] { (byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9 });
        android.content.ContentValues art = new android.content.ContentValues();
        art.put("LocalPath", cover.getPath());
        // The artwork row is inserted with its LocalPath, and its id is taken from the second path
        // segment of the returned URI. LocalPath is then removed, so the update below sets only
        // ArtworkId on song One.
        art.put("ArtworkId", context.getContentResolver().insert(NGMediaStore.ArtworkColumns.CONTENT_URI, art).getPathSegments().get(1));
        art.remove("LocalPath");
        context.getContentResolver().update(NGMediaStore.MediaColumns.getMediaUri(ids.get(0)), art, null, null);
        // Playback starts at index 0, the 120-second song, so the first remote fetch of every test
        // is 44 + 8000 * 120 = 960044 bytes.
        service.setPlayQueue(new ArrayPlayQueue(ids, 0, NGMediaStore.Domain.class), true);
        AudioPlayerServiceTest.settle();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, session.getPlaybackState().getState());

        MediaRouteManager router = MediaRouteManager.getInstance(context);
        // Providers discover on their own threads, so the route appears only after polling. Routes
        // are matched by the class name of the provider's service.
        waitFor(() -> router.getRoutes().stream().anyMatch(r -> r.getProvider().getComponentName().getClassName().equals(provider)));
        return router.getRoutes().stream().filter(r -> r.getProvider().getComponentName().getClassName().equals(provider)).findFirst().get();
    }

    private void press(String action) {
        // Delivers the intent a notification button would send. Unlike the press of
        // AudioPlayerServiceTest it doesn't settle, because every call here is followed by a
        // waitFor.
        service.onStartCommand(new Intent(context, AudioPlayerService.class).setAction(action), 0, 1);
    }

    @Test
    public void selectedRendererPlaysTheSongAndLocalResumesAtItsPosition() throws Exception {
        try (DlnaRendererStandIn renderer = new DlnaRendererStandIn()) {
            // Points the DLNA provider's search at the renderer's SSDP address.
            System.setProperty("platinum.ssdp.address", renderer.ssdpAddress());
            MediaRouteManager.Route remote = playAndFindRoute(DlnaRouteProviderService.class.getName());
            MediaRouteManager router = MediaRouteManager.getInstance(context);

            // The selection moves playback; the renderer fetches the song from the media server
            router.selectRoute(remote);
            waitFor(() -> "PLAYING".equals(renderer.state));
            assertNotNull(renderer.uri);
            assertTrue(renderer.uri.startsWith("http://127.0.0.1:80"));
            // 44 header bytes plus 8000 bytes per second for 120 seconds, so the renderer read the
            // whole WAV of song One.
            assertEquals(44 + 8000 * 120, renderer.fetchedBytes);
            // the song's artwork is served beside it
            String base = renderer.uri.substring(0, renderer.uri.indexOf("/media/"));
            try (InputStream artwork = new URL(base + field("servedArtworkPath")).openStream()) {
                assertEquals(4, artwork.readAllBytes().length);
            }
            waitFor(() -> field("remoteItemId") != null); // the renderer has answered the play request
            assertNull(field("player")); // the local player is gone

            // pause and seek reach the renderer
            press("com.valreVel.player.pause");
            waitFor(() -> "PAUSED_PLAYBACK".equals(renderer.state));
            // The seek goes straight to the session callback. The renderer counts whole seconds,
            // so 30000 ms shows as 30.
            AudioPlayerServiceTest.client(service).onSeekTo(30000);
            waitFor(() -> renderer.positionSeconds == 30 && (Long) field("resumePositionMs") == -1L); // and its answer is in

            // Back on the local route the song goes on locally from the position, and the renderer stops
            router.selectRoute(router.getDefaultRoute());
            waitFor(() -> field("player") != null && "STOPPED".equals(renderer.state));
            // Both the new local ExoPlayer and the session's playback state carry the 30000 ms
            // seek that was made while the renderer played.
            assertEquals(30000, ((com.google.android.exoplayer2.SimpleExoPlayer) field("player")).getCurrentPosition());
            assertEquals(30000, session.getPlaybackState().getPosition());
        }
    }

    /**
     * Chromecast: the Cast route's session launches the app's receiver, the device loads the song
     * from the media server and gets the keep-alives; a device that goes away hands playback back to the
     * local route.
     */
    @Test
    public void castDevicePlaysTheSongAndLocalTakesOverWhenItGoes() throws Exception {
        try (CastDeviceStandIn cast = new CastDeviceStandIn()) {
            // The Cast provider is given the device's TCP port. The device's UDP keep-alive socket
            // is bound to the same port number.
            System.setProperty("cast.devices", "127.0.0.1:" + cast.server.getLocalPort());
            MediaRouteManager.Route route = playAndFindRoute("com.google.android.gms.cast.media.CastMediaRouteProviderService");
            MediaRouteManager router = MediaRouteManager.getInstance(context);
            assertEquals("Loopback Chromecast", route.getName());

            // Selecting the route starts the Cast session. The wait also needs remoteItemId, so
            // the service has the device's answer before the checks run.
            router.selectRoute(route);
            waitFor(() -> "PLAYING".equals(cast.playerState) && field("remoteItemId") != null);
            // The app id the device received in LAUNCH.
            assertEquals("YOUR_CAST_APP_ID", cast.appId);
            assertEquals(44 + 8000 * 120, cast.fetchedBytes);
            // Keep-alives are counted on the device's UDP socket, so at least one datagram reached
            // that port.
            waitFor(() -> cast.keepAlives > 0);

            // Closing the device shuts its server, its UDP socket and its open sessions. The pause
            // that follows is sent to the vanished device. Afterwards the test expects the local
            // player back, the default route selected, the Cast route gone from the router and
            // keepAliveThread cleared.
            cast.close();
            press("com.valreVel.player.pause");
            waitFor(() -> field("player") != null);
            assertTrue(router.getSelectedRoute().isDefault());
            assertTrue(router.getRoutes().stream().noneMatch(r -> r == route));
            assertNull(field("keepAliveThread"));
        }
    }

    /** While a renderer plays, "next" hands the next song to it, and the phone plays nothing. */
    @Test
    public void nextSongGoesToTheRenderer() throws Exception {
        try (DlnaRendererStandIn renderer = new DlnaRendererStandIn()) {
            System.setProperty("platinum.ssdp.address", renderer.ssdpAddress());
            MediaRouteManager.getInstance(context).selectRoute(playAndFindRoute(DlnaRouteProviderService.class.getName()));
            // Waiting for remoteItemId as well ensures the first song's answer is in before next
            // is pressed.
            waitFor(() -> "PLAYING".equals(renderer.state) && field("remoteItemId") != null);
            String first = renderer.uri;

            press("com.valreVel.player.next");
            // Next must produce a new URI, a PLAYING state and a remoteItemId again. The fetch of
            // the 60-second song is 44 + 8000 * 60 = 480044 bytes, while the local player stays
            // null.
            waitFor(() -> !first.equals(renderer.uri) && "PLAYING".equals(renderer.state) && field("remoteItemId") != null);
            assertEquals(44 + 8000 * 60, renderer.fetchedBytes);
            assertNull(field("player"));
        }
    }

    /** A song that ends on the renderer moves the queue on: the renderer gets the next one. */
    @Test
    public void songEndOnTheRendererPlaysTheNextThere() throws Exception {
        try (DlnaRendererStandIn renderer = new DlnaRendererStandIn()) {
            System.setProperty("platinum.ssdp.address", renderer.ssdpAddress());
            MediaRouteManager.getInstance(context).selectRoute(playAndFindRoute(DlnaRouteProviderService.class.getName()));
            waitFor(() -> "PLAYING".equals(renderer.state) && field("remoteItemId") != null);
            String first = renderer.uri;

            renderer.state = "STOPPED"; // the song's end
            // Only the renderer's state was changed. The service has to notice it, move the queue
            // to song Two and send that song, which is 480044 bytes.
            waitFor(() -> !first.equals(renderer.uri) && "PLAYING".equals(renderer.state));
            assertEquals(44 + 8000 * 60, renderer.fetchedBytes);
            assertEquals("Two", service.getCurrentMediaItem().getMetadata().getString(android.support.v4.media.MediaMetadataCompat.METADATA_KEY_TITLE));
        }
    }

    /** A Cast device switched on after the router started is found when the route button lists the routes. */
    @Test
    public void routeButtonFindsACastDeviceSwitchedOnLater() throws Exception {
        // The router is obtained before the device listens, so finding it depends on the search
        // around the button's click.
        MediaRouteManager router = MediaRouteManager.getInstance(context);
        try (CastDeviceStandIn device = new CastDeviceStandIn()) {
            System.setProperty("cast.devices", "127.0.0.1:" + device.server.getLocalPort());
            DTMediaRouteButton button = new DTMediaRouteButton(context);
            button.performClick();
            // Two routes means the default route plus the Cast device.
            waitFor(() -> router.getRoutes().size() == 2);
            ShadowDialog.getLatestDialog().dismiss();

            // A second click opens a new dialog. The Cast route's index in the router's list is
            // used as the row to click, so the dialog's rows are taken to follow the router's
            // order.
            button.performClick();
            int cast = router.getRoutes().indexOf(router.getRoutes().stream().filter(r -> !r.isDefault()).findFirst().get());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, cast, 0);
            assertEquals("Loopback Chromecast", router.getSelectedRoute().getName());
        }
    }

    /**
     * With "AllPlay support" on, a speaker on loopback is a route: the song plays on it, pauses and is
     * sought there, and the speaker stops when the local route is chosen again.
     */
    @Test
    public void allPlaySpeakerPlaysAndStopsWhenLeft() throws Exception {
        try (AllPlaySpeakerStandIn speaker = new AllPlaySpeakerStandIn()) {
            System.setProperty("allplay.devices", "127.0.0.1:" + speaker.server.getLocalPort());
            // AllPlay routes are expected only with this setting on. The finally block turns it
            // off again for later tests.
            AppSettings.setAllPlaySupport(context, true);
            MediaRouteManager.Route route = playAndFindRoute(AllPlayRouteProviderService.class.getName());
            MediaRouteManager router = MediaRouteManager.getInstance(context);
            assertEquals("Loopback speaker", route.getName());

            router.selectRoute(route);
            waitFor(() -> "PLAYING".equals(speaker.state) && field("remoteItemId") != null);
            assertEquals(44 + 8000 * 120, speaker.fetchedBytes);
            press("com.valreVel.player.pause");
            waitFor(() -> "PAUSED".equals(speaker.state));
            AudioPlayerServiceTest.client(service).onSeekTo(30000);
            // The speaker keeps positions in milliseconds, set by SEEK.
            waitFor(() -> speaker.positionMs == 30000);

            router.selectRoute(router.getDefaultRoute());
            waitFor(() -> field("player") != null && "STOPPED".equals(speaker.state));
        } finally {
            AppSettings.setAllPlaySupport(context, false);
        }
    }

    /**
     * Lets the daemon bodies throw checked exceptions, such as those from accept, receive and
     * reads.
     */
    private interface Task {
        void run() throws Exception;
    }

    /**
     * A Cast device on loopback: answers each message of a session with its media status, fetches what
     * LOAD names and keeps the play state; counts the keep-alive datagrams on its port.
     */
    static final class CastDeviceStandIn implements AutoCloseable {
        /**
         * Port 0 picks a free port on loopback, with a backlog of 50 connections.
         */
        final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        /**
         * UDP and TCP port numbers are separate spaces, so this socket can bind the same number
         * the service is given for the device.
         */
        final DatagramSocket keepAlive = new DatagramSocket(server.getLocalPort(), InetAddress.getLoopbackAddress());
        /**
         * Copy-on-write because the accept thread adds sockets while close iterates over them.
         */
        final List<Socket> sessions = new CopyOnWriteArrayList<>();
        /**
         * Volatile because session threads write these fields and the test thread reads them
         * inside waitFor.
         */
        volatile String appId;
        volatile String playerState = "IDLE";
        volatile int fetchedBytes = -1;
        volatile int keepAlives;

        CastDeviceStandIn() throws Exception {
            // One thread accepts connections and gives each its own session thread. Closing the
            // server makes accept throw, which ends this loop.
            daemon(() -> {
                for (;;) {
                    Socket socket = server.accept();
                    sessions.add(socket);
                    daemon(() -> session(socket));
                }
            });
            daemon(() -> {
                // The counter rises after each received datagram. Only the count is used, so the
                // 64-byte buffer's size doesn't matter.
                for (DatagramPacket packet = new DatagramPacket(new byte[64], 64);; keepAlives++) keepAlive.receive(packet);
            });
        }

        /**
         * Runs the task on a daemon thread and drops any exception. This is how the loops end once
         * close() shuts their sockets, and daemon threads don't keep the JVM running.
         */
        private static void daemon(Task task) {
            Thread thread = new Thread(() -> {
                try {
                    task.run();
                } catch (Exception closed) {
                }
            });
            thread.setDaemon(true);
            thread.start();
        }

        /**
         * Reads one JSON message per line and answers each with one MEDIA_STATUS line carrying the
         * current playerState, unknown types included, so the client gets a reply to every
         * message.
         */
        private void session(Socket socket) throws Exception {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = socket.getOutputStream();
            for (String line; (line = in.readLine()) != null; ) {
                JSONObject message = new JSONObject(line);
                JSONObject reply = new JSONObject().put("type", "MEDIA_STATUS");
                switch (message.getString("type")) {
                    case "GET_DEVICE_INFO": reply.put("friendlyName", "Loopback Chromecast").put("modelName", "Chromecast"); break;
                    case "LAUNCH": appId = message.optString("appId"); break;
                    // The whole media is read before the state turns PLAYING, so a test that waits
                    // for PLAYING then sees the final fetchedBytes.
                    case "LOAD":
                        try (InputStream media = new URL(message.getJSONObject("media").getString("contentId")).openStream()) {
                            fetchedBytes = media.readAllBytes().length;
                        }
                        playerState = "PLAYING";
                        break;
                    case "PLAY": playerState = "PLAYING"; break;
                    case "PAUSE": playerState = "PAUSED"; break;
                    case "STOP": playerState = "IDLE"; break;
                    default: break;
                }
                out.write((reply.put("playerState", playerState) + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        }

        @Override
        public void close() throws Exception {
            // Closing the sockets makes the blocked accept, receive and readLine calls throw,
            // ending the daemon loops.
            server.close();
            keepAlive.close();
            for (Socket socket : sessions) socket.close();
        }
    }

    /** An AllPlay speaker on loopback: one request a line, one answer; fetches what PLAY names. */
    static final class AllPlaySpeakerStandIn implements AutoCloseable {
        final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        volatile String state = "STOPPED";
        volatile long positionMs;
        volatile int fetchedBytes = -1;

        AllPlaySpeakerStandIn() throws Exception {
            // Handles one connection per request: a space-separated line such as PLAY with a start
            // position in ms and the media URL, then one line back before the socket closes.
            // STATUS answers with the state and the position, and an unknown command gets ERROR
            // with its name.
            CastDeviceStandIn.daemon(() -> {
                for (;;) {
                    try (Socket socket = server.accept()) {
                        String[] request = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine().split(" ");
                        String reply = "OK";
                        switch (request[0]) {
                            case "INFO": reply = "OK speaker-1 Loopback speaker"; break;
                            case "PLAY":
                                positionMs = Long.parseLong(request[1]);
                                try (InputStream media = new URL(request[2]).openStream()) {
                                    fetchedBytes = media.readAllBytes().length;
                                }
                                // The media is read fully before PLAYING is set, so fetchedBytes
                                // is final when a wait on the state succeeds.
                                state = "PLAYING";
                                break;
                            case "PAUSE": state = "PAUSED"; break;
                            case "RESUME": state = "PLAYING"; break;
                            case "STOP": state = "STOPPED"; break;
                            case "SEEK": positionMs = Long.parseLong(request[1]); break;
                            case "STATUS": reply = "OK " + state + " " + positionMs; break;
                            default: reply = "ERROR " + request[0]; break;
                        }
                        socket.getOutputStream().write((reply + "\n").getBytes(StandardCharsets.UTF_8));
                    }
                }
            });
        }

        @Override
        public void close() throws Exception {
            server.close();
        }
    }
}
