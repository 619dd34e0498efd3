package com.valreVel.cloudPlayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.RecyclerView;

import com.valreVel.providers.NGMediaStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Issue 11 job 1: all songs in title order; a tap hands the list to the player from that song. */
@RunWith(RobolectricTestRunner.class)
public class SongsActivityTest {

    @After
    public void stopPlayer() throws Exception {
        BrowseTestSupport.stopPlayer();
    }

    @Test
    public void listsSongsByTitleAndPlaysFromTheTappedOne() throws Exception {
        BrowseTestSupport.song("Comet", "Ann", "Sky", "Pop", null, "/sdcard/Music", 1);
        long blue = BrowseTestSupport.song("Blue", "Bob", "Sea", "Jazz", null, "/sdcard/Music", 2);
        BrowseTestSupport.song("Apple", "Ann", "Sky", "Pop", null, "/sdcard/Music", 2);
        VideosActivityTest.insertMedia("Bay video", NGMediaStore.MediaType.Video);
        BrowseTestSupport.playable(blue, "Blue");
        AudioPlayerService player = BrowseTestSupport.player();

        SongsActivity activity = Robolectric.buildActivity(SongsActivity.class).setup().get();
        RecyclerView list = BrowseTestSupport.rows(activity);
        assertEquals(Arrays.asList("Apple", "Blue", "Comet"), BrowseTestSupport.titles(list));

        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("com.valreVel.cloudPlayer.AudioPlayerService", shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        ArrayPlayQueue queue = (ArrayPlayQueue) player.getPlayQueue();
        assertEquals(3, queue.size());
        assertEquals(1, queue.getCurrentPos());
        assertEquals(Long.valueOf(blue), queue.getCurrentItem().getId());
        AudioPlayerServiceTest.settle();
        assertEquals(Long.valueOf(blue), player.getPlayQueue().getCurrentItem().getId());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, new MediaControllerCompat(activity, player.getSessionToken()).getPlaybackState().getState());
    }
}
