/*
 * Tests the podcast provider and its player-facing domain under Robolectric, against the app's own
 * content provider. setUp inserts one show and one episode linked to it by the show's row id, and
 * each test starts from that pair. The playback test reads the episode through
 * NGPodcastStore.Domain as a MediaEntity and writes position, play count and rating through it. It
 * then checks the stored columns with episodeLong. Other tests cover a downloaded file taking over
 * the episode's URI, lookups that find nothing, and search history rows refreshed one at a time.
 */
package com.valreVel.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ContentUtils;
import unnamed.MediaEntity;
import unnamed.PodcastDirectory;

/** An episode as the player reaches it: its metadata, and its position, plays and rating kept. */
@RunWith(RobolectricTestRunner.class)
public class NGPodcastStoreTest {
    private Context context;
    private long episodeId;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ContentValues podcast = new ContentValues();
        podcast.put("Title", "Show");
        podcast.put("FeedUrl", "http://127.0.0.1:1/feeds/show");
        Uri podcastUri = context.getContentResolver().insert(NGPodcastStore.PodcastColumns.podcastsUri(), podcast);
        ContentValues episode = new ContentValues();
        // The show's row id is the last segment of the URI the insert returns; the episode's
        // artist metadata later reads "Show" through this link.
        episode.put("PodcastId", Long.parseLong(podcastUri.getLastPathSegment()));
        episode.put("Title", "Pilot");
        episode.put("SourceUri", "http://127.0.0.1:1/files/pilot.mp3");
        episode.put("Type", "audio/mpeg");
        episode.put("Duration", 60000);
        Uri uri = context.getContentResolver().insert(NGPodcastStore.EpisodeColumns.episodesUri(), episode);
        episodeId = Long.parseLong(uri.getLastPathSegment());
    }

    private long episodeLong(String column) {
        // Reads one column straight from the provider, so the tests check what was stored rather
        // than what the MediaEntity reports.
        return ContentUtils.queryLong(context, NGPodcastStore.EpisodeColumns.episodeUri(episodeId), column, null, null, null, -1);
    }

    @Test
    public void playPositionAndPlayedStateAreKept() {
        MediaEntity item = new NGPodcastStore.Domain(context).getItem(episodeId);
        assertEquals("Pilot", item.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals("Show", item.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
        assertEquals(Uri.parse("http://127.0.0.1:1/files/pilot.mp3"), item.getUri().first);
        assertEquals(0, item.getPosition());

        assertTrue(item.setPosition(45000));
        // A later, smaller position replaces the current one: 45000 then 30000 leaves 30000 as the
        // position.
        assertTrue(item.setPosition(30000));
        assertEquals(30000, item.getPosition());
        // the furthest position only moves forward
        assertEquals(45000, episodeLong("FurthestPlayPosition"));

        assertEquals(1, episodeLong("Unlistened"));
        assertTrue(item.incrementPlayCount());
        assertTrue(item.incrementPlayCount());
        assertEquals(2, episodeLong("PlayCount"));
        // played once, the episode is no longer unlistened
        assertEquals(0, episodeLong("Unlistened"));
        // A rating of 3.5 stars out of 5 is stored as 3, so the fraction is dropped.
        assertTrue(item.setRating(RatingCompat.newStarRating(RatingCompat.RATING_5_STARS, 3.5f)));
        assertEquals(3, episodeLong("Rating"));
    }

    @Test
    public void downloadedEpisodePlaysFromItsFileAndUnknownKeysGiveNothing() {
        ContentValues values = new ContentValues();
        values.put("Location", "/sdcard/Podcasts/pilot.mp3");
        // Only Location is set, so SourceUri keeps the remote address, yet getUri below turns to
        // the local path.
        context.getContentResolver().update(NGPodcastStore.EpisodeColumns.episodeUri(episodeId), values, null, null);
        NGPodcastStore.Domain domain = new NGPodcastStore.Domain(context);
        assertEquals(Uri.parse("file:///sdcard/Podcasts/pilot.mp3"), domain.getItem(episodeId).getUri().first);
        // No row has the next id, and a key that is not a number gives null too rather than an
        // exception.
        assertNull(domain.getItem(episodeId + 1));
        assertNull(domain.getItem("not an id"));
    }

    @Test
    public void refreshingOneSearchLeavesTheOtherSearchesAlone() {
        ContentResolver resolver = context.getContentResolver();
        PodcastDirectory.upsertRow(resolver, "SearchTerms", "jazz");
        PodcastDirectory.upsertRow(resolver, "SearchTerms", "news");
        ContentValues old = new ContentValues();
        old.put("SearchTime", 1L);
        // With no selection the update sets SearchTime to 1 on both rows, so a refreshed row can
        // be told apart from an untouched one.
        resolver.update(NGPodcastStore.SearchHistoryColumns.searchHistoryUri(), old, null, null);
        // searching for jazz again refreshes its row only
        PodcastDirectory.upsertRow(resolver, "SearchTerms", "jazz");
        assertEquals(1L, ContentUtils.queryLong(context, NGPodcastStore.SearchHistoryColumns.searchHistoryUri(), "SearchTime",
                "SearchTerms=?", new String[]{"news"}, null, -1));
    }
}
