package com.valreVel.cloudPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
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
 * Casting through the player service (pending until AudioPlayerService is in the build): the route
 * button's selection moves playback to a DLNA renderer, which fetches the song from the player's media
 * server; selecting the local route again resumes locally at the position.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerServiceRouteTest {
    private ServiceController<AudioPlayerService> controller;

    @After
    public void tearDown() {
        if (controller != null) controller.destroy();
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            AudioPlayerServiceTest.settle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void selectedRendererPlaysTheSongAndLocalResumesAtItsPosition() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        try (DlnaRendererStandIn renderer = new DlnaRendererStandIn()) {
            System.setProperty("platinum.ssdp.address", renderer.ssdpAddress());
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

            // pause and seek reach the renderer
            session.getTransportControls().pause();
            waitFor(() -> "PAUSED_PLAYBACK".equals(renderer.state));
            session.getTransportControls().seekTo(30000);
            waitFor(() -> renderer.positionSeconds == 30);

            // job 4: back on the local route the song goes on locally from the position
            router.selectRoute(router.getDefaultRoute());
            AudioPlayerServiceTest.settle();
            waitFor(() -> session.getPlaybackState().getPosition() >= 30000);
        }
    }
}
