/*
 * Shows one podcast's header and episode list. onCreate reads the podcast id, title, artwork and
 * subscription state from the launching intent, adds the episodes fragment and tunes the
 * shared-element transition. A cursor loader started in onResume then queries the podcast row, and
 * bindPodcastCursor refreshes the title, artwork, FAB icon and menu, and may start
 * PodcastUpdateService once. Menu actions and onDestroy post message codes that handleMessage
 * turns into bulk downloads or clearing of new-episode flags. For non-premium users an
 * interstitial may be loaded, gated by a stored timestamp, and is shown after unsubscribing.
 */
package com.valreVel.cloudPlayer;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.LoaderManager.LoaderCallbacks;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.transition.Transition;
import android.transition.Transition.TransitionListener;
import android.transition.TransitionSet;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.valreVel.podcast.PodcastUpdateService;
import com.valreVel.providers.NGPodcastStore;

import java.util.ArrayList;

import unnamed.AdListener;
import unnamed.AdRequest;
import unnamed.AppSettings;
import unnamed.ArtworkCache;
import unnamed.ArtworkCache.ArtworkDrawable;
import unnamed.BasePodcastActivity;
import unnamed.ColorUtils;
import unnamed.ContentUtils;
import unnamed.InterstitialAdManager;
import unnamed.PodcastEpisodesFragment;
import unnamed.PremiumUtils;
import unnamed.Prefs;
import unnamed.ViewUtils;

public class PodcastEpisodesActivity extends BasePodcastActivity implements LoaderCallbacks<Cursor> {

    /**
     * Implements every callback as empty, so the anonymous listener in onCreate overrides only
     * start and end.
     */
    static class NoOpTransitionListener implements TransitionListener {

      private NoOpTransitionListener() {
      }

      public void onTransitionStart(Transition transition) {
      }

      public void onTransitionEnd(Transition transition) {
      }

      public void onTransitionCancel(Transition transition) {
      }

      public void onTransitionPause(Transition transition) {
      }

      public void onTransitionResume(Transition transition) {
      }
    }

    private PodcastEpisodesFragment episodesFragment = null;
    private FloatingActionButton fab = null;
    private ImageView artworkView = null;
    private ArtworkDrawable artworkDrawable = null;
    /**
     * Set from NewCount on each cursor bind; onDestroy reads it to decide whether to clear the new
     * flags.
     */
    private boolean hasNewEpisodes = false;
    /**
     * Starts true so the download action stays visible until the first cursor shows that every
     * episode is downloaded.
     */
    private boolean hasUndownloaded = true;
    private boolean subscribed = false;
    private long podcastId = -1L;
    private String podcastTitle = null;
    /**
     * Updated only by the offset listener registered on Lollipop and later; otherwise it stays
     * false and finishAfterTransition always uses the transition.
     */
    private boolean collapsed = false;
    /**
     * Ensures bindPodcastCursor asks for a feed update at most once per activity instance; it is
     * not saved, so a recreated activity may ask again.
     */
    private boolean updateRequested = false;

    /**
     * Stays null when the user is not eligible, and is reset to null after a load failure, a
     * close, or leaving the app, which makes showInterstitialAd do nothing.
     */
    private InterstitialAdManager interstitialAd = null;

    /**
     * The new drawable is put on the view before the old one is marked not in use, so the view
     * never holds a released drawable. Passing null clears the view and releases the current one.
     * The tint colour is sampled 5 px in from the bottom-left corner.
     */
    private void setArtwork(ArtworkDrawable artwork) {
        final ArtworkDrawable lastDrawable = artworkDrawable;
        artworkDrawable = artwork;
        artworkView.setImageDrawable(artworkDrawable);
        if (lastDrawable != null) {
            lastDrawable.setInUse(false);
        }

        if (artworkDrawable != null) {
            Bitmap bitmap = artworkDrawable.getBitmap();
            int color = bitmap.getPixel(5, bitmap.getHeight()-5);
            applyArtworkColor(color);
        }
    }

    /**
     * The first call finds no stored time, stores now and returns false, so no ad appears in the
     * first day. After that it returns true once more than 86,400,000 ms have passed since the
     * stored time, which onAdOpened resets. Premium access always returns false.
     */
    private static boolean shouldShowInterstitial(Context context) {
        if (PremiumUtils.hasPremiumAccess(context)) {
            return false;
        }
        long lastInterstitial = Prefs.getCachedLong(context, "PodcastLastInterstialAd", 0);
        if (lastInterstitial == 0) {
            lastInterstitial = System.currentTimeMillis();
            Prefs.putLong(context, "PodcastLastInterstialAd", lastInterstitial);
        }
        return (System.currentTimeMillis()-lastInterstitial) > 24*60*60*1000;    // 1 per day
    }

    /**
     * The background always takes the colour; the toolbar scrims change only for dark colours with
     * luminance below 0.6, and otherwise keep their current values.
     */
    private void applyArtworkColor(int color)
    {
        artworkView.setBackgroundColor(color);
        if (android.support.v4.graphics.ColorUtils.calculateLuminance(color) < 0.6) {
            collapsingToolbar.setContentScrimColor(color);
            final int darkColor_ = ColorUtils.darkenColor(color);
            collapsingToolbar.setStatusBarScrimColor(darkColor_);
        }
    }

    /**
     * onAdOpened stores the time that shouldShowInterstitial compares against, so opening an ad
     * starts the next 24-hour wait.
     */
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            Log.d("PodcastEpisodesActivity", "onAdLoaded");
        }


        @Override
        public void onAdFailedToLoad(int errorCode) {
            Log.e("PodcastEpisodesActivity", "onAdFailedToLoad errorCode=" + errorCode);
            interstitialAd = null;
        }

        @Override
        public void onAdOpened() {
            Log.d("PodcastEpisodesActivity", "onAdOpened");
            Prefs.putLong(getApplicationContext(), "PodcastLastInterstialAd", System.currentTimeMillis());
        }


        @Override
        public void onAdLeftApplication() {
            Log.d("PodcastEpisodesActivity", "onAdLeftApplication");
            interstitialAd = null;
        }

        @Override
        public void onAdClosed() {
            Log.d("PodcastEpisodesActivity", "onAdClosed");
            interstitialAd = null;
        }
    };

    public PodcastEpisodesActivity()
    {
    }

    /**
     * Called for every load result; an empty or null cursor leaves all state unchanged. Column
     * lookups throw if the projection in onCreateLoader drops one of these names.
     */
    public void bindPodcastCursor(Loader<Cursor> loader, Cursor cursor) {
        if (cursor == null || !cursor.moveToFirst())
            return;

        final int titleCol = cursor.getColumnIndexOrThrow("FullTitle");
        podcastTitle = cursor.getString(titleCol);

        final int descCol = cursor.getColumnIndexOrThrow("Description");
        String description = cursor.getString(descCol);

        final int artworkPathCol = cursor.getColumnIndexOrThrow("ArtworkPath");
        String artworkPath = cursor.getString(artworkPathCol);

        final int subscribersCol = cursor.getColumnIndexOrThrow("SubscriptionCount");
        boolean subscribed_ = cursor.getInt(subscribersCol) > 0;

        final int downloadedCol = cursor.getColumnIndexOrThrow("DownloadedCount");
        final int episodesCol = cursor.getColumnIndexOrThrow("EpisodeCount");
        // For example 12 episodes with 12 downloaded gives false and hides the download action; 12
        // with 9 downloaded shows it.
        boolean hasUndownloaded_ = cursor.getInt(downloadedCol) != cursor.getInt(episodesCol);

        final int newCountCol = cursor.getColumnIndexOrThrow("NewCount");
        boolean hasNewEpisodes_ = cursor.getInt(newCountCol) > 0;
        hasNewEpisodes = hasNewEpisodes_;

        // The menu is rebuilt only when one of the two values it depends on changes.
        if (hasUndownloaded != hasUndownloaded_
                || subscribed != subscribed_) {
            hasUndownloaded = hasUndownloaded_;
            subscribed = subscribed_;
            invalidateOptionsMenu();
        }

        // The stored path is a local file, so it is turned into a file URI; loadArtwork ignores it
        // if the same path is already shown.
        if (artworkPath != null) {
            loadArtwork("file://" + artworkPath);
        }

        setTitle(podcastTitle);

        updateFabIcon();

        // Subscribed podcasts skip the description here; before the first bind, onCreate has
        // already set it from the intent for a new fragment.
        if (!subscribed) {
            episodesFragment.setDescription(description);
        }

        if (!updateRequested) {
            updateRequested = true;
            final Context context = getApplicationContext();
            final boolean artworkEnabled = AppSettings.isArtworkEnabled(context);
            final int lastUpdateCol = cursor.getColumnIndexOrThrow("LastUpdate");
            long lastUpdate = cursor.getLong(lastUpdateCol);
            // A lastUpdate of 0 always triggers an update. Otherwise artwork must be enabled and
            // the row older than 3,600,000 ms (one hour): for example, updated 90 minutes ago with
            // artwork on triggers, while artwork off never triggers once lastUpdate is set.
            if ((artworkEnabled && (System.currentTimeMillis()-lastUpdate) > 1*60*60*1000) || lastUpdate == 0) {
                Intent intent = new Intent(context, PodcastUpdateService.class);
                // The subscribed-podcasts action is used only when subscribed and artwork is
                // enabled; every other case refreshes this feed alone. mark_new is false in both.
                String action = (subscribed && artworkEnabled) ? "com.valreVel.podcast.update_subscribed_podcasts"
                                                               : "com.valreVel.podcast.update_feed";
                intent.setAction(action);
                intent.putExtra("podcast_id", podcastId);
                intent.putExtra("mark_new", false);
                startService(intent);
            }
        }
    }

    @Override
    protected boolean handleMessage(Message msg) {
        final Context context = getApplicationContext();

        switch (msg.what) {
            case 18400: {
                // Collects episodes with no Location, newest first, as the ones still to download.
                ArrayList<Long> episodeIds = ContentUtils.queryLongs(context,
                        NGPodcastStore.EpisodeColumns.podcastEpisodesUri(podcastId),
                        "_id",
                        "Location IS NULL", null,
                        "PublicationDate DESC");
                // A null or empty result queues nothing and shows no message, but the message
                // still counts as handled.
                if (episodeIds != null && episodeIds.size() > 0) {
                    long[] ids = new long[episodeIds.size()];
                    for (int i = 0; i < ids.length; i++)
                        ids[i] = episodeIds.get(i);
                    Intent intent = new Intent(context, PodcastUpdateService.class);
                    intent.setAction("com.valreVel.podcast.download_episode");
                    intent.putExtra("episode_ids", ids);
                    context.startService(intent);
                    showQueuedMessage(R.string.downloads_queued, R.plurals.download_queued, ids.length);
                }
                return true;
            }
            case 18401: {
                // Clears IsNew on every episode of this podcast with no selection, so all of them
                // are marked as seen.
                ContentValues values = new ContentValues(1);
                values.put("IsNew", false);
                Uri uri = NGPodcastStore.EpisodeColumns.podcastEpisodesUri(podcastId);
                context.getContentResolver().update(uri, values, null, null);
                return true;
            }
        }
        return super.handleMessage(msg);
    }

    @Override
    protected float getDefaultElevation() {
        return 0;
    }

    @Override
    public void finishAfterTransition() {
        if (collapsed) {
            finish();
        } else {
            super.finishAfterTransition();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Requested before super.onCreate because Android requires window features to be set
        // before the content view is added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        }

        super.onCreate(savedInstanceState);

        final Context context = getApplicationContext();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = getWindow();
            // Shared elements are drawn in the view hierarchy instead of the overlay, and the
            // window background is transparent during the transition. The background fade runs 50
            // ms longer than the default.
            window.setSharedElementsUseOverlay(false);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            final long defaultTransitionDuration = window.getTransitionBackgroundFadeDuration();
            final long addedDuration = 50;
            window.setTransitionBackgroundFadeDuration(defaultTransitionDuration + addedDuration);

            final Transition sharedEnter = window.getSharedElementEnterTransition();
            // The decelerate interpolator is applied to each child only when the enter transition
            // is a set; the duration below is set on the whole transition either way.
            if (sharedEnter instanceof TransitionSet) {
                final DecelerateInterpolator interpolator = new DecelerateInterpolator();
                TransitionSet set = (TransitionSet)sharedEnter;
                for (int i = 0, n = set.getTransitionCount(); i < n; i++) {
                    set.getTransitionAt(i).setInterpolator(interpolator);
                }
            }
            sharedEnter.setDuration(defaultTransitionDuration);

            // don't show fab during animation
            sharedEnter.addListener(new NoOpTransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {
                    // The FAB is removed from layout while the shared element moves and is
                    // animated in once the transition ends.
                    fab.setVisibility(View.GONE);
                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    onSharedElementEntered();

                    fab.show();
                }
            });

            final Transition enter = window.getEnterTransition();
            if (enter != null) {
                enter.setDuration(defaultTransitionDuration);
            }

            final Transition exit = window.getReturnTransition();
            if (exit != null) {
                exit.setDuration(defaultTransitionDuration);
            }

            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // Collapsed means the scrolled distance is within one toolbar height of the
                    // full range. With range 400 and toolbar 56, offset -350 gives -50, which is
                    // at least -56, so collapsed; offset -300 gives -100, so not collapsed.
                    collapsed = Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange() >= -toolbar.getHeight();
                }
            });
        }

        Intent intent = getIntent();

        // The player view is hidden and its container padding removed unless the caller passes
        // PlayerVisible as true.
        if (!intent.getBooleanExtra("PlayerVisible", false)) {
            // hide the player unless the caller says it is visible
            findViewById(R.id.player_fragment).setVisibility(View.GONE);
            ViewUtils.setPaddingBottom(playerContainer, 0);
        }

        // Without the extra the id is -1, and the loader and messages then use -1 in their URIs.
        podcastId = intent.getLongExtra("PodcastId", -1);
        podcastTitle = intent.getStringExtra("PodcastTitle");
        setTitle(podcastTitle);

        artworkView = (ImageView)findViewById(R.id.ArtworkView);
        // The artwork URI from the intent is shown first; the cursor bind may later replace it
        // with the local artwork path.
        loadArtwork(intent.getStringExtra("PodcastArtworkUri"));

        subscribed = intent.getBooleanExtra("PodcastSubscribed", false);
        fab = (FloatingActionButton)findViewById(R.id.fab);
        fab.setOnClickListener(fabClickListener);

        updateFabIcon();

        // On recreation the fragment manager has already restored the fragment, so it is looked up
        // by tag instead of adding a duplicate.
        if (savedInstanceState == null) {
            final FragmentManager fm = getFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();

            episodesFragment = PodcastEpisodesFragment.newInstance(podcastId);
            episodesFragment.setDescription(intent.getStringExtra("PodcastDescription"));
            ft.add(R.id.container, episodesFragment, "PodcastEpisodesFragment");
            ft.commit();
        } else {
            episodesFragment = (PodcastEpisodesFragment)getFragmentManager().findFragmentByTag("PodcastEpisodesFragment");
        }

        // The ad is only loaded here; it is shown later by showInterstitialAd after an
        // unsubscribe.
        if (shouldShowInterstitial(context)) {
            interstitialAd = new InterstitialAdManager(this);
            interstitialAd.setAdUnitId(context.getString(R.string.interestial_ad_unit_id));
            interstitialAd.setAdListener(adListener);
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    void updateFabIcon() {
        fab.setImageResource(subscribed ? R.drawable.ic_favorite_white_24dp
                                        : R.drawable.ic_favorite_outline_white_24dp);
    }

    /**
     * A cached variant 1 drawable ends the call. Otherwise a cached variant 0 drawable, if any, is
     * shown at once while variant 1 is requested, and a null result from the request leaves the
     * current artwork in place.
     */
    void loadArtwork(String path) {
        if (path == null) {
            return;
        }
        if (artworkDrawable != null && path.equals(artworkDrawable.getPath())) {
            return;
        }
        ArtworkDrawable cachedDrawable = ArtworkCache.getInstance().getCachedBitmap(path, 1);
        if (cachedDrawable != null) {
            setArtwork(cachedDrawable);
            return;
        }

        cachedDrawable = ArtworkCache.getInstance().getCachedBitmap(path, 0);
        if (cachedDrawable != null) {
            setArtwork(cachedDrawable);
        }

        ArtworkCache.getInstance().requestArtwork(path, 1, new ArtworkCache.LoadListener() {
            @Override
            public void onArtworkLoaded(ArtworkCache.ArtworkDrawable drawable) {
                if (drawable == null) {
                    return;
                }
                setArtwork(drawable);
            }
        });
    }

    /**
     * Runs after onCreate, so the saved id and title replace the values read from the intent.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        podcastId = savedInstanceState.getLong("PodcastId");
        podcastTitle = savedInstanceState.getString("PodcastTitle");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_podcast_episodes, menu);
        MenuItem unsubscribe = menu.findItem(R.id.action_unsubscribe);
        if (unsubscribe != null) {
            unsubscribe.setVisible(subscribed);
        }
        MenuItem download = menu.findItem(R.id.action_downloadepisodes);
        if (download != null) {
            download.setVisible(hasUndownloaded);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        if (hasNewEpisodes) {
            sendMessage(18401);
        }
        setArtwork(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id)
        {
            case R.id.action_downloadepisodes:
                sendMessage(18400);
                return true;
            case R.id.action_unsubscribe:
                confirmUnsubscribe(podcastId, podcastTitle);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        getLoaderManager().initLoader(597510399, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        ArrayList<String> columns = new ArrayList<String>();
        columns.add("FullTitle");
        columns.add("Author");
        columns.add("ArtworkPath");
        columns.add("SubscriptionCount");
        columns.add("Description");
        columns.add("EpisodeCount");
        columns.add("DownloadedCount");
        columns.add("NewCount");
        columns.add("LastUpdate");
        Uri uri = NGPodcastStore.PodcastColumns.podcastUri(podcastId);
        return new CursorLoader(getApplicationContext(), uri, columns.toArray(new String[columns.size()]), null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        final Cursor cursor = data;
        final Loader<Cursor> cursorLoader = loader;
        bindPodcastCursor(cursorLoader, cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_podcast;
    }

    @Override
    protected int getNavigationId() {
        return -1;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("PodcastId", podcastId);
        outState.putString("PodcastTitle", podcastTitle);
    }

    /**
     * A subscribed tap unsubscribes and then tries the interstitial; an unsubscribed tap
     * subscribes with no ad.
     */
    private OnClickListener fabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (subscribed) {
                unsubscribe(podcastId);
                showInterstitialAd();
            } else {
                subscribe(podcastId);
            }
        }
    };

    /**
     * Does nothing unless an ad was created and has finished loading.
     */
    public void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
