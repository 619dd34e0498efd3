package unnamed;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.lanbevex.platinum.MediaRenderer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Publishes the UPnP/DLNA media renderers on the network as remote playback routes. A search runs
 * when the player registers the provider and again every 30 s; renderers that no longer answer are
 * withdrawn. The renderer fetches the media over HTTP, from the player's media server for local files.
 */
public class DlnaRouteProviderService extends Service {
    private static final String TAG = "DlnaRouteProvider";
    private static final int SEARCH_TIMEOUT_MS = 1500;
    private static final long SEARCH_INTERVAL_MS = 30000;

    private static Thread searchThread;

    public static synchronized void register(final Context context) {
        if (searchThread != null && searchThread.isAlive()) return;
        final MediaRouteManager router = MediaRouteManager.getInstance(context);
        final ComponentName component = new ComponentName(context, DlnaRouteProviderService.class);
        searchThread = new Thread(() -> {
            List<String> published = new ArrayList<>();
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    List<String> found = new ArrayList<>();
                    for (MediaRenderer renderer : MediaRenderer.search(SEARCH_TIMEOUT_MS)) {
                        found.add(renderer.udn);
                        router.publishRoute(new MediaRouteManager.Route(new MediaRouteManager.Provider(component), renderer.udn,
                                renderer.friendlyName, Collections.singletonList(controlFilter()), new Bundle(), new Controller(renderer)));
                    }
                    for (String udn : published) if (!found.contains(udn)) router.removeRoute(component, udn);
                    published = found;
                    Thread.sleep(SEARCH_INTERVAL_MS);
                } catch (IOException e) {
                    Log.w(TAG, "renderer search failed", e);
                    try {
                        Thread.sleep(SEARCH_INTERVAL_MS);
                    } catch (InterruptedException ie) {
                        return;
                    }
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "DlnaRouteProvider");
        searchThread.setDaemon(true);
        searchThread.start();
    }

    /** Remote playback of http(s) media: play, seek, status, pause, resume, stop (also the AirPlay and AllPlay routes'). */
    static IntentFilter controlFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addCategory("android.media.intent.category.REMOTE_PLAYBACK");
        for (String action : new String[] { "PLAY", "SEEK", "GET_STATUS", "PAUSE", "RESUME", "STOP" }) filter.addAction("android.media.intent.action." + action);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        return filter;
    }

    private static final class Controller implements MediaRouteManager.RouteController {
        private final MediaRenderer renderer;

        Controller(MediaRenderer renderer) {
            this.renderer = renderer;
        }

        public void play(Uri uri, String mimeType, long positionMs) throws IOException {
            renderer.setUri(uri.toString(), "");
            renderer.play();
            if (positionMs > 0) renderer.seek(positionMs);
        }

        public void seek(long positionMs) throws IOException {
            renderer.seek(positionMs);
        }

        public void pause() throws IOException {
            renderer.pause();
        }

        public void resume() throws IOException {
            renderer.play();
        }

        public void stop() throws IOException {
            renderer.stop();
        }

        /** Left for another route: the renderer stops. */
        public void onUnselect(int reason) throws IOException {
            stop();
        }

        public void setVolume(int volume) throws IOException {
            renderer.setVolume(volume);
        }

        /** PLAYING is playing (1), PAUSED_PLAYBACK paused (2), TRANSITIONING buffering (3), STOPPED finished (4). */
        public long[] getStatus() throws IOException {
            String state = renderer.getTransportState();
            int status = "PLAYING".equals(state) ? 1 : "PAUSED_PLAYBACK".equals(state) ? 2 : "TRANSITIONING".equals(state) ? 3 : "STOPPED".equals(state) ? 4 : 0;
            return new long[] { status, renderer.getPosition() };
        }
    }

    /**
     * The contentFeatures.dlna.org value for a file of this MIME type: the DLNA profile where one is
     * known, byte seeking (OP=01), not transcoded, streaming transfer. clientType names the renderer
     * (1 Xbox 360, 2 Xbox One, 3 Sonos, 4 PlayStation 3, 0 other); the Xbox 360 wants no profile.
     */
    public static String getContentFeatures(int clientType, String mimeType) {
        String profile = null;
        if ("audio/mpeg".equals(mimeType)) profile = "MP3";
        else if ("audio/mp4".equals(mimeType) || "audio/aac".equals(mimeType)) profile = "AAC_ISO_320";
        else if ("audio/x-ms-wma".equals(mimeType)) profile = "WMABASE";
        else if ("image/jpeg".equals(mimeType)) profile = "JPEG_LRG";
        else if ("image/png".equals(mimeType)) profile = "PNG_LRG";
        String features = "DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000";
        return profile != null && clientType != 1 ? "DLNA.ORG_PN=" + profile + ";" + features : features;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
