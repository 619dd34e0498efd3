package com.valreVel.cloudPlayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.valreVel.providers.NGMediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/** Media put in through the provider, and the browse screens' rows as they show. */
final class BrowseTestSupport {

    /** title, artist, album, genre, composer, folder, track. */
    static long song(String title, String artist, String album, String genre, String composer, String folder, int track) {
        ContentValues values = new ContentValues();
        values.put("Title", title);
        values.put("SortTitle", title);
        values.put("Signature", "sig:" + folder + "/" + title);
        values.put("Type", NGMediaStore.MediaType.Audio.getValue());
        values.put("SourceType", NGMediaStore.SourceType.Local.getValue());
        values.put("ArtistName", artist);
        values.put("AlbumName", album);
        values.put("GenreName", genre);
        values.put("ComposerName", composer);
        values.put("FolderPath", folder);
        values.put("TrackNumber", track);
        values.put("LocalPath", folder + "/" + title + ".mp3");
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(NGMediaStore.MediaColumns.CONTENT_URI, values);
        return Long.parseLong(uri.getLastPathSegment());
    }

    /** Runs the main looper (messages, fragment changes) and waits for the list on show to load. */
    static RecyclerView rows(Activity activity) throws InterruptedException {
        RecyclerView list = null;
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            list = (RecyclerView) activity.findViewById(R.id.fragment_container).findViewById(R.id.list);
            if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                break;
            }
            Thread.sleep(10);
        }
        list.measure(1080, 4000);
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.line1)).getText().toString());
        }
        return titles;
    }

    /** The rows' titles once they are the expected ones (the list reloads after a change), or as they are after 3 s. */
    static List<String> titlesOnceChanged(Activity activity, List<String> expected) throws InterruptedException {
        List<String> titles = titles(rows(activity));
        for (int i = 0; i < 300 && !titles.equals(expected); i++) {
            Thread.sleep(10);
            titles = titles(rows(activity));
        }
        return titles;
    }

    /** Opens row i and returns the rows of what it opened. */
    static RecyclerView open(Activity activity, RecyclerView list, int i) throws InterruptedException {
        list.getChildAt(i).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return rows(activity);
    }

    /** Gives a song a file that the player can play (a WAV of silence), so that it is not skipped as unplayable. */
    static void playable(long id, String title) throws java.io.IOException {
        ContentValues values = new ContentValues();
        values.put("LocalPath", AudioPlayerServiceTest.wav(RuntimeEnvironment.getApplication(), title, 3).getPath());
        values.put("MimeType", "audio/x-wav");
        values.put("Duration", 3000L);
        RuntimeEnvironment.getApplication().getContentResolver().update(NGMediaStore.MediaColumns.getMediaUri(id), values, null, null);
    }

    private static ServiceController<AudioPlayerService> player;

    /** The player service, bound as the browse screens bind it (its local binder). */
    static AudioPlayerService player() {
        player = Robolectric.buildService(AudioPlayerService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), AudioPlayerService.class), player.get().onBind(new Intent()));
        return player.get();
    }

    /** Stops the player service and its route searches, so that nothing of it plays on into the next test. */
    static void stopPlayer() throws Exception {
        if (player != null) {
            player.destroy();
            player = null;
        }
        AudioPlayerServiceTest.stopRouteSearches();
    }
}
