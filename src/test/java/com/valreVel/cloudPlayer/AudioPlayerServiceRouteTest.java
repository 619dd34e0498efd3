package com.valreVel.cloudPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.valreVel.providers.NGMediaStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.List;

import unnamed.DlnaRendererStandIn;
import unnamed.DlnaRouteProviderService;
import unnamed.MediaRouteManager;

/**
 * Casting through the player service: the route button's selection moves playback to a DLNA renderer,
 * which fetches the song from the player's media server; selecting the local route again resumes
 * locally at the position. Under Robolectric the framework session has no binder, so a controller's
 * transport calls reach no one: the pause comes as the notification's button sends it, the seek as the
 * session hands it to the player's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerServiceRouteTest {
    private ServiceController<AudioPlayerService> controller;

    @After
    public void tearDown() throws Exception {
        if (controller != null) controller.destroy();
        AudioPlayerServiceTest.stopRouteSearches();
        System.clearProperty("platinum.ssdp.address");
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            AudioPlayerServiceTest.settle();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    private static Object field(AudioPlayerService service, String name) throws Exception {
        java.lang.reflect.Field field = AudioPlayerService.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(service);
    }

    @Test
    public void selectedRendererPlaysTheSongAndLocalResumesAtItsPosition() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        try (DlnaRendererStandIn renderer = new DlnaRendererStandIn()) {
            System.setProperty("platinum.ssdp.address", renderer.ssdpAddress());
            unnamed.Prefs.cache.clear();
            controller = Robolectric.buildService(AudioPlayerService.class).create();
            AudioPlayerService service = controller.get();
            AudioPlayerServiceTest.settle();
            MediaControllerCompat session = new MediaControllerCompat(context, service.getSessionToken());

            List<Long> ids = AudioPlayerServiceTest.songs(context, "One", 120);
            service.setPlayQueue(new ArrayPlayQueue(ids, 0, NGMediaStore.Domain.class), true);
            AudioPlayerServiceTest.settle();
            assertEquals(PlaybackStateCompat.STATE_PLAYING, session.getPlaybackState().getState());

            MediaRouteManager router = MediaRouteManager.getInstance(context);
            ComponentName dlna = new ComponentName(context, DlnaRouteProviderService.class);
            waitFor(() -> router.getRoutes().stream().anyMatch(r -> r.getProvider().getComponentName().equals(dlna)));
            MediaRouteManager.Route remote = router.getRoutes().stream().filter(r -> r.getProvider().getComponentName().equals(dlna)).findFirst().get();

            // job 1 and 2: the selection moves playback; the renderer fetches the song from the media server
            router.selectRoute(remote);
            waitFor(() -> "PLAYING".equals(renderer.state));
            assertNotNull(renderer.uri);
            assertTrue(renderer.uri.startsWith("http://127.0.0.1:80"));
            assertEquals(44 + 8000 * 120, renderer.fetchedBytes);
            waitFor(() -> field(service, "remoteItemId") != null); // the renderer has answered the play request
            assertNull(field(service, "player")); // the local player is gone

            // pause and seek reach the renderer
            service.onStartCommand(new Intent(context, AudioPlayerService.class).setAction("com.valreVel.player.pause"), 0, 1);
            waitFor(() -> "PAUSED_PLAYBACK".equals(renderer.state));
            AudioPlayerServiceTest.client(service).onSeekTo(30000);
            waitFor(() -> renderer.positionSeconds == 30 && (Long) field(service, "resumePositionMs") == -1L); // and its answer is in

            // job 4: back on the local route the song goes on locally from the position
            router.selectRoute(router.getDefaultRoute());
            waitFor(() -> field(service, "player") != null);
            assertEquals(30000, ((com.google.android.exoplayer2.SimpleExoPlayer) field(service, "player")).getCurrentPosition());
            assertEquals(30000, session.getPlaybackState().getPosition());
        }
    }
}
