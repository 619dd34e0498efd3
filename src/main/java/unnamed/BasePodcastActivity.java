package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.Toast;
import android.content.Intent;

import com.valreVel.cloudPlayer.PlayQueue;
import com.valreVel.cloudPlayer.R;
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

    /** The app bar of a podcast screen and the container that makes room for the player. */
    protected AppBarLayout appBarLayout;
    protected CollapsingToolbarLayout collapsingToolbar;
    protected View playerContainer;

    /** The content layout of the screen; 0 leaves it to the subclass. */
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return getLayoutResId();
    }

    /** The navigation entry of the screen; -1 for none. */
    protected int getNavigationId() {
        return -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The app's theme (set by BaseActivity) has an action bar; this screen's toolbar is its action bar.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        if (appBarLayout != null) {
            ViewCompat.setElevation(appBarLayout, getDefaultElevation());
        }
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        playerContainer = findViewById(R.id.player_container);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return processMessage(msg);
    }

    /** Handles the screen's messages; returns whether the message was handled. */
    protected boolean processMessage(Message msg) {
        return false;
    }

    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /** Brings the options menu up to date with the subscriptions. */
    protected void refreshState() {
        invalidateOptionsMenu();
    }

    /** Called when the shared artwork has moved into place. */
    protected void onSharedElementEntered() {
    }

    protected void play(PlayQueue queue, boolean play) {
        openQueue(queue, play);
    }

    /** Shows how many items were queued, from the plural for the count. */
    protected void showQueuedMessage(int textResId, int pluralsResId, int count) {
        Toast.makeText(this, getResources().getQuantityString(pluralsResId, count, count), Toast.LENGTH_SHORT).show();
    }

    /** Asks before unsubscribing from a podcast. */
    protected void confirmUnsubscribe(final long podcastId, String title) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(R.string.podcast_unsubscribe_confirm)
                .setPositiveButton(R.string.podcast_unsubscribe, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        unsubscribe(podcastId);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
