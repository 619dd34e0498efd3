/*
 * Covers the song list and the play-queue screen through shared helpers that seed songs into the
 * media store, make them playable and set up a player service, which the @After method stops. The
 * first test taps the second of three title-sorted songs and checks that the whole list went to
 * the player with that song current. The second test reaches the queue through the drawer, then
 * taps, drags and removes rows, reading the queue back after each step through queueRows, which
 * marks the current row with a star.
 */
package com.valreVel.cloudPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.valreVel.providers.NGMediaStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** All songs in title order; a tap hands the list to the player from that song. */
@RunWith(RobolectricTestRunner.class)
public class SongsActivityTest {

    @After
    public void stopPlayer() throws Exception {
        BrowseTestSupport.stopPlayer();
    }

    @Test
    public void listsSongsByTitleAndPlaysFromTheTappedOne() throws Exception {
        // Inserted out of title order, so the list's sorting is what puts them as Apple, Blue,
        // Comet.
        BrowseTestSupport.song("Comet", "Ann", "Sky", "Pop", null, "/sdcard/Music", 1);
        long blue = BrowseTestSupport.song("Blue", "Bob", "Sea", "Jazz", null, "/sdcard/Music", 2);
        BrowseTestSupport.song("Apple", "Ann", "Sky", "Pop", null, "/sdcard/Music", 2);
        // A video in the same store must not appear among the songs.
        VideosActivityTest.insertMedia("Bay video", NGMediaStore.MediaType.Video);
        // Only Blue, the song tapped below, gets a playable source.
        BrowseTestSupport.playable(blue, "Blue");
        AudioPlayerService player = BrowseTestSupport.player();

        SongsActivity activity = Robolectric.buildActivity(SongsActivity.class).setup().get();
        RecyclerView list = BrowseTestSupport.rows(activity);
        assertEquals(Arrays.asList("Apple", "Blue", "Comet"), BrowseTestSupport.titles(list));

        // Child 1 is Blue, the second row in title order.
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The tap starts the player service.
        assertEquals("com.valreVel.cloudPlayer.AudioPlayerService", shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        ArrayPlayQueue queue = (ArrayPlayQueue) player.getPlayQueue();
        // All three songs are queued, with position 1, Blue, current.
        assertEquals(3, queue.size());
        assertEquals(1, queue.getCurrentPos());
        assertEquals(Long.valueOf(blue), queue.getCurrentItem().getId());
        AudioPlayerServiceTest.settle();
        // Blue must still be current after the player has handled the request.
        assertEquals(Long.valueOf(blue), player.getPlayQueue().getCurrentItem().getId());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, new MediaControllerCompat(activity, player.getSessionToken()).getPlaybackState().getState());
    }

    /** The queue screen's rows, "title" and "*title" for the current one, once they are all loaded. */
    private static List<String> queueRows(PlayQueueActivity activity, int count) throws InterruptedException {
        List<String> rows = new ArrayList<>();
        // At most 300 polls of 10 ms; if the rows never settle, the last reading is returned so
        // the caller's assertion shows it.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
            list.measure(1080, 4000);
            list.layout(0, 0, 1080, 4000);
            rows.clear();
            for (int row = 0; row < list.getChildCount(); row++) {
                View view = list.getChildAt(row);
                CharSequence title = ((TextView) view.findViewById(R.id.line1)).getText();
                // An icon drawable at level 1 marks the current row.
                rows.add((((android.widget.ImageView) view.findViewById(R.id.icon)).getDrawable().getLevel() == 1 ? "*" : "") + title);
            }
            // A title of "" or "*" means a row not yet bound, so polling goes on.
            if (rows.size() == count && !rows.contains("") && !rows.contains("*")) {
                break;
            }
            Thread.sleep(10);
        }
        return rows;
    }

    private static void touch(View target, int action, float x, float y) {
        // Events go to the list, not the icon, so the list's touch handling sees the drag; x and y
        // are in the list's coordinates.
        RecyclerView list = (RecyclerView) target.getRootView().findViewById(R.id.recycler_view);
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta keys.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void theDrawersQueueItemShowsThePlayersQueueWhoseRowsPlayMoveAndGo() throws Exception {
        for (String title : new String[] {"Apple", "Blue", "Comet"}) {
            BrowseTestSupport.playable(BrowseTestSupport.song(title, "Ann", "Sky", "Pop", null, "/sdcard/Music", 1), title);
        }
        AudioPlayerService player = BrowseTestSupport.player();
        SongsActivity songs = Robolectric.buildActivity(SongsActivity.class).setup().get();
        BrowseTestSupport.rows(songs).getChildAt(0).performClick();
        AudioPlayerServiceTest.settle();

        ((NavigationView) songs.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.nav_queue, 0);
        Intent next = shadowOf(songs).getNextStartedActivity();
        assertNotNull("in the manifest", songs.getPackageManager().resolveActivity(next, 0));
        PlayQueueActivity queue = (PlayQueueActivity) Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(PlayQueueActivity.class), next).setup().get();
        assertEquals(Arrays.asList("*Apple", "Blue", "Comet"), queueRows(queue, 3));

        // a tap plays the row
        RecyclerView list = (RecyclerView) queue.findViewById(R.id.recycler_view);
        list.getChildAt(2).performClick();
        AudioPlayerServiceTest.settle();
        assertEquals("Comet", player.getPlayQueue().getCurrentItem().getMetadata().getString(android.support.v4.media.MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, new MediaControllerCompat(queue, player.getSessionToken()).getPlaybackState().getState());
        assertEquals(Arrays.asList("Apple", "Blue", "*Comet"), queueRows(queue, 3));

        // the icon drags a row to another place
        View icon = list.getChildAt(2).findViewById(R.id.icon);
        // The centre of the icon across and of Comet's row down.
        float x = icon.getLeft() + icon.getWidth() / 2f, y = list.getChildAt(2).getTop() + list.getChildAt(2).getHeight() / 2f;
        touch(icon, MotionEvent.ACTION_DOWN, x, y);
        // Twenty steps of a tenth of a row height each move two rows up: with height h, step 20
        // reaches y − 2h, where ACTION_UP is sent. queueRows between steps lets the list lay out
        // each move.
        for (int step = 1; step <= 20; step++) {
            touch(icon, MotionEvent.ACTION_MOVE, x, y - step * list.getChildAt(0).getHeight() / 10f);
            queueRows(queue, 3);
        }
        touch(icon, MotionEvent.ACTION_UP, x, y - list.getChildAt(0).getHeight() * 2);
        // Comet moved above Blue and is still current.
        assertEquals(Arrays.asList("Apple", "*Comet", "Blue"), queueRows(queue, 3));

        // the row's menu removes it
        list.getChildAt(0).findViewById(R.id.menu_button).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the remove item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.playqueue_remove));
        assertEquals(Arrays.asList("*Comet", "Blue"), queueRows(queue, 2));
        // The player's queue shrinks too, not only the rows on screen.
        assertEquals(2, ((ArrayPlayQueue) player.getPlayQueue()).size());
    }
}
