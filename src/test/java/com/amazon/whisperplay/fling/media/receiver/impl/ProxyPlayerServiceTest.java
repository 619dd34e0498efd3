/*
 * Drives a full fling session on one device. KeptStatePlayer stands in for the receiver's media
 * player and is hosted by ProxyPlayerService in a default server. A JmDNS announcement makes a
 * peer with a fixed uuid discoverable, and DiscoveryController reports a RemoteMediaPlayer for it.
 * Each remote call returns a future the test waits on, while status changes flow back through the
 * controller's listener into a queue, once LoopbackPeer redirects them. The player's state depends
 * on the order of calls: a failed play, a source, play, two seeks, then pause.
 */
package com.amazon.whisperplay.fling.media.receiver.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.whisperlink.platform.TestPlatform;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.fling.media.SimplePlayer;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.services.android.WhisperLinkPlatform;
import com.amazon.whisperlink.services.android.WhisperLinkPlatformListener;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperplay.fling.media.controller.DiscoveryController;
import com.amazon.whisperplay.fling.media.controller.RemoteMediaPlayer;
import com.amazon.whisperplay.fling.media.controller.impl.LoopbackPeer;
import com.amazon.whisperplay.fling.media.service.CustomMediaPlayer;
import com.amazon.whisperplay.fling.media.service.MediaPlayerInfo;
import com.amazon.whisperplay.fling.media.service.MediaPlayerStatus;
import com.amazon.whisperplay.fling.media.service.MediaPlayerStatus.MediaCondition;
import com.amazon.whisperplay.fling.media.service.MediaPlayerStatus.MediaState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jmdns.JmDNS;

/**
 * Fling: a controller finds the receiver's SimplePlayer service with DiscoveryController and drives
 * the player under it through RemoteMediaPlayer, getting its status changes back.
 */
@RunWith(RobolectricTestRunner.class)
public class ProxyPlayerServiceTest {

    /** A player that decodes nothing: it keeps its source, state and position. */
    static class KeptStatePlayer implements CustomMediaPlayer {
        /**
         * Copy-on-write, so listeners can be added or removed while changed iterates, from other
         * threads too.
         */
        final List<StatusListener> listeners = new CopyOnWriteArrayList<>();
        String source;
        MediaState state = MediaState.NoSource;
        long position;

        /**
         * Sets the state first so that each listener's getStatus sees the new one, then sends it
         * with the current position.
         */
        private void changed(MediaState newState) {
            state = newState;
            for (StatusListener listener : listeners) {
                listener.onStatusChange(getStatus(), position);
            }
        }

        @Override
        public void addStatusListener(StatusListener listener) {
            listeners.add(listener);
        }

        @Override
        public void removeStatusListener(StatusListener listener) {
            listeners.remove(listener);
        }

        @Override
        public long getDuration() {
            // Constant duration, read back later through the async getDuration call.
            return 180000;
        }

        @Override
        public long getPosition() {
            return position;
        }

        @Override
        public double getVolume() {
            return 1;
        }

        @Override
        public void setVolume(double volume) {
        }

        @Override
        public boolean isMute() {
            return false;
        }

        @Override
        public void setMute(boolean mute) {
        }

        @Override
        public MediaPlayerStatus getStatus() {
            return new MediaPlayerStatus(state, MediaCondition.Good);
        }

        @Override
        public MediaPlayerInfo getMediaInfo() {
            return new MediaPlayerInfo(source, null, null);
        }

        @Override
        public boolean isMimeTypeSupported(String mimeType) {
            // Only audio MIME types are accepted, decided by prefix.
            return mimeType.startsWith("audio/");
        }

        @Override
        public void setMediaSource(String source, String metadata, boolean autoPlay, boolean loop) {
            this.source = source;
            // A new source restarts at position 0.
            position = 0;
            // Without autoPlay the player is ReadyToPlay, which is the first change the test
            // expects.
            changed(autoPlay ? MediaState.Playing : MediaState.ReadyToPlay);
        }

        @Override
        public void play() {
            if (source == null) {
                // Thrown before any state change, so a play with no source notifies no listener.
                throw new IllegalStateException("no source");
            }
            changed(MediaState.Playing);
        }

        @Override
        public void pause() {
            changed(MediaState.Paused);
        }

        @Override
        public void stop() {
            changed(MediaState.Finished);
        }

        @Override
        public void seek(PlayerSeekMode mode, long position) {
            // Absolute sets the position and Relative adds to it: 60000 and then +5000 give 65000.
            this.position = mode == PlayerSeekMode.Absolute ? position : this.position + position;
        }

        @Override
        public void setPlayerStyle(String style) {
        }

        @Override
        public void sendCommand(String command) {
        }

        @Override
        public void setPositionUpdateInterval(long intervalMillis) {
        }
    }

    @Test
    public void controllerDiscoversThePlayerAndControlsIt() throws Exception {
        WhisperLinkPlatformListener binding = TestPlatform.bind(RuntimeEnvironment.getApplication());
        KeptStatePlayer player = new KeptStatePlayer();
        ProxyPlayerService service = new ProxyPlayerService(RuntimeEnvironment.getApplication(), "amzn.thin.pl", player);
        WPServer receiver = WhisperLinkUtil.createDefaultServer(new WPProcessor[] {service});
        receiver.start();
        // Waits until the SimplePlayer service answers at the local device before discovery
        // starts.
        TestPlatform.awaitListening(new DeviceCallback(WhisperLinkUtil.getLocalDevice(false), service.getDescription()),
                new SimplePlayer.Client.Factory());
        // Announces a peer under a 32-character uuid, and the discovered player must carry the
        // same identifier.
        JmDNS peer = TestPlatform.announcePeer("0123456789abcdef0123456789abcdef");
        DiscoveryController controller = new DiscoveryController(RuntimeEnvironment.getApplication());
        try {
            final BlockingQueue<RemoteMediaPlayer> found = new LinkedBlockingQueue<>();
            controller.start(new DiscoveryController.IDiscoveryListener() {
                @Override
                public void playerDiscovered(RemoteMediaPlayer mediaPlayer) {
                    found.add(mediaPlayer);
                }

                @Override
                public void playerLost(RemoteMediaPlayer mediaPlayer) {
                }

                @Override
                public void discoveryFailure() {
                }
            });
            // Peers that other tests announced may be found too; this test's is the one it drives.
            RemoteMediaPlayer remote = found.poll(20, TimeUnit.SECONDS);
            // Skips players from other announcements until this uuid appears or a poll times out.
            while (remote != null && !"0123456789abcdef0123456789abcdef".equals(remote.getUniqueIdentifier())) {
                remote = found.poll(20, TimeUnit.SECONDS);
            }
            assertEquals("0123456789abcdef0123456789abcdef", remote.getUniqueIdentifier());

            final BlockingQueue<MediaState> changes = new LinkedBlockingQueue<>();
            // Waiting on the future makes sure the listener is registered before LoopbackPeer
            // copies the entry stored under the peer's uuid.
            remote.addStatusListener((status, position) -> changes.add(status.getState())).get(10, TimeUnit.SECONDS);
            LoopbackPeer.statusFromLocalGoesTo(remote.getUniqueIdentifier());

            // The player's IllegalStateException reaches the controller as such.
            try {
                remote.play().get(10, TimeUnit.SECONDS);
                throw new AssertionError("played without a source");
            } catch (ExecutionException e) {
                // The future fails with the player's own exception as its cause.
                assertTrue(e.getCause() instanceof IllegalStateException);
            }

            remote.setMediaSource("http://127.0.0.1/song.mp3", "Song", false, false).get(10, TimeUnit.SECONDS);
            assertEquals("http://127.0.0.1/song.mp3", player.source);
            // ReadyToPlay is the first change because the failed play never reached changed.
            assertEquals(MediaState.ReadyToPlay, changes.poll(10, TimeUnit.SECONDS));
            remote.play().get(10, TimeUnit.SECONDS);
            assertEquals(MediaState.Playing, changes.poll(10, TimeUnit.SECONDS));
            remote.seek(CustomMediaPlayer.PlayerSeekMode.Absolute, 60000).get(10, TimeUnit.SECONDS);
            remote.seek(CustomMediaPlayer.PlayerSeekMode.Relative, 5000).get(10, TimeUnit.SECONDS);
            // 60000 absolute plus 5000 relative.
            assertEquals(65000L, (long) remote.getPosition().get(10, TimeUnit.SECONDS));
            remote.pause().get(10, TimeUnit.SECONDS);
            assertEquals(MediaState.Paused, changes.poll(10, TimeUnit.SECONDS));
            // getStatus asks the player directly rather than reading the change queue.
            assertEquals(MediaState.Paused, remote.getStatus().get(10, TimeUnit.SECONDS).getState());
            assertEquals("http://127.0.0.1/song.mp3", remote.getMediaInfo().get(10, TimeUnit.SECONDS).getSource());

            final BlockingQueue<Long> duration = new LinkedBlockingQueue<>();
            // getAsync calls back with the finished future; on failure it queues -1 so the check
            // fails on that value rather than waiting out the timeout.
            remote.getDuration().getAsync(future -> {
                try {
                    duration.add(future.get());
                } catch (Exception e) {
                    duration.add(-1L);
                }
            });
            assertEquals(180000L, (long) duration.poll(10, TimeUnit.SECONDS));
        } finally {
            // Tears down in reverse order of setup, even when an assertion fails.
            controller.stop();
            peer.close();
            receiver.stop();
            WhisperLinkPlatform.unbind(binding);
        }
    }
}
