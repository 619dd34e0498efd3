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
        int rate = 8000, bytes = rate * seconds;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + bytes).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + bytes).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(bytes);
        File file = new File(context.getFilesDir(), name + ".wav");
        FileOutputStream out = new FileOutputStream(file);
        out.write(b.array());
        out.close();
        return file;
    }

    /** Songs in the library, each a WAV file of the given seconds; returns their ids. */
    static ArrayList<Long> songs(Context context, Object... titlesAndSeconds) throws IOException {
        ArrayList<Long> ids = new ArrayList<Long>();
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
            values.put("Duration", ((Integer) titlesAndSeconds[i + 1]) * 1000L);
            context.getContentResolver().insert(NGMediaStore.MediaColumns.CONTENT_URI, values);
            Cursor cursor = context.getContentResolver().query(NGMediaStore.MediaColumns.CONTENT_URI, new String[] { "_id" }, "Title=?", new String[] { title }, null);
            cursor.moveToFirst();
            ids.add(cursor.getLong(0));
            cursor.close();
        }
        return ids;
    }

    /** Runs the main thread and the service's worker thread until both are idle. */
    static void settle() {
        for (int round = 0; round < 6; round++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
        }
    }

    static void elapse(long ms) {
        for (long t = 0; t < ms; t += 250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            settle();
        }
    }

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        context = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildService(AudioPlayerService.class).create();
        service = controller.get();
        settle();
        session = new MediaControllerCompat(context, service.getSessionToken());
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                PlaybackBroadcaster.Update update = PlaybackBroadcaster.Update.fromIntent(intent);
                if (update.metadata != null) metadata = update.metadata;
            }
        }, new IntentFilter(PlaybackBroadcaster.ACTION_UPDATE));
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /** The metadata the player last sent to the app's screens. */
    private MediaMetadataCompat metadata;

    private String title() {
        return metadata == null ? null : metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
    }

    /** A request of a media session client (car, watch, lock screen), as the session hands it to the player. */
    private MediaSessionCompat.Callback client() throws Exception {
        java.lang.reflect.Field field = AudioPlayerService.class.getDeclaredField("sessionCallback");
        field.setAccessible(true);
        return (MediaSessionCompat.Callback) field.get(service);
    }

    /** A button of the notification or a widget: an intent to the player service. */
    private void press(String action) {
        service.onStartCommand(new Intent(context, AudioPlayerService.class).setAction(action), 0, 1);
        settle();
    }

    private int state() {
        return session.getPlaybackState().getState();
    }

    @Test
    public void playsAListFromTheLibraryThroughItsSession() throws Exception {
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
        client().onSkipToPrevious();
        settle();
        assertEquals("Two", title());
    }
}
