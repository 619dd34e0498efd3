/*
 * Checks that ArtworkCache loads an image file through a media-store file URI and returns the same
 * drawable when another URI of that file asks. It also checks that the cache forgets the drawable
 * once it is removed. Loading is asynchronous, so the helper waits for the listener while idling
 * the main looper.
 */
package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.valreVel.cloudPlayer.MetadataService;
import com.valreVel.providers.NGMediaStore;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArtworkCacheTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private static ArtworkCache.ArtworkDrawable request(ArtworkCache cache, String uri) throws Exception {
        // One-element arrays let the anonymous listener hand back its results, since the locals it
        // captures must be effectively final.
        final ArtworkCache.ArtworkDrawable[] loaded = new ArtworkCache.ArtworkDrawable[1];
        final boolean[] done = new boolean[1];
        cache.requestArtwork(uri, 0, new ArtworkCache.LoadListener() {
            @Override
            public void onArtworkLoaded(ArtworkCache.ArtworkDrawable drawable) {
                loaded[0] = drawable;
                done[0] = true;
            }
        });
        // Waits at most 10 s, idling the main looper between sleeps so the listener's posted call
        // can run; returns null if it never comes.
        for (long end = System.currentTimeMillis() + 10000; !done[0] && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return loaded[0];
    }

    @Test
    public void artworkIsLoadedAtItsSizeCachedAndDroppedWhenReplaced() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ArtworkCache cache = ArtworkCache.getOrCreateInstance(context);
        File artwork = new File(folder.getRoot(), "album");
        // The file on disk is named with the path, a dash and the medium artwork size, while the
        // URI below names the path alone.
        try (FileOutputStream out = new FileOutputStream(artwork.getPath() + "-" + MetadataService.getMediumArtworkSize(context))) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        String uri = NGMediaStore.fileUri + artwork.getPath();

        ArtworkCache.ArtworkDrawable drawable = request(cache, uri);
        assertNotNull(drawable);
        // the cache is keyed by the file, whichever of its URIs asks
        assertSame(drawable, cache.getCachedBitmap("file://" + artwork.getPath(), 0));

        cache.removeFromCache(uri);
        // Lets the removal posted to the main looper run before the cache is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(cache.getCachedBitmap(uri, 0));
    }
}
