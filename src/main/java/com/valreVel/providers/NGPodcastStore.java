/*
 * Defines the podcast provider's content URIs and turns its episode rows into the player's media
 * entities. Every URI is the content scheme plus one authority chosen by build flavor, so all
 * paths share one root. Domain.getItem queries one episode row by id, builds MediaMetadataCompat
 * from its columns and wraps it in an EpisodeItem. That item later re-queries the same row to find
 * a playable URI. The Domain setters write single columns back through the content resolver and
 * report success only when exactly one row changed.
 */
package com.valreVel.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.valreVel.cloudPlayer.App;

import java.io.File;
import java.util.Map;

import unnamed.AppSettings;
import unnamed.BaseMediaDomain;
import unnamed.ContentUtils;
import unnamed.CryptoUtils;
import unnamed.MediaEntity;
import unnamed.MiscUtils;

public final class NGPodcastStore {
    /**
     * Two flavor flags pick one of four authority strings: the first flag picks the prefix pair,
     * the second picks the pro or plain variant within that pair.
     */
    public static final String authority = App.isValreVelFlavor ? App.isProFlavor ? "dtppodcast" : "dtpodcast" : App.isProFlavor ? "ngppodcast" : "ngpodcast";
    private static final String baseUri = "content://" + authority;
    /**
     * The trailing slash lets each path helper append a bare segment such as podcasts or episodes.
     */
    private static final String rootUri = baseUri + "/";

    public static final class PodcastColumns implements BaseColumns {
        public static final Uri podcastsUri() { return Uri.parse(rootUri + "podcasts"); }
        public static final Uri podcastUri(long podcastId) { return Uri.parse(rootUri + "podcasts" + "/" + podcastId); }
        public static final Uri subscribedPodcastsUri() { return Uri.parse(rootUri + "podcasts" + "/subscribed"); }
    }

    public static final class EpisodeColumns implements BaseColumns {
        /**
         * Built once when the class loads; it equals what episodesUri() returns.
         */
        public static final Uri contentUri = episodesUri();
        public static final Uri episodesUri() { return Uri.parse(rootUri + "episodes"); }
        public static final Uri episodeUri(long episodeId) { return Uri.parse(rootUri + "episodes" + "/" + episodeId); }
        /**
         * Episodes of one podcast: podcast 7 gives podcasts/7/episodes under the root.
         */
        public static final Uri podcastEpisodesUri(long podcastId) {
            return Uri.parse(rootUri + "podcasts" + "/" + podcastId + "/episodes");
        }
    }

    public static final class SubscriptionColumns implements BaseColumns {
        public static final Uri subscriptionsUri() { return Uri.parse(rootUri + "subscriptions"); }
        public static final Uri podcastSubscriptionsUri(long podcastId) {
            return Uri.parse(rootUri + "podcasts" + "/" + podcastId + "/subscriptions");
        }
    }

    public static final class DirectoryColumns implements BaseColumns {
        public static final Uri directoryUri() { return Uri.parse(rootUri + "directory"); }
    }

    public static final class RelatedPodcastColumns implements BaseColumns {
        public static final Uri relatedPodcastsUri() {
            return Uri.parse(rootUri + "relatedpodcasts");
        }

        public static final Uri relatedPodcastUri(long analysisId) {
            return Uri.parse(rootUri + "relatedpodcasts" + "/" + analysisId);
        }
    }

    public static final class SearchHistoryColumns implements BaseColumns {
        public static final Uri searchHistoryUri() {
            return Uri.parse(rootUri + "searchhistory");
        }

        public static final Uri searchHistoryItemUri(long historyItemId) {
            return Uri.parse(rootUri + "searchhistory" + "/" + historyItemId);
        }
    }

    /**
     * A web-sourced media entity for one episode row; its URI methods look up the row by the
     * entity id on each call instead of caching paths.
     */
    public static final class EpisodeItem extends MediaEntity {
        public EpisodeItem(Context context, MediaMetadataCompat metadata, String mimeType) {
            super(context, null, NGMediaStore.SourceType.Web, null, 0, null, null, metadata);
            // The id is hashed from the metadata's media id string, which getItem builds as
            // authority:id.
            this.hashedId = CryptoUtils.hashString(metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
            // remoteId holds the episode's Type column, which getItem passes in as mimeType.
            this.remoteId = mimeType;
        }

        /**
         * Reads Location and SourceUri for the episode; the pair's header map is always null.
         * Returns null when the row is missing or not unique, or when any step throws.
         */
        @Override
        public Pair<Uri, Map<String, String>> getUri() {
            ContentResolver r = context.getContentResolver();
            Cursor c = null;
            try {
                long episodeId = (long)this.id;
                c = r.query(
                    EpisodeColumns.episodeUri(episodeId), new String[] { "Location", "SourceUri" },
                    null, null, null
                );
                // Exactly one matching row is required, and the loop body returns on that first
                // row.
                if (c != null && c.getCount() == 1) {
                    while (c.moveToNext()) {
                        String localUri = c.getString(0);
                        String remoteUri = c.getString(1);

                        Uri path = !TextUtils.isEmpty(localUri) ? Uri.fromFile(new File(localUri)) : Uri.parse(remoteUri);
                        return new Pair<Uri,Map<String,String>>(path, null);
                    }
                }
            } catch (Exception e) {
                Log.e("NGPodcastStore", "getUri error", e);
            } finally {
                // Runs on every path, including the early return from inside the loop.
                MiscUtils.closeCursor(c);
            }
            return null;
        }

        /** The downloaded file, when the episode has one. */
        @Override
        public Pair<Uri, Map<String, String>> getLocalUri() {
            Pair<Uri, Map<String, String>> uri = getUri();
            // The file scheme only arises when Location was non-empty, so an episode with no
            // download gives null here.
            return uri != null && "file".equals(uri.first.getScheme()) ? uri : null;
        }

        /** The episode's SourceUri: what getUri gives when no file was downloaded. */
        @Override
        public Pair<Uri, Map<String, String>> getRemoteUri() {
            // Reads SourceUri directly rather than through getUri, so the remote address is
            // returned even when a downloaded file exists.
            String source = ContentUtils.queryString(context, EpisodeColumns.episodeUri((long)this.id), "SourceUri", null, null, null, null);
            return source != null ? new Pair<Uri, Map<String, String>>(Uri.parse(source), null) : null;
        }
    }

    /**
     * Maps episode ids to media entities and stores playback state per episode row; speed is
     * handled outside the row.
     */
    public static final class Domain extends BaseMediaDomain {
        /**
         * The order of this array fixes the cursor indexes 0 to 5 that getItem reads.
         */
        private static final String[] projection = {
                "FullTitle", "Duration", "PodcastTitle", "Rating", "PodcastArtworkPath", "Type"
        };

        public Domain(Context context) {
            super(context);
        }

        @Override
        public MediaEntity getItem(Object o) {
            ContentResolver r = context.getContentResolver();
            Cursor c = null;
            try {
                // The object must unbox to a long; any failed cast or query is caught below,
                // logged, and gives null.
                long episodeId = (long)o;
                Uri folderUri = EpisodeColumns.episodeUri(episodeId);
                c = r.query(
                    folderUri, projection, null, null, null
                );
                if (c != null && c.getCount() == 1) {
                    while (c.moveToNext()) {
                        String title = c.getString(0);
                        long duration = c.getLong(1);
                        String artist = c.getString(2);
                        int rating = c.getInt(3);
                        String artworkPath = c.getString(4);
                        String mimeType = c.getString(5);

                        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
                        // The media id joins the authority and the raw id: authority ngpodcast
                        // with id 42 gives ngpodcast:42.
                        builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.format("%s:%s", authority, o));
                        builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, title);
                        if (artist != null) {
                            builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist);
                        }
                        // A zero duration counts as unknown and is left out of the metadata.
                        if (duration != 0) {
                            builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration);
                        }
                        // Only values 1 to 5 become a star rating; 0, which setRating stores for
                        // unrated, and any out-of-range value become unrated.
                        RatingCompat avgRating = rating >= 1 && rating <= 5 ? RatingCompat.newStarRating(5, rating) : RatingCompat.newUnratedRating(5);
                        builder.putRating(MediaMetadataCompat.METADATA_KEY_USER_RATING, avgRating);
                        if (artworkPath != null) {
                            // The stored artwork path is appended to the media store's file URI
                            // prefix.
                            builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, NGMediaStore.fileUri + artworkPath);
                        }

                        EpisodeItem item = new EpisodeItem(context, builder.build(), mimeType);
                        item.attach(o, this);
                        return item;
                    }
                }
            } catch (Exception e) {
                Log.e("NGPodcastStore", "getItem error", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return null;
        }

        public boolean setDuration(Object o, long duration) {
            long episodeId = (long)o;
            Uri folderUri = EpisodeColumns.episodeUri(episodeId);
            // A missing episode updates no row, so this returns false.
            return ContentUtils.updateLong(context, folderUri, "Duration", null, null, duration) == 1;
        }

        public boolean setRating(Object o, RatingCompat rating) {
            // Only five-star ratings are stored; any other style returns false without writing.
            if (rating.getRatingStyle() != RatingCompat.RATING_5_STARS) {
                return false;
            }

            // Unrated stores 0, and fractional stars are truncated, so 3.5 stars stores 3.
            int starRating = rating.isRated() ? (int)rating.getStarRating() : 0;
            long episodeId = (long)o;
            Uri folderUri = EpisodeColumns.episodeUri(episodeId);
            return ContentUtils.updateInt(context, folderUri, "Rating", null, null, starRating) == 1;
        }

        public boolean incrementPlayCount(Object o) {
            long episodeId = (long)o;
            Uri folderUri = EpisodeColumns.episodeUri(episodeId);
            // A missing count reads as 0, so the first play writes 1.
            long count = ContentUtils.queryLong(context, folderUri, "PlayCount", null, null, null, 0);
            return ContentUtils.updateLong(context, folderUri, "PlayCount", null, null, count + 1) == 1;
        }

        public boolean setLastPlayPosition(Object o, long playedPosition) {
            long episodeId = (long)o;
            Uri folderUri = EpisodeColumns.episodeUri(episodeId);

			// Both positions read as 0 when no value is stored.
			long currentPlayPosition = ContentUtils.queryLong(context, folderUri, "LastPlayPosition", null, null, null, 0);
            long furthestPlayPosition = ContentUtils.queryLong(context, folderUri, "FurthestPlayPosition", null, null, null, 0);

            // Skips the write when nothing would change: current 5000, furthest 9000 and played
            // 5000 returns true without an update.
            if (playedPosition == currentPlayPosition && playedPosition <= furthestPlayPosition) {
                return true;
            }

            ContentValues updateValues = new ContentValues();
            updateValues.put("LastPlayPosition", playedPosition);
            // FurthestPlayPosition only grows: played 12000 with furthest 9000 writes both
            // columns, while played 3000 writes only LastPlayPosition.
            if (playedPosition > furthestPlayPosition) {
                updateValues.put("FurthestPlayPosition", playedPosition);
            }
            try {
                ContentResolver r = this.context.getContentResolver();
                int mediaFilesUpdated = r.update(folderUri, updateValues, null, null);
                return mediaFilesUpdated == 1;
            } catch (Exception e) {
                return false;
            }
        }

        public long getLastPlayPosition(Object o) {
            long episodeId = (long)o;
            Uri folderUri = EpisodeColumns.episodeUri(episodeId);
            // -1 means no stored position, which keeps it apart from a stored 0.
            return ContentUtils.queryLong(context, folderUri, "LastPlayPosition", null, null, null, -1);
        }

        /**
         * The episode id is ignored because speed is one app-wide setting.
         */
        public float getSpeed(Object o) {
            return AppSettings.getPlaybackSpeed(context);
        }

        public boolean setSpeed(Object o, float speed) {
            AppSettings.setPlaybackSpeed(context, speed);
            return true;
        }
    }
}
