/*
 * Builds ArrayPlayQueue instances from song ids inserted into the library provider and checks
 * their order, current position, listener events, shuffle, repeat, saving and restoring, and how
 * they react to a media-deleted broadcast. The listener posts through a Handler on the main
 * looper, so its callbacks only run when events() idles that looper and then drains the recorded
 * strings. Each test inserts its own songs with librarySongs and wraps them with queue(), which
 * attaches the context and the listener before the queue is used.
 */
package com.valreVel.cloudPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.MediaMetadataCompat;

import com.valreVel.providers.NGMediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.MediaEntity;

/** The play queue as the player drives it: library songs by id, its listener, its saved file. */
@RunWith(RobolectricTestRunner.class)
public class PlayQueueTest {
    private Context context;
    /**
     * Filled by the listener in call order and emptied by each events() call, so every assertion
     * sees only what happened since the previous one.
     */
    private final List<String> events = new ArrayList<String>();
    /**
     * Turns each callback into a short string so that a whole sequence can be checked with one
     * assertEquals; for example, "current 2 true" is onCurrentItemChanged with reason 2 and
     * startPlayback true.
     */
    private final PlayQueue.Listener listener = new PlayQueue.Listener() {
        public void onQueueBecameEmpty() { events.add("empty"); }
        public void onCurrentItemChanged(int reason, boolean startPlayback) { events.add("current " + reason + " " + startPlayback); }
        public void onQueueChanged() { events.add("changed"); }
        public void onEndOfQueue() { events.add("end"); }
    };

    /** Puts songs into the library and returns their ids in order. */
    static List<Long> librarySongs(Context context, String... titles) {
        // Titles should be distinct within a test, because each id is found again by querying on
        // Title and taking the first matching row.
        List<Long> ids = new ArrayList<Long>();
        for (String title : titles) {
            ContentValues values = new ContentValues();
            values.put("Title", title);
            values.put("ArtistName", "Band");
            values.put("AlbumName", "LP");
            // The signature and path are built from the title, so song "A" gets "sig:A" and
            // "/music/A.mp3".
            values.put("Signature", "sig:" + title);
            values.put("Type", NGMediaStore.MediaType.Audio.getValue());
            values.put("SourceType", NGMediaStore.SourceType.Local.getValue());
            values.put("LocalPath", "/music/" + title + ".mp3");
            values.put("Duration", 180000L);
            context.getContentResolver().insert(NGMediaStore.MediaColumns.CONTENT_URI, values);
            // The insert result is not used; the new row's _id is read back by querying on its
            // title.
            Cursor cursor = context.getContentResolver().query(NGMediaStore.MediaColumns.CONTENT_URI, new String[] { "_id" }, "Title=?", new String[] { title }, null);
            cursor.moveToFirst();
            ids.add(cursor.getLong(0));
            cursor.close();
        }
        return ids;
    }

    static String title(MediaEntity entity) {
        return entity.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE);
    }

    private List<String> titles(ArrayPlayQueue queue) {
        List<String> titles = new ArrayList<String>();
        // Walks positions 0 to size-1 in the queue's current order, so after shuffling it returns
        // the shuffled order.
        for (int i = 0; i < queue.size(); i++) titles.add(title(queue.getItem(i)));
        return titles;
    }

    private List<String> events() {
        // Idling first delivers any callbacks the queue has posted to the main-looper Handler;
        // without it the list would still be missing them.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> copy = new ArrayList<String>(events);
        events.clear();
        return copy;
    }

    private ArrayPlayQueue queue(List<Long> ids, int start) {
        // The start argument is an index into ids and becomes the current item, so queue(ids, 3)
        // over A..E starts on "D".
        ArrayPlayQueue queue = new ArrayPlayQueue(ids, start, NGMediaStore.Domain.class);
        queue.setContext(context);
        queue.setListener(new Handler(Looper.getMainLooper()), listener);
        return queue;
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void queueIsEditedAndComesBackAfterARestart() {
        List<Long> ids = librarySongs(context, "A", "B", "C");
        ArrayPlayQueue queue = queue(ids, 0);
        assertEquals("A", title(queue.getCurrentItem()));

        List<Long> more = librarySongs(context, "D");
        // addItems inserts right after the current item: with A current, D lands at position 1.
        queue.addItems(more, NGMediaStore.Domain.class); // play next
        assertEquals(Arrays.asList("A", "D", "B", "C"), titles(queue));
        // Moving C from position 3 to 0 pushes the current song A to position 1, and the current
        // position follows it.
        queue.moveItem(3, 0);
        assertEquals(Arrays.asList("C", "A", "D", "B"), titles(queue));
        assertEquals(1, queue.getCurrentPos());
        // Removes D at position 2, leaving C A B before E is appended at the end.
        queue.removeItem(2);
        queue.appendItems(librarySongs(context, "E"), NGMediaStore.Domain.class); // add at the end
        assertEquals(Arrays.asList("C", "A", "B", "E"), titles(queue));
        // From A at position 1, next moves to B at position 2 and returns true.
        assertTrue(queue.next(2, false));
        assertEquals("B", title(queue.getCurrentItem()));
        queue.setRepeatMode(PlayQueue.RepeatMode.All);
        // One "changed" event comes from each of the four edits and one "current" event from next;
        // setRepeatMode adds nothing.
        assertEquals(Arrays.asList("changed", "changed", "changed", "changed", "current 2 true"), events());

        assertTrue(queue.saveToFile());
        // The restored queue needs a context before its items can be read.
        PlayQueue restored = PlayQueue.restoreFromFile(context);
        restored.setContext(context);
        assertEquals(Arrays.asList("C", "A", "B", "E"), titles((ArrayPlayQueue) restored));
        assertEquals("B", title(restored.getCurrentItem()));
        assertEquals(PlayQueue.RepeatMode.All, restored.getRepeatMode());

        // Once the file is deleted, restoreFromFile returns null instead of a queue.
        assertTrue(PlayQueue.deleteSavedFile(context));
        assertNull(PlayQueue.restoreFromFile(context));
    }

    @Test
    public void shuffleKeepsTheCurrentSongAndUnshuffleFindsItAgain() {
        ArrayPlayQueue queue = queue(librarySongs(context, "A", "B", "C", "D", "E"), 3);
        // The first call turns shuffle on and returns true; a second call with the same value
        // changes nothing and returns false.
        assertTrue(queue.setShuffleEnabled(true));
        assertFalse(queue.setShuffleEnabled(true));
        // Shuffling moves the current song D to position 0.
        assertEquals(0, queue.getCurrentPos());
        assertEquals("D", title(queue.getCurrentItem()));
        List<String> shuffled = titles(queue);
        // Shuffling reorders the songs without adding or losing any, so the sorted titles match
        // the original five.
        assertEquals(Arrays.asList("A", "B", "C", "D", "E"), sorted(shuffled));

        // The shuffled order is saved with the queue.
        queue.saveToFile();
        ArrayPlayQueue restored = (ArrayPlayQueue) PlayQueue.restoreFromFile(context);
        restored.setContext(context);
        assertTrue(restored.isShuffleEnabled());
        assertEquals(shuffled, titles(restored));

        // Advances to shuffled position 1. After unshuffling, that song must still be current even
        // though the list goes back to A..E.
        queue.next(2, false);
        String second = shuffled.get(1);
        assertTrue(queue.setShuffleEnabled(false));
        assertEquals(second, title(queue.getCurrentItem()));
        assertEquals(Arrays.asList("A", "B", "C", "D", "E"), titles(queue));
    }

    @Test
    public void insertingBeforeTheCurrentSongKeepsItCurrent() {
        ArrayPlayQueue queue = queue(librarySongs(context, "A", "B", "C"), 1);
        // Current is B at position 1; inserting two songs at position 0 shifts it to position 3,
        // and it stays current.
        queue.insertItems(0, librarySongs(context, "D", "E"), NGMediaStore.Domain.class);
        assertEquals(Arrays.asList("D", "E", "A", "B", "C"), titles(queue));
        assertEquals("B", title(queue.getCurrentItem()));
    }

    @Test
    public void shuffleCanBeTurnedOffAfterTheQueueWasEmptied() {
        ArrayPlayQueue queue = queue(librarySongs(context, "A"), 0);
        // Turning shuffle off after the only song was removed must still report a change and leave
        // the position at 0 on the empty queue.
        assertTrue(queue.setShuffleEnabled(true));
        queue.removeItem(0);
        assertTrue(queue.setShuffleEnabled(false));
        assertEquals(0, queue.getCurrentPos());
    }

    /**
     * Sorts a copy so that the caller's list, which is compared later, keeps its order.
     */
    private static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<String>(list);
        java.util.Collections.sort(copy);
        return copy;
    }

    @Test
    public void endOfQueueWrapsOnlyWithRepeatAllAndEndsOnlyWhenAdvancing() {
        ArrayPlayQueue queue = queue(librarySongs(context, "A", "B"), 1);
        // B at position 1 is the last song. Without repeat, next returns false; it reports "end"
        // only when the second argument is true, and with false it emits no event.
        assertFalse(queue.next(2, false));
        assertEquals(Arrays.asList(), events());
        assertFalse(queue.next(2, true));
        assertEquals(Arrays.asList("end"), events());

        queue.setRepeatMode(PlayQueue.RepeatMode.All);
        // With RepeatMode.All, advancing past the end wraps to position 0.
        assertTrue(queue.next(2, true));
        assertEquals(0, queue.getCurrentPos());
        // Repeat does not wrap backwards: previous at position 0 returns false and adds no event.
        assertFalse(queue.previous());
        assertEquals(Arrays.asList("current 2 false"), events());
    }

    @Test
    public void removingTheCurrentSongMovesOnOrEmptiesTheQueue() {
        ArrayPlayQueue queue = queue(librarySongs(context, "A", "B"), 1);
        // Removing the current last song makes position 0 current; the queue sends "current 4
        // false" before "changed".
        queue.removeItem(1);
        assertEquals(0, queue.getCurrentPos());
        assertEquals(Arrays.asList("current 4 false", "changed"), events());
        // Removing the only song left sends "empty" instead of a current-item change.
        queue.removeItem(0);
        assertEquals(0, queue.size());
        assertEquals(Arrays.asList("empty", "changed"), events());
    }

    @Test
    public void deletedLibrarySongsLeaveTheQueueButOtherDomainsKeepTheirIds() {
        List<Long> ids = librarySongs(context, "A", "B", "C");
        ArrayPlayQueue queue = queue(ids, 0);
        // Puts the same id as C into the queue under String.class, giving A, C(String), B, C.
        queue.insertItems(1, Arrays.asList(ids.get(2)), String.class); // same id, another domain
        assertEquals(Arrays.asList((Object) ids.get(2)), Arrays.asList(queue.getItemsOfClass(String.class)));

        Intent deleted = new Intent("com.valreVel.action.MEDIA_DELETED").putExtra("MediaIds", new long[] { ids.get(2), ids.get(0) });
        // sendBroadcastSync delivers the broadcast before it returns, so the assertions after it
        // see the result. Only library-domain A and C are dropped; the String entry survives and B
        // moves to position 1.
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(deleted);
        assertEquals(Arrays.asList((Object) ids.get(1)), Arrays.asList(queue.getItemsOfClass(NGMediaStore.Domain.class)));
        assertEquals(Arrays.asList((Object) ids.get(2)), Arrays.asList(queue.getItemsOfClass(String.class)));
        assertEquals("B", title(queue.getItem(1)));
    }
}
