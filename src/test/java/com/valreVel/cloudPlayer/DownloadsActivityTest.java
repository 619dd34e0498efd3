/*
 * Exercises DownloadsActivity together with DownloadService and AudioPlayerService under
 * Robolectric. Complete files come from a local PodcastServer, and a raw ServerSocket that the
 * test answers by hand holds one download mid-transfer. One test opens the screen from the
 * service's foreground notification, checks the finished row, cancels the stalled download from
 * its row and clears the completed ones. Another taps a downloaded episode and checks playback,
 * the saved position and the played state, and a third shows a 404 failure and retries it.
 * Downloads run on background threads, so waitFor polls the static task list and idles the main
 * looper, and row forces a layout so view holders exist.
 */
package com.valreVel.cloudPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.podcast.server.PodcastServer;
import com.valreVel.podcast.PodcastUpdateService;
import com.valreVel.podcast.PodcastUpdateServiceTest;
import com.valreVel.providers.NGPodcastStore;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;

import unnamed.ContentUtils;
import unnamed.Prefs;
import unnamed.ThemeUtils;

/** The downloads screen, opened from the download notification: lists, cancels and clears downloads. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsActivityTest {
    private Context context;
    private PodcastServer server;
    /**
     * Takes one connection that the test writes to by hand, so a transfer can be held at a known
     * byte count.
     */
    private ServerSocket stalling;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Prefs.cache.clear();
        server = new PodcastServer(0);
        // Loopback only, with a backlog of 1; the service's connection for episode b waits here
        // until the test accepts it.
        stalling = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // accept throws after 10 s instead of hanging the test if the service never connects.
        stalling.setSoTimeout(10000);
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        stalling.close();
        // Iterates a copy because removeTask changes the static task list.
        for (DownloadService.DownloadTask task : new ArrayList<>(DownloadService.getTasks()))
            DownloadService.removeTask(task);
    }

    /**
     * Polls about 10 s (200 × 50 ms) until the episode's task exists and is in the given state,
     * and returns the last task found, which may be null on timeout. It idles the main looper last
     * so list updates the service posted are applied.
     */
    private static DownloadService.DownloadTask waitFor(long episodeId, int state) throws Exception {
        DownloadService.DownloadTask task = null;
        for (int i = 0; i < 200 && (task == null || task.getState() != state); i++) {
            Thread.sleep(50);
            task = DownloadService.findTaskById(DownloadService.DownloadTask.PODCAST_EPISODE, episodeId);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return task;
    }

    private long episode(long podcastId, String guid) {
        // Finds the episode by Guid under the podcast; -1 if none matches.
        return ContentUtils.queryLong(context, NGPodcastStore.EpisodeColumns.podcastEpisodesUri(podcastId), "_id", "Guid=?", new String[]{guid}, null, -1);
    }

    /**
     * A user-initiated download request for one episode; used both for the service's first start
     * and for later start commands.
     */
    private static Intent download(Context context, long episodeId) {
        return new Intent(context, DownloadService.class).setAction(DownloadService.ACTION_DOWNLOAD_PODCAST_EPISODE)
                .putExtra("episode_id", episodeId).putExtra("user_initiated", true);
    }

    /**
     * RecyclerView creates view holders only after measure and layout, so the list is laid out at
     * 480×800 on every call before the holder is fetched. A position with no holder yields null,
     * and .itemView then throws.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsCancelsAndClearsDownloads() throws Exception {
        // Episode b's enclosure points at the stalling socket and a's at a 3000-byte served file;
        // the feed lists b before a.
        String feed = PodcastUpdateServiceTest.feed("Show", "Host", "http://127.0.0.1:1/a.png", "b", "a")
                .replace("http://127.0.0.1:1/files/a.mp3", server.putFile("a.mp3", new byte[3000], "audio/mpeg"))
                .replace("http://127.0.0.1:1/files/b.mp3", "http://127.0.0.1:" + stalling.getLocalPort() + "/b.mp3");
        long podcastId = PodcastUpdateService.subscribe(context, server.putFeed("show", feed));
        long a = episode(podcastId, "a"), b = episode(podcastId, "b");

        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, download(context, a)).create().startCommand(0, 1);
        // Only a has been started, so the screen will list one row.
        assertTrue(waitFor(a, DownloadService.DownloadTask.DONE).isDone());

        // the notification opens the screen
        android.app.Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        // The foreground notification's channel must be registered with the NotificationManager.
        assertNotNull(((android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(notification.getChannelId()));
        // The saved intent behind the notification's PendingIntent is what launches the screen, so
        // the notification is what opens it.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        DownloadsActivity activity = Robolectric.buildActivity(DownloadsActivity.class, open).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Episode a", ((TextView) row(list, 0).findViewById(R.id.line1)).getText().toString());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.status_icon).getVisibility());
        // its size in the theme's accent colour, which the row takes by its number
        Spanned line2 = (Spanned) ((TextView) row(list, 0).findViewById(R.id.line2)).getText();
        // The size text in line2 carries a ForegroundColorSpan in the theme's accent; the next
        // assert keeps the fallback black from passing for it.
        assertEquals(ThemeUtils.resolveThemeColor(activity, R.attr.colorAccent, Color.BLACK),
                line2.getSpans(0, line2.length(), ForegroundColorSpan.class)[0].getForegroundColor());
        assertNotEquals(Color.BLACK, ThemeUtils.resolveThemeColor(activity, R.attr.colorAccent, Color.BLACK));

        // a download that is under way shows in the list and its cancel button stops it
        service.withIntent(download(context, b)).startCommand(0, 2);
        // Blocks until the service connects for b's file.
        Socket client = stalling.accept();
        OutputStream out = client.getOutputStream();
        // The headers promise 4000 bytes but only 1000 are sent, so progress stops at 1000/4000 =
        // 0.25 and the download waits for more.
        out.write("HTTP/1.1 200 OK\r\nContent-Type: audio/mpeg\r\nContent-Length: 4000\r\n\r\n".getBytes());
        out.write(new byte[1000]);
        out.flush();
        // A download held mid-stream like this is expected to be in the PAUSED state.
        DownloadService.DownloadTask task = waitFor(b, DownloadService.DownloadTask.PAUSED);
        assertEquals(2, list.getAdapter().getItemCount());
        // Waits up to 5 s for the 1000 bytes to be counted into progress.
        for (int i = 0; i < 100 && task.getProgress() < 0.25f; i++) Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        // Progress 0.25 shows as 25 on the row's 0 to 100 progress bar.
        assertEquals(25, ((ProgressBar) row(list, 1).findViewById(R.id.download_progress)).getProgress());
        row(list, 1).findViewById(R.id.cancel_button).performClick();
        // The remaining 3000 bytes are sent after the cancel, so a download that ignored the
        // cancel could complete; the partial file must still be deleted.
        out.write(new byte[3000]);
        client.close();
        // Waits up to 5 s for the partial file to go away.
        for (int i = 0; i < 100 && task.localFile.exists(); i++) Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(task.isStopped());
        assertFalse(task.localFile.exists());
        // A stopped row offers delete and hides cancel.
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.delete_button).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.cancel_button).getVisibility());

        // clearing the completed downloads leaves the stopped one
        shadowOf(activity).clickMenuItem(R.id.action_clear_completed_downloads);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Episode b", ((TextView) row(list, 0).findViewById(R.id.line1)).getText().toString());
    }

    @Test
    public void aTappedEpisodePlaysOnThePlayerServiceAndKeepsItsPositionAndPlayedState() throws Exception {
        // A WAV made by the player tests' helper is served as the episode's file.
        byte[] wav = java.nio.file.Files.readAllBytes(AudioPlayerServiceTest.wav(context, "a", 3).toPath());
        String feed = PodcastUpdateServiceTest.feed("Show", "Host", "http://127.0.0.1:1/a.png", "a")
                .replace("http://127.0.0.1:1/files/a.mp3", server.putFile("a.wav", wav, "audio/x-wav"));
        long a = episode(PodcastUpdateService.subscribe(context, server.putFeed("show", feed)), "a");
        Robolectric.buildService(DownloadService.class, download(context, a)).create().startCommand(0, 1);
        assertTrue(waitFor(a, DownloadService.DownloadTask.DONE).isDone());
        ServiceController<AudioPlayerService> player = Robolectric.buildService(AudioPlayerService.class).create();
        // A bind to AudioPlayerService now returns this instance's binder, so the tap reaches the
        // service under test.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, AudioPlayerService.class), player.get().onBind(new Intent()));
        // finally destroys the player and stops route searches even when an assert fails, so
        // neither runs on into later tests.
        try {
            DownloadsActivity activity = Robolectric.buildActivity(DownloadsActivity.class).setup().get();
            // Tapping row 0, the downloaded episode, is what starts playback.
            row((RecyclerView) activity.findViewById(R.id.recycler_view), 0).performClick();
            AudioPlayerServiceTest.settle();
            // A controller on the player's session token reads the state that the session
            // publishes.
            MediaControllerCompat session = new MediaControllerCompat(context, player.get().getSessionToken());
            assertEquals(PlaybackStateCompat.STATE_PLAYING, session.getPlaybackState().getState());
            assertEquals("Episode a", player.get().getPlayQueue().getCurrentItem().getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE));

            // pausing keeps the position; played to its end, the episode is no longer unlistened
            AudioPlayerServiceTest.elapse(1000);
            // Pause is sent as a start command carrying the pause action.
            player.get().onStartCommand(new Intent(context, AudioPlayerService.class).setAction("com.valreVel.player.pause"), 0, 1);
            AudioPlayerServiceTest.settle();
            android.net.Uri row = NGPodcastStore.EpisodeColumns.episodeUri(a);
            // After 1000 ms of play, the position saved on the episode row is at least 1000.
            assertTrue(ContentUtils.queryLong(context, row, "LastPlayPosition", null, null, null, -1) >= 1000);
            player.get().onStartCommand(new Intent(context, AudioPlayerService.class).setAction("com.valreVel.player.play"), 0, 2);
            AudioPlayerServiceTest.elapse(3000);
            // Unlistened at 0 marks the episode as played.
            assertEquals(0, ContentUtils.queryLong(context, row, "Unlistened", null, null, null, -1));
        } finally {
            player.destroy();
            AudioPlayerServiceTest.stopRouteSearches();
        }
    }

    @Test
    public void failedDownloadShowsItsErrorAndRetries() throws Exception {
        String feed = PodcastUpdateServiceTest.feed("Show", "Host", "http://127.0.0.1:1/a.png", "a")
                .replace("http://127.0.0.1:1/files/a.mp3", server.url() + "files/gone.mp3");
        long a = episode(PodcastUpdateService.subscribe(context, server.putFeed("show", feed)), "a");
        Robolectric.buildService(DownloadService.class, download(context, a)).create().startCommand(0, 1);
        DownloadService.DownloadTask task = waitFor(a, DownloadService.DownloadTask.FAILED);

        DownloadsActivity activity = Robolectric.buildActivity(DownloadsActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // The row's second line shows the download_failed string filled with the HTTP error.
        assertEquals(context.getString(R.string.download_failed, "http error 404"), ((TextView) row(list, 0).findViewById(R.id.line2)).getText().toString());
        // On a failed row the delete button retries: the task goes back to pending and the service
        // is started with ACTION_DOWNLOAD.
        row(list, 0).findViewById(R.id.delete_button).performClick();
        assertTrue(task.isPending());
        assertEquals(DownloadService.ACTION_DOWNLOAD, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
    }
}
