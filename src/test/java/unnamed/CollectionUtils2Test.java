/*
 * Checks how CollectionUtils2 turns a playlist file and a cloud folder into collections in the
 * app's media store, resolving each entry to a library track by signature or by file path. Each
 * test starts from three library rows, a, b and c, with signatures sig-a to sig-c and paths under
 * the cache's music folder. The members helper reads a collection back as signatures in play
 * order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.util.Pair;

import com.valreVel.providers.NGMediaStore;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Playlists and cloud folders saved into the media library as collections. */
@RunWith(RobolectricTestRunner.class)
public class CollectionUtils2Test {
    private Context context;
    private ContentResolver resolver;
    private File dir;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        dir = new File(context.getCacheDir(), "music");
        dir.mkdirs();
        // Only the rows are inserted; no audio files are written at those paths.
        for (String name : new String[] { "a", "b", "c" }) {
            ContentValues values = new ContentValues();
            values.put("Title", name);
            values.put("Signature", "sig-" + name);
            values.put("LocalPath", new File(dir, name + ".mp3").getPath());
            resolver.insert(NGMediaStore.MediaColumns.CONTENT_URI, values);
        }
    }

    private List<String> members(long id) {
        return ContentUtils.queryStrings(context, NGMediaStore.CollectionColumns.CollectionMemberColumns.getCollectionMembersUri(id),
                "MediaInfo.Signature", null, null, "PlayOrder");
    }

    @Test
    public void aPlaylistFileIsSavedAsACollectionOfTheTracksItNames() throws Exception {
        File file = new File(dir, "Mix.m3u");
        FileWriter writer = new FileWriter(file);
        // As the library exports: a signature line before each path; then plain entries, one
        // relative to the playlist's folder and one the library does not hold.
        writer.write("#EXTM3U\n#name=Mix\n#filesig=sig-c\n\nb.mp3\n/elsewhere/missing.mp3\n#filesig=gone\n" + new File(dir, "a.mp3").getPath() + "\n");
        writer.close();

        // Traced: sig-c comes from its signature line, b.mp3 resolves against the playlist's
        // folder to sig-b, the missing path is dropped, and the unknown signature "gone" still
        // yields sig-a through the full path that follows it.
        ArrayList<String> tracks = CollectionUtils2.parsePlaylist(context, file);
        assertEquals(Arrays.asList("sig-c", "sig-b", "sig-a"), tracks);
        long id = CollectionUtils2.savePlaylist(context, "Mix", tracks, 0L);
        assertEquals(tracks, members(id));
        // The player's and the downloads' way to a playlist's media: by its id and kind.
        assertEquals(ContentUtils.queryLongs(context, NGMediaStore.MediaColumns.CONTENT_URI, "_id", "Title=? OR Title=? OR Title=?",
                new String[] { "c", "b", "a" }, "Title DESC"),
                CollectionUtils2.getMediaIds(context, id, NGMediaStore.CollectionColumns.CONTENT_URI));
        // Saved again under its name, the playlist takes the new tracks in place of the old.
        assertEquals(id, CollectionUtils2.savePlaylist(context, "Mix", Arrays.asList("sig-a"), 1000L));
        assertEquals(Arrays.asList("sig-a"), members(id));
        assertEquals(1, ContentUtils.queryCount(context, NGMediaStore.CollectionColumns.CONTENT_URI, null, null));
    }

    @Test
    public void aCloudFolderBecomesALinkedCollectionAndReadsBack() {
        CloudFolder folder = new CloudFolder();
        folder.name = "Road Trip";
        folder.dateCreated = 0L;
        folder.dateModified = 60000L;
        folder.items = new ArrayList<StringPair>();
        // AirSync hands locations: a track is found by the path its file ends with.
        folder.items.add(new StringPair(null, "music/b.mp3"));
        folder.items.add(new StringPair("sig-a", null));
        long id = CollectionUtils2.saveCollection(context, "remote-7", folder);
        // Saving leaves work on the provider's own looper; idling the loopers of the thread named
        // NGMediaProvider runs it before the reads.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("NGMediaProvider".equals(looper.getThread().getName())) shadowOf(looper).idle();
        }
        assertEquals("remote-7", ContentUtils.queryString(context, NGMediaStore.CollectionColumns.getCollectionUri(id), "RemoteId", null, null, null, null));

        List<Pair<Long, CloudFolder>> found = CollectionUtils2.getCollectionsByName(context, "Road Trip");
        assertEquals(1, found.size());
        CloudFolder read = found.get(0).second;
        assertEquals(Long.valueOf(60000L), read.dateModified);
        // The entry given only by a path reads back with sig-b found for it and a full path ending
        // with the given one.
        assertEquals("sig-b", read.items.get(0).s);
        assertTrue(read.items.get(0).f.endsWith("music/b.mp3"));

        folder.items.remove(0);
        // Updating with the path entry removed leaves just sig-a as a member.
        assertTrue(CollectionUtils2.updateCollection(context, null, id, folder));
        assertEquals(Arrays.asList("sig-a"), members(id));
        // Formatting 60000 ms and parsing it back gives 60000 again.
        assertEquals(60000L, CollectionUtils2.parseTimestamp(CollectionUtils2.formatTimestamp(60000L)));
    }
}
