package unnamed;

import android.content.Context;
import android.content.Intent;

import com.valreVel.podcast.PodcastUpdateService;
import com.valreVel.providers.NGPodcastStore;

import java.util.ArrayList;

/** A screen that subscribes to and unsubscribes from podcasts through PodcastUpdateService. */
public class BasePodcastActivity extends BaseActivity {
    /** Subscribes to the feed at the URL (a typed or imported feed URL). */
    public void subscribe(String feedUrl) {
        ArrayList<String> urls = new ArrayList<>();
        urls.add(feedUrl);
        Intent intent = new Intent(this, PodcastUpdateService.class);
        intent.setAction(PodcastUpdateService.ACTION_SUBSCRIBE);
        intent.putExtra("podcast_urls", urls);
        startService(intent);
    }

    /** Subscribes to a podcast already stored (a directory result, a podcast's page). */
    public void subscribe(long podcastId) {
        String feedUrl = queryFeedUrl(getApplicationContext(), podcastId);
        if (feedUrl != null) subscribe(feedUrl);
    }

    public void unsubscribe(long podcastId) {
        String feedUrl = queryFeedUrl(getApplicationContext(), podcastId);
        if (feedUrl == null) return;
        Intent intent = new Intent(this, PodcastUpdateService.class);
        intent.setAction(PodcastUpdateService.ACTION_UNSUBSCRIBE);
        intent.putExtra("podcast_url", feedUrl);
        startService(intent);
    }

    private static String queryFeedUrl(Context context, long podcastId) {
        return ContentUtils.queryString(context, NGPodcastStore.PodcastColumns.podcastUri(podcastId), "FeedUrl", null, null, null, null);
    }
}
