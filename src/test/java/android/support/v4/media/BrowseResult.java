package android.support.v4.media;

import java.util.List;

/** Catches what a MediaBrowserServiceCompat sends for onLoadChildren (its Result is package-private to build). */
public class BrowseResult extends MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> {
    private List<MediaBrowserCompat.MediaItem> items;

    private BrowseResult(Object debug) {
        super(debug);
    }

    @Override
    void onResultSent(List<MediaBrowserCompat.MediaItem> result) {
        items = result;
    }

    public static List<MediaBrowserCompat.MediaItem> load(MediaBrowserServiceCompat service, String parentId) {
        BrowseResult result = new BrowseResult(parentId);
        service.onLoadChildren(parentId, result);
        // A list other than the root is sent from the service's worker thread.
        for (int round = 0; round < 4 && result.items == null; round++) {
            for (android.os.Looper looper : org.robolectric.shadows.ShadowLooper.getAllLoopers()) {
                if (looper.getThread().isAlive()) org.robolectric.Shadows.shadowOf(looper).idle();
            }
        }
        return result.items;
    }
}
