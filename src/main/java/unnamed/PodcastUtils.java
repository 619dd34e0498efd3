package unnamed;

import android.content.Context;

public final class PodcastUtils {
    /** The order a podcast's episodes are listed and queued in: newest first. */
    public static String getEpisodeSortOrder(Context context, long podcastId) {
        return "PublicationDate DESC";
    }
}
