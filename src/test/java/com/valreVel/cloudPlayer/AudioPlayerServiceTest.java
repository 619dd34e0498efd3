/*
 * Exercises AudioPlayerService through the paths the app uses: binder queue calls, intents as
 * buttons send them, the session callback read by reflection, system broadcasts and the browse
 * service. Songs are silent WAV files inserted into the media provider, so the player reads actual
 * durations. Time passes by stepping Robolectric's main looper with elapse and by running every
 * looper with settle. Titles come back through a local broadcast receiver registered in setUp.
 * Each test ends by destroying the service and stopping the DLNA search. The helpers are static so
 * AudioPlayerServiceRouteTest can share them.
 */
package com.valreVel.cloudPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.valreVel.providers.NGMediaStore;
import android.support.v4.media.BrowseResult;

import unnamed.PlaybackBroadcaster;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The player service as the app drives it: its binder's queue calls, its media session, its intents. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerServiceTest {
    private Context context;
    private ServiceController<AudioPlayerService> controller;
    private AudioPlayerService service;
    private MediaControllerCompat session;

    /** A WAV file of silence of the given length, which the player reads for its duration. */
    static File wav(Context context, String name, int seconds) throws IOException {
        // Each second is 8000 one-byte samples: 1 second gives 8000 data bytes, or 8044 with the
        // header, the length the media server test expects.
        int rate = 8000, bytes = rate * seconds;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + bytes).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // The header is a 44-byte RIFF/WAVE header. The fmt chunk has size 16, format 1 (PCM), 1
        // channel, the sample rate, a byte rate equal to the rate, block align 1 and 8 bits. The
        // RIFF size is 36 + data, which is the file length minus its first 8 bytes.
        b.put("RIFF".getBytes()).putInt(36 + bytes).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(bytes);
        // Written into the app's files dir, replacing any file of the same name.
        File file = new File(context.getFilesDir(), name + ".wav");
        FileOutputStream out = new FileOutputStream(file);
        out.write(b.array());
        out.close();
        return file;
    }

    /** Songs in the library, each a WAV file of the given seconds; returns their ids. */
    static ArrayList<Long> songs(Context context, Object... titlesAndSeconds) throws IOException {
        ArrayList<Long> ids = new ArrayList<Long>();
        // Arguments alternate a String title and an Integer length in seconds. Any other type
        // fails with ClassCastException, and an odd count fails with an index error.
        for (int i = 0; i < titlesAndSeconds.length; i += 2) {
            String title = (String) titlesAndSeconds[i];
            File file = wav(context, title, (Integer) titlesAndSeconds[i + 1]);
            ContentValues values = new ContentValues();
            values.put("Title", title);
            values.put("ArtistName", "Band");
            values.put("AlbumName", "LP");
            values.put("Signature", "sig:" + title);
            values.put("Type", NGMediaStore.MediaType.Audio.getValue());
            values.put("SourceType", NGMediaStore.SourceType.Local.getValue());
            values.put("LocalPath", file.getPath());
            values.put("MimeType", "audio/x-wav");
            // Duration in milliseconds, so 3 seconds is stored as 3000.
            values.put("Duration", ((Integer) titlesAndSeconds[i + 1]) * 1000L);
            context.getContentResolver().insert(NGMediaStore.MediaColumns.CONTENT_URI, values);
            // The id is looked up by title, so titles must differ within a test; with a duplicate,
            // the id of one of the matching rows comes back.
            Cursor cursor = context.getContentResolver().query(NGMediaStore.MediaColumns.CONTENT_URI, new String[] { "_id" }, "Title=?", new String[] { title }, null);
            cursor.moveToFirst();
            ids.add(cursor.getLong(0));
            cursor.close();
        }
        return ids;
    }

    /** Runs the main thread and the service's worker thread until both are idle. */
    static void settle() {
        // Six rounds let work that one looper posts to another, such as main to worker and back,
        // run out. Each round idles every live looper.
        for (int round = 0; round < 6; round++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // a looper whose thread died (a library's worker left over from another test) can't idle
                if (looper.getThread().isAlive()) shadowOf(looper).idle();
            }
        }
    }

    static void elapse(long ms) {
        // Advances the main looper's clock in 250 ms steps, settling after each, so song ends and
        // delayed saves fire along the way. A length that isn't a multiple of 250 rounds up: 1100
        // runs five steps, or 1250 ms.
        for (long t = 0; t < ms; t += 250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            settle();
        }
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        unnamed.Prefs.cache.clear(); // the process-wide cache outlives each test's preferences file
        // Each test gets a fresh service. The controller for its session token is made after the
        // first settle.
        controller = Robolectric.buildService(AudioPlayerService.class).create();
        service = controller.get();
        settle();
        session = new MediaControllerCompat(context, service.getSessionToken());
        // Keeps the last metadata the service broadcast. Updates without metadata leave it
        // unchanged, so title() reports the last song announced.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                PlaybackBroadcaster.Update update = PlaybackBroadcaster.Update.fromIntent(intent);
                if (update.metadata != null) metadata = update.metadata;
            }
        }, new IntentFilter(PlaybackBroadcaster.ACTION_UPDATE));
    }

    @After
    public void tearDown() throws Exception {
        // Every test builds the service in setUp, so no null check is needed. The queue test
        // rebuilds it, and this destroys the rebuilt one.
        controller.destroy();
        stopRouteSearches();
    }

    /** The service starts the route searches once a process, for the app of its test: each test stops them. */
    static void stopRouteSearches() throws Exception {
        // Interrupts the DLNA provider's static searchThread and sets the field back to null, so
        // it is empty when the next test's service starts.
        java.lang.reflect.Field dlna = unnamed.DlnaRouteProviderService.class.getDeclaredField("searchThread");
        dlna.setAccessible(true);
        Thread search = (Thread) dlna.get(null);
        if (search != null) search.interrupt();
        dlna.set(null, null);
    }


    /** The metadata the player last sent to the app's screens. */
    private MediaMetadataCompat metadata;

    private String title() {
        return metadata == null ? null : metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
    }

    /** A request of a media session client (car, watch, lock screen), as the session hands it to the player. */
    private MediaSessionCompat.Callback client() throws Exception {
        return client(service);
    }

    static MediaSessionCompat.Callback client(AudioPlayerService service) throws Exception {
        // Reads the session's Callback field by reflection. Calling it directly is how these tests
        // deliver the seeks and commands a connected client would send.
        java.lang.reflect.Field field = AudioPlayerService.class.getDeclaredField("sessionCallback");
        field.setAccessible(true);
        return (MediaSessionCompat.Callback) field.get(service);
    }

    /** A button of the notification or a widget: an intent to the player service. */
    private void press(String action) {
        // Calls onStartCommand as the system would for a started service, then settles so the
        // state is final before any assertion.
        service.onStartCommand(new Intent(context, AudioPlayerService.class).setAction(action), 0, 1);
        settle();
    }

    private int state() {
        return session.getPlaybackState().getState();
    }

    @Test
    public void playsAListFromTheLibraryThroughItsSession() throws Exception {
        // Three 3-second songs. After seeking Two to 2000 ms, 1000 ms remain, so elapse(1500)
        // crosses its end into Three.
        List<Long> ids = songs(context, "One", 3, "Two", 3, "Three", 3);
        service.setPlayQueue(new ArrayPlayQueue(ids, 0, NGMediaStore.Domain.class), true);
        settle();
        assertEquals("One", title());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());

        press("com.valreVel.player.pause");
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        press("com.valreVel.player.play");
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());

        press("com.valreVel.player.next");
        assertEquals("Two", title());
        client().onSeekTo(2000);
        settle();
        assertTrue(session.getPlaybackState().getPosition() >= 2000);
        // The end of the song moves on to the next.
        elapse(1500);
        assertEquals("Three", title());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        // Previous goes back to Two here rather than restarting Three.
        client().onSkipToPrevious();
        settle();
        assertEquals("Two", title());
    }

    @Test
    public void repeatAndShuffleAsTheButtonsToggleThem() throws Exception {
        List<Long> ids = songs(context, "A", 1, "B", 1, "C", 1);
        // Starts at index 2, C, the last of three one-second songs, so the first elapse reaches
        // the end of the queue.
        service.setPlayQueue(new ArrayPlayQueue(ids, 2, NGMediaStore.Domain.class), true);
        settle();
        press("com.valreVel.player.toggle_repeat"); // None -> All: the end of the last song wraps
        elapse(1500);
        assertEquals("A", title());
        press("com.valreVel.player.toggle_repeat"); // All -> One: the song plays again
        // 2500 ms covers more than two plays of the one-second A; with repeat One the title stays
        // A.
        elapse(2500);
        assertEquals("A", title());
        assertEquals(PlayQueue.RepeatMode.One, service.getPlayQueue().getRepeatMode());
        press("com.valreVel.player.toggle_repeat"); // One -> None: the queue ends after C
        // Shuffle is turned on while A plays, and the test expects A to stay current at position
        // 0.
        press("com.valreVel.player.toggle_shuffle");
        assertTrue(service.getPlayQueue().isShuffleEnabled());
        assertEquals("A", title());
        assertEquals(0, ((ArrayPlayQueue) service.getPlayQueue()).getCurrentPos());
        // With repeat off, 4000 ms is longer than the three one-second songs can fill, so playback
        // has ended.
        elapse(4000);
        assertTrue(state() != PlaybackStateCompat.STATE_PLAYING);
    }

    @Test
    public void theQueueComesBackWhenThePlayerStartsAgainAndClearForgetsIt() throws Exception {
        // 30-second songs, so nothing ends during the 3000 ms waits.
        List<Long> ids = songs(context, "A", 30, "B", 30, "C", 30);
        service.setPlayQueue(new ArrayPlayQueue(ids, 0, NGMediaStore.Domain.class), true);
        settle();
        ((ArrayPlayQueue) service.getPlayQueue()).addItems(songs(context, "D", 30), NGMediaStore.Domain.class);
        // Next lands on the added D, so the queue is saved with D current.
        press("com.valreVel.player.next");
        assertEquals("D", title());
        elapse(3000); // the queue is saved a moment after a change
        // Destroying the service and building a new one is the restart. The new service reads the
        // saved queue during create and settle.
        controller.destroy();

        controller = Robolectric.buildService(AudioPlayerService.class).create();
        service = controller.get();
        settle();
        session = new MediaControllerCompat(context, service.getSessionToken());
        assertEquals("D", title());
        // Four songs: A, B, C and the added D.
        assertEquals(4, ((ArrayPlayQueue) service.getPlayQueue()).size());

        // The restored queue waits for play; a queue emptied by removing its songs is forgotten.
        assertTrue(state() != PlaybackStateCompat.STATE_PLAYING);
        ArrayPlayQueue restored = (ArrayPlayQueue) service.getPlayQueue();
        while (restored.size() > 0) restored.removeItem(0);
        elapse(3000);
        assertEquals(null, service.getPlayQueue());
        assertEquals(null, PlayQueue.restoreFromFile(context));
    }

    @Test
    public void theNotificationAndTheWidgetShowTheSongAndTheirButtonsSendThePlayerIntents() throws Exception {
        android.appwidget.AppWidgetManager widgets = android.appwidget.AppWidgetManager.getInstance(context);
        // Creates a small widget bound to its provider, so the service's update reaches its view.
        int widgetId = shadowOf(widgets).createWidget(SmallWidgetProvider.class, R.layout.app_widget_small);
        service.setPlayQueue(new ArrayPlayQueue(songs(context, "Song", 30), 0, NGMediaStore.Domain.class), true);
        settle();

        android.app.NotificationManager nm = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification notification = shadowOf(nm).getNotification(43894823);
        assertNotNull(notification);
        // The channel must exist for the notification to be shown on Android 8 and later.
        assertNotNull(nm.getNotificationChannel(notification.getChannelId()));
        assertEquals("Song", String.valueOf(notification.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)));
        List<String> actions = new ArrayList<String>();
        for (android.app.Notification.Action action : notification.actions) {
            // Each action's PendingIntent keeps the intent it was made from; its action is what
            // press would deliver.
            actions.add(shadowOf(action.actionIntent).getSavedIntent().getAction());
        }
        assertTrue(actions.toString(), actions.contains("com.valreVel.player.pause") && actions.contains("com.valreVel.player.next"));

        android.view.View view = shadowOf(widgets).getViewFor(widgetId);
        assertEquals("Song", ((android.widget.TextView) view.findViewById(R.id.widget_title)).getText().toString());
        // the home screen finds each of the three widgets by its update action
        List<String> providers = new ArrayList<String>();
        // Asks the package manager for receivers of APPWIDGET_UPDATE in this package, as they are
        // declared in the manifest.
        for (android.content.pm.ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(
                new Intent(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName()), 0)) providers.add(info.activityInfo.name);
        assertTrue(providers.toString(), providers.containsAll(java.util.Arrays.asList(SmallWidgetProvider.class.getName(),
                SmallDarkWidgetProvider.class.getName(), LargeWidgetProvider.class.getName())));
        view.findViewById(R.id.widget_play_pause).performClick();
        // Robolectric records the started service without running it, so the intent is read back
        // and delivered with press.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.valreVel.player.pause", sent.getAction());
        press(sent.getAction());
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
    }

    @Test
    public void theLockScreenPlayerOpensOnScreenOffOnlyWhenItsPaidSettingIsOn() throws Exception {
        service.setPlayQueue(new ArrayPlayQueue(songs(context, "Song", 30), 0, NGMediaStore.Domain.class), true);
        settle();
        unnamed.AppSettings.setLockPlayer(context, true);
        // SCREEN_OFF reaches the service as a broadcast. With the setting on but nothing paid, no
        // activity starts.
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        settle();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()); // unpaid

        // Marks the purchase as made. The finally block clears it so later tests are unpaid again.
        unnamed.TestPurchases.pay();
        try {
            context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            settle();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(LockPlayerActivity.class.getName(), started.getComponent().getClassName());
            // Builds the activity from the exact intent the service started, so it sees the extras
            // the service set.
            LockPlayerActivity lock = Robolectric.buildActivity(LockPlayerActivity.class, started).setup().get();
            settle();
            assertEquals("Song", ((android.widget.TextView) lock.findViewById(R.id.lock_title)).getText().toString());
            lock.findViewById(R.id.lock_play_pause).performClick();
            press(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
            assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
            assertTrue(((android.widget.TextView) lock.findViewById(R.id.clock)).getText().length() > 0);
            lock.onBackPressed();
            assertTrue(lock.isFinishing());
        } finally {
            unnamed.TestPurchases.clear();
        }
    }

    @Test
    public void bluetoothAudioStartsPlaybackWhenItsSettingIsOnAndNoCallIsActive() {
        // The same connected broadcast is sent three times. Only the third, with the setting on
        // and the call state idle, starts the service with the play action.
        Intent connected = new Intent(android.bluetooth.BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(android.bluetooth.BluetoothA2dp.EXTRA_STATE, android.bluetooth.BluetoothA2dp.STATE_CONNECTED);
        // the system's broadcast reaches the receiver of the manifest
        context.sendBroadcast(connected);
        settle();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()); // setting off

        unnamed.AppSettings.setBluetoothAutoplay(context, true);
        android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // OFFHOOK is the call state while a call is active, and autoplay must not start then.
        shadowOf(tm).setCallState(android.telephony.TelephonyManager.CALL_STATE_OFFHOOK);
        context.sendBroadcast(connected);
        settle();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()); // in a call

        shadowOf(tm).setCallState(android.telephony.TelephonyManager.CALL_STATE_IDLE);
        context.sendBroadcast(connected);
        settle();
        assertEquals("com.valreVel.player.play", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
    }

    @Test
    public void theSleepTimerPausesAtItsTimeAndCanBeCancelled() throws Exception {
        service.setPlayQueue(new ArrayPlayQueue(songs(context, "Long", 600), 0, NGMediaStore.Domain.class), true);
        settle();
        android.app.AlarmManager am = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        android.app.NotificationManager nm = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        android.os.Bundle minutes = new android.os.Bundle();
        // Minutes is the extra the SetSleepTimer command reads. Five minutes schedules an alarm
        // and shows the timer's notification.
        minutes.putInt("Minutes", 5);

        client().onCommand("SetSleepTimer", minutes, null);
        assertNotNull(shadowOf(nm).getNotification(23821984));
        press("com.valreVel.player.cancel_sleep_timer");
        // Cancelling removes both the scheduled alarm and the notification.
        assertEquals(null, shadowOf(am).getNextScheduledAlarm());
        assertEquals(null, shadowOf(nm).getNotification(23821984));

        client().onCommand("SetSleepTimer", minutes, null);
        android.app.PendingIntent alarm = shadowOf(am).getNextScheduledAlarm().operation;
        assertEquals("com.valreVel.player.sleep_timer_expired", shadowOf(alarm).getSavedIntent().getAction());
        // The alarm isn't fired by moving the clock; its saved intent is delivered directly with
        // press.
        press(shadowOf(alarm).getSavedIntent().getAction());
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        assertEquals(null, shadowOf(nm).getNotification(23821984));
    }

    @Test
    public void browseClientsGetTheLibraryOnlyWhenAllowed() throws Exception {
        List<Long> ids = songs(context, "A", 30, "B", 30);
        // An unknown package and uid get a null root, which refuses the connection, while the
        // app's own package and uid get one.
        assertEquals(null, service.onGetRoot("com.example.stranger", 123456, null));
        assertNotNull(service.onGetRoot(context.getPackageName(), android.os.Process.myUid(), null));

        List<String> titles = new ArrayList<String>();
        // BrowseResult.load collects the children of a media id, here the categories under the
        // root.
        for (android.support.v4.media.MediaBrowserCompat.MediaItem item : BrowseResult.load(service, "__ROOT__")) titles.add(item.getMediaId());
        assertTrue(titles.toString(), titles.contains("__BY_ALBUM__") && titles.contains("__BY_ARTIST__"));
        List<android.support.v4.media.MediaBrowserCompat.MediaItem> albums = BrowseResult.load(service, "__BY_ALBUM__");
        // Both songs share album LP, so the first album holds both of them: 2 songs.
        assertEquals("LP", String.valueOf(albums.get(0).getDescription().getTitle()));
        List<android.support.v4.media.MediaBrowserCompat.MediaItem> songs = BrowseResult.load(service, albums.get(0).getMediaId());
        assertEquals(2, songs.size());

        // Plays the second song by its media id. The broadcast title must match that item's
        // description.
        service.playFromMediaId(songs.get(1).getMediaId());
        settle();
        assertEquals(String.valueOf(songs.get(1).getDescription().getTitle()), title());
    }

    @Test
    public void theTopFolderLevelListsAndPlaysSongsOutsideAnyFolder() throws Exception {
        songs(context, "A", 30, "B", 30);
        // The top folder level lists the two songs directly as playable items.
        List<android.support.v4.media.MediaBrowserCompat.MediaItem> items = BrowseResult.load(service, "__FOLDERS__");
        assertEquals(2, items.size());

        service.playFromMediaId(items.get(1).getMediaId());
        settle();
        assertEquals(String.valueOf(items.get(1).getDescription().getTitle()), title());
    }

    @Test
    public void theMediaServerServesTheCurrentFileWithRangesOnLoopback() throws Exception {
        service.setPlayQueue(new ArrayPlayQueue(songs(context, "Served", 1), 0, NGMediaStore.Domain.class), true);
        settle();
        // servedMediaPath is set by reflection so the server answers on a known path; any other
        // path gets 404.
        java.lang.reflect.Field path = AudioPlayerService.class.getDeclaredField("servedMediaPath");
        path.setAccessible(true);
        path.set(service, "/media/test");
        // The server is an inner class created on the service. Port 0 picks a free port, and
        // getListeningPort reports the real one.
        AudioPlayerService.MediaHttpServer server = service.new MediaHttpServer(0);
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getListeningPort();
            java.net.HttpURLConnection whole = (java.net.HttpURLConnection) new java.net.URL(base + "/media/test").openConnection();
            assertEquals(200, whole.getResponseCode());
            // A 1-second song is 44 + 8000 = 8044 bytes.
            assertEquals("8044", whole.getHeaderField("Content-Length"));
            whole.disconnect();

            java.net.HttpURLConnection part = (java.net.HttpURLConnection) new java.net.URL(base + "/media/test").openConnection();
            // Byte ranges are inclusive, so 100-199 is 100 bytes, answered with 206 and a
            // Content-Range over the full 8044.
            part.setRequestProperty("Range", "bytes=100-199");
            assertEquals(206, part.getResponseCode());
            assertEquals("bytes 100-199/8044", part.getHeaderField("Content-Range"));
            assertEquals(100, readAll(part.getInputStream()).length);
            part.disconnect();

            java.net.HttpURLConnection other = (java.net.HttpURLConnection) new java.net.URL(base + "/media/other").openConnection();
            assertEquals(404, other.getResponseCode());
            other.disconnect();
        } finally {
            server.stop();
        }
    }

    private static byte[] readAll(java.io.InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // With a 4096-byte buffer, read returns at least one byte or -1 at the end, never 0, so
        // the loop stops only at the end of the stream. The stream is closed afterwards.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }
}
