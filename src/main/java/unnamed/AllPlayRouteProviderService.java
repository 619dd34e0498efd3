package unnamed;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.PlayerManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Publishes the AllPlay speakers that the AllPlay SDK finds as remote playback routes, while the
 * settings' "AllPlay support" is on (AppSettings.isAllPlayEnabled; switching it on starts the provider
 * through AllPlayManager, off withdraws the routes). The SDK is asked when the player registers the
 * provider and again every 30 s; speakers that no longer answer are withdrawn. The speaker fetches the
 * media over HTTP, from the player's media server for local files.
 */
public class AllPlayRouteProviderService extends Service {
    private static final String TAG = "AllPlayRouteProvider";
    private static final long SEARCH_INTERVAL_MS = 30000;

    private static Thread searchThread;
    private static Thread stoppedThread;

    public static synchronized void register(final Context context) {
        if (!AppSettings.isAllPlayEnabled(context) || (searchThread != null && searchThread.isAlive())) return;
        final PlayerManager manager = PlayerManager.getInstance();
        if (!manager.startManager()) {
            Log.w(TAG, "AllPlay SDK not available: no AllPlay routes");
            return;
        }
        final MediaRouteManager router = MediaRouteManager.getInstance(context);
        final ComponentName component = new ComponentName(context, AllPlayRouteProviderService.class);
        final Thread previous = stoppedThread;
        searchThread = new Thread(() -> {
            List<String> published = new ArrayList<>();
            try {
                if (previous != null) previous.join();
                while (!Thread.currentThread().isInterrupted()) {
                    List<String> found = new ArrayList<>();
                    for (Player player : manager.getPlayers()) {
                        found.add(player.getID());
                        router.publishRoute(new MediaRouteManager.Route(new MediaRouteManager.Provider(component), player.getID(),
                                player.getDisplayName(), Collections.singletonList(DlnaRouteProviderService.controlFilter()), new Bundle(), new Controller(player)));
                    }
                    for (String id : published) if (!found.contains(id)) router.removeRoute(component, id);
                    published = found;
                    Thread.sleep(SEARCH_INTERVAL_MS);
                }
            } catch (InterruptedException e) {
                // stopped
            }
            for (String id : published) router.removeRoute(component, id);
        }, TAG);
        searchThread.setDaemon(true);
        searchThread.start();
    }

    /** AllPlay support switched off: the search ends and the speakers' routes are withdrawn. */
    public static synchronized void unregister() {
        if (searchThread != null) {
            searchThread.interrupt();
            PlayerManager.getInstance().stopManager();
            stoppedThread = searchThread;
        }
        searchThread = null;
    }

    private static final class Controller implements MediaRouteManager.RouteController {
        private final Player player;

        Controller(Player player) {
            this.player = player;
        }

        private void check(com.qualcomm.qce.allplay.controllersdk.Error error) throws IOException {
            if (error != com.qualcomm.qce.allplay.controllersdk.Error.NONE) throw new IOException(player.getDisplayName() + ": " + error);
        }

        public void play(Uri uri, String mimeType, long positionMs) throws IOException {
            check(player.playItem(uri.toString(), positionMs));
        }

        public void seek(long positionMs) throws IOException {
            check(player.setPosition(positionMs));
        }

        public void pause() throws IOException {
            check(player.pause());
        }

        public void resume() throws IOException {
            check(player.resume());
        }

        public void stop() throws IOException {
            check(player.stop());
        }

        /** Left for another route: the speaker stops. */
        public void onUnselect(int reason) throws IOException {
            stop();
        }

        public void setVolume(int volume) throws IOException {
            check(player.setVolume(volume));
        }

        /** PLAYING is playing (1), PAUSED paused (2), BUFFERING and TRANSITIONING buffering (3), STOPPED finished (4). */
        public long[] getStatus() throws IOException {
            Player.PlayState state = player.getPlayState();
            if (state == null) throw new IOException(player.getDisplayName() + " doesn't answer");
            int status = state == Player.PlayState.PLAYING ? 1 : state == Player.PlayState.PAUSED ? 2 : state == Player.PlayState.STOPPED ? 4 : 3;
            return new long[] { status, player.getPlayingItemPosition() };
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
