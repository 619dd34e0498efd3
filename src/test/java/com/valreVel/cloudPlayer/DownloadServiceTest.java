/*
 * Runs DownloadService against a local PodcastServer. Each test subscribes to a one-episode feed
 * whose enclosure is a 50000-byte file, served openly or behind Basic or Digest auth, then starts
 * a user-initiated download and polls the static task list until the task is done or failed. A
 * successful download must land byte for byte in a file under Podcasts, be pinned, and reach
 * progress 1.0. An auth challenge with no stored credentials must fail, leave Location null and
 * send one local auth_required broadcast. setUp clears the Prefs cache and reports plenty of free
 * storage, and tearDown removes every static task so none reach the next test.
 */
package com.valreVel.cloudPlayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.podcast.server.PodcastServer;
import com.valreVel.podcast.PodcastUpdateService;
import com.valreVel.podcast.PodcastUpdateServiceTest;
import com.valreVel.providers.NGPodcastStore;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import unnamed.ContentUtils;
import unnamed.Prefs;

/** Episode downloads through DownloadService from the loopback stand-in, open and behind auth. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private Context context;
    private PodcastServer server;
    /**
     * Filled in setUp with i*7 cut to a byte, so byte 1 is 7 and byte 37 is 259-256=3; a shifted
     * or cut-short copy then fails the byte comparison.
     */
    private final byte[] audio = new byte[50000];

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Prefs keeps a static cache, so values from an earlier test would otherwise leak into
        // this one.
        Prefs.cache.clear();
        // Port 0 lets the server take any free port; tests get URLs back from putFile and putFeed
        // rather than building them.
        server = new PodcastServer(0);
        for (int i = 0; i < audio.length; i++) audio[i] = (byte) (i * 7);
        // storage with room to spare (the service keeps 128 MiB free)
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
    }

    @After
    public void tearDown() {
        server.stop();
        // Iterates a copy because removeTask changes the static list that getTasks returns.
        for (DownloadService.DownloadTask task : new ArrayList<>(DownloadService.getTasks()))
            DownloadService.removeTask(task);
    }

    /** Subscribes to a feed whose one episode is the file at the stand-in; the episode's id. */
    private long episode(String scheme, String user, String password) {
        // Returns the file's URL; with a scheme given, the file is served only to requests with
        // that user and password.
        String file = server.putFile("ep.mp3", audio, "audio/mpeg", scheme, user, password);
        String feed = PodcastUpdateServiceTest.feed("Show", "Host", "http://127.0.0.1:1/a.png", "ep").replace("http://127.0.0.1:1/files/ep.mp3", file);
        long podcastId = PodcastUpdateService.subscribe(context, server.putFeed("show", feed));
        // The feed has one episode, so the first _id under the podcast is that episode; -1 if the
        // query finds none.
        return ContentUtils.queryLong(context, NGPodcastStore.EpisodeColumns.podcastEpisodesUri(podcastId), "_id", null, null, null, -1);
    }

    private DownloadService.DownloadTask download(long episodeId) throws Exception {
        Intent intent = new Intent(context, DownloadService.class).setAction(DownloadService.ACTION_DOWNLOAD_PODCAST_EPISODE)
                .putExtra("episode_id", episodeId).putExtra("user_initiated", true);
        // startCommand delivers the intent; the download finishes off the test thread, so the loop
        // below polls for it.
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        DownloadService.DownloadTask task = null;
        // Polls 200 times at 50 ms, about 10 s, stopping early at done or failed. On timeout it
        // returns the last task seen, which may be null or still running, and the caller's asserts
        // then fail.
        for (int i = 0; i < 200; i++) {
            task = DownloadService.findTaskById(DownloadService.DownloadTask.PODCAST_EPISODE, episodeId);
            if (task != null && (task.isDone() || task.isFailed())) break;
            Thread.sleep(50);
        }
        // Runs whatever the service posted to the main thread, including the local broadcast,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return task;
    }

    private void assertDownloaded(long episodeId, DownloadService.DownloadTask task) throws Exception {
        // The task's error text is the failure message, so a failed download reports why.
        assertTrue(String.valueOf(task.getError()), task.isDone());
        String location = ContentUtils.queryString(context, NGPodcastStore.EpisodeColumns.episodeUri(episodeId), "Location", null, null, null, null);
        assertArrayEquals(audio, Files.readAllBytes(new File(location).toPath()));
        // A finished download is expected to leave the episode with Pinned set to 1.
        assertEquals(1, ContentUtils.queryLong(context, NGPodcastStore.EpisodeColumns.episodeUri(episodeId), "Pinned", null, null, null, -1));
        assertEquals(1.0f, task.getProgress(), 0.01f);
    }

    @Test
    public void episodeBytesLandInTheEpisodesFile() throws Exception {
        long episodeId = episode(null, null, null);
        DownloadService.DownloadTask task = download(episodeId);
        assertDownloaded(episodeId, task);
        assertTrue(ContentUtils.queryString(context, NGPodcastStore.EpisodeColumns.episodeUri(episodeId), "Location", null, null, null, null)
                .contains("/Podcasts/"));
    }

    @Test
    public void unauthorizedDownloadFailsAndAsksForCredentials() throws Exception {
        // Digest-protected, and no credentials are stored for this podcast.
        long episodeId = episode("Digest", "listener", "pw");
        final List<Intent> received = new ArrayList<>();
        // Registered before the download starts so the broadcast is not missed.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("com.valreVel.podcast.auth_required"));

        DownloadService.DownloadTask task = download(episodeId);

        assertTrue(task.isFailed());
        assertEquals(1, received.size());
        assertEquals(episodeId, received.get(0).getLongExtra("episode_id", -1));
        // A failed download leaves no Location on the episode.
        assertEquals(null, ContentUtils.queryString(context, NGPodcastStore.EpisodeColumns.episodeUri(episodeId), "Location", null, null, null, null));
    }

    private void storeCredentials(long episodeId, String user, String password) {
        long podcastId = ContentUtils.queryLong(context, NGPodcastStore.EpisodeColumns.episodeUri(episodeId), "PodcastId", null, null, null, -1);
        ContentValues values = new ContentValues();
        // Credentials are written through encryptCredential, the form the podcast row stores them
        // in.
        values.put("Username", PodcastUpdateService.encryptCredential(context, user));
        values.put("Password", PodcastUpdateService.encryptCredential(context, password));
        context.getContentResolver().update(NGPodcastStore.PodcastColumns.podcastUri(podcastId), values, null, null);
    }

    @Test
    public void storedCredentialsPassBasicAuth() throws Exception {
        long episodeId = episode("Basic", "listener", "pw");
        storeCredentials(episodeId, "listener", "pw");
        assertDownloaded(episodeId, download(episodeId));
    }

    @Test
    public void storedCredentialsPassDigestAuth() throws Exception {
        long episodeId = episode("Digest", "listener", "pw");
        storeCredentials(episodeId, "listener", "pw");
        assertDownloaded(episodeId, download(episodeId));
    }
}
