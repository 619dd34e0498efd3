package com.valreVel.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;
import android.text.TextUtils;
import android.util.Log;

import com.valreVel.cloudPlayer.App;

import java.io.File;

import unnamed.BaseMediaDomain;
import unnamed.CollectionUtils2;
import unnamed.ContentUtils;
import unnamed.MediaEntity;
import unnamed.MetadataUtils;

public final class NGMediaStore
{
    /**
     * Provider authority, one of four literals chosen by the two App build flags, e.g. isDtBuild
     * false and isProBuild true gives "ngpmedia".
     */
    public static final String authority;
    public static final String contentUri;
    /**
     * Suffix appended to every sort or name column constant so the string can be used directly as
     * an ORDER BY fragment, e.g. "SortTitle COLLATE UNICODE".
     */
    private static final String collateClause;
    /**
     * Base for every URI helper below: contentUri plus a trailing slash, so helpers append only
     * relative segments such as "albums/3".
     */
    private static final String contentPathPrefix;
    public static final String fileUri;

    /**
     * Runs once when NGMediaStore is first used; nested classes that read collateClause or
     * contentPathPrefix cause it to run before their own static fields are set.
     */
    static
    {
        String str;
        // The Dt flag is checked first, so when both flags are set the result is "dtpmedia", not
        // "ngpmedia".
        if (App.isDtBuild)
        {
            if (App.isProBuild) {
                str = "dtpmedia";
            } else {
                str = "dtmedia";
            }
        }
        else if (App.isProBuild) {
            str = "ngpmedia";
        } else {
            str = "ngmedia";
        }
        authority = str;
        contentUri = "content://" + authority;
        contentPathPrefix = contentUri + "/";
        fileUri = contentPathPrefix + "file";
        // Unicode collation is available from API 21 on
        if (Build.VERSION.SDK_INT >= 21) {
            collateClause = " COLLATE UNICODE";
        } else {
            collateClause = " COLLATE NOCASE";
        }
    }

    /**
     * Returns true only for an exact match, ignoring case, against the fixed genre list; e.g.
     * "Podcasts" matches, while "Podcast Series" or a genre with surrounding spaces does not, and
     * null returns false.
     */
    public static boolean isSpokenWord(String genre)
    {
        if (genre != null)
        {
            genre = genre.toLowerCase();
            if ((genre.equals("podcast")) || (genre.equals("podcasts")) || (genre.equals("audiobook")) || (genre.equals("audiobooks")) || (genre.equals("book")) || (genre.equals("books")) || (genre.equals("spoken")) || (genre.equals("book & spoken")) || (genre.equals("books & spoken"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Codec codes stored as integers in the AudioCodec column; each value equals the constant's
     * declaration position, so new codecs must be added at the end with the next number.
     */
    public static enum AudioCodec
    {
        Unknown(0),
        Mp3(1),
        Aac(2),
        Alac(3),
        Vorbis(4),
        Flac(5),
        Pcm(6),
        WmaV1(7),
        WmaV2(8),
        WmaPro(9),
        WmaLossless(10),
        Opus(11),
        Dts(12),
        Ac3(13),
        Dsd(14);

        private final int value;

        private AudioCodec(int value)
        {
            this.value = value;
        }

        /**
         * Matching is case-sensitive and exact except for two prefix families: any name starting
         * with "pcm_" (e.g. "pcm_s16le") maps to Pcm and any starting with "dsd_" maps to Dsd.
         * Names that match nothing, such as "MP3" in upper case, are logged and yield Unknown.
         */
        public static AudioCodec fromCodecName(String name)
        {
            if (name == null) {
                return Unknown;
            }
            if ("mp3".equals(name)) {
                return Mp3;
            }
            if ("aac".equals(name)) {
                return Aac;
            }
            if ("alac".equals(name)) {
                return Alac;
            }
            if ("vorbis".equals(name)) {
                return Vorbis;
            }
            if ("flac".equals(name)) {
                return Flac;
            }
            if (name.startsWith("pcm_")) {
                return Pcm;
            }
            if ("wmav1".equals(name)) {
                return WmaV1;
            }
            if ("wmav2".equals(name)) {
                return WmaV2;
            }
            if ("wmapro".equals(name)) {
                return WmaPro;
            }
            if ("wmalossless".equals(name)) {
                return WmaLossless;
            }
            if ("opus".equals(name)) {
                return Opus;
            }
            if ("dts".equals(name)) {
                return Dts;
            }
            if ("ac3".equals(name)) {
                return Ac3;
            }
            if (name.startsWith("dsd_")) {
                return Dsd;
            }
            Log.d("NGMediaStore", "unhandled AudioCodec: " + name);
            return Unknown;
        }

        public final int getValue()
        {
            return value;
        }
    }

    /**
     * Reads one media row and turns it into a MediaEntity, and writes playback state back to that
     * row. Every method expects mediaId to be a Long row id.
     */
    public static final class Domain
            extends BaseMediaDomain
    {
        /**
         * Column order here fixes the cursor indices used in getItem (0 = Signature through 16 =
         * TrackNumber); reordering or inserting a name requires shifting those indices.
         */
        private static final String[] PROJECTION = { "Signature", "SourceType", "RemoteId", "LocalPath", "MimeType", "AudioCodec", "Size", "Title", "ArtistName", "AlbumName", "AlbumArtistName", "GenreName", "Duration", "ArtworkLocalPath", "AlbumArtworkLocalPath", "UserRating", "TrackNumber" };

        public Domain(Context context)
        {
            super(context);
        }

        @Override
        public MediaEntity getItem(Object mediaId)
        {
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = null;
            try
            {
                // The cast sits inside the try, so a mediaId that is not a Long ends in the catch
                // block and yields null instead of throwing.
                cursor = resolver.query(NGMediaStore.MediaColumns.getMediaUri(((Long)mediaId).longValue()), PROJECTION, null, null, null);
                // Anything other than exactly one row, including a missing row or a null cursor,
                // is treated as not found.
                if ((cursor == null) || (cursor.getCount() != 1) || (!cursor.moveToNext())) {
                    return null;
                }
                String signature = cursor.getString(0);
                int sourceType = cursor.getInt(1);
                String remoteId = cursor.getString(2);
                String localPath = cursor.getString(3);
                String mimeType = cursor.getString(4);
                int audioCodec = cursor.getInt(5);
                long size = cursor.getLong(6);
                String title = cursor.getString(7);
                String artistName = cursor.getString(8);
                String albumName = cursor.getString(9);
                String albumArtistName = cursor.getString(10);
                String genreName = cursor.getString(11);
                long duration = cursor.getLong(12);
                String artworkPath = cursor.getString(13);
                String albumArtworkPath = cursor.getString(14);
                int userRating = cursor.getInt(15);
                MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
                // Media id is the Domain class name and the row id joined by a colon, e.g.
                // "com.valreVel.providers.NGMediaStore$Domain:42".
                builder.putString("android.media.metadata.MEDIA_ID", String.format("%s:%s", getClass().getName(), mediaId));
                builder.putString("android.media.metadata.TITLE", title);
                // Fields holding the placeholder "<unknown>" are left out of the metadata rather
                // than shown as text; a null value passes this check and is stored.
                if (!"<unknown>".equals(artistName)) {
                    builder.putString("android.media.metadata.ARTIST", artistName);
                }
                if (!"<unknown>".equals(albumName)) {
                    builder.putString("android.media.metadata.ALBUM", albumName);
                }
                if (!"<unknown>".equals(albumArtistName)) {
                    builder.putString("android.media.metadata.ALBUM_ARTIST", albumArtistName);
                }
                if (!"<unknown>".equals(genreName)) {
                    builder.putString("android.media.metadata.GENRE", genreName);
                }
                builder.putLong("android.media.metadata.DURATION", duration);
                // A null TrackNumber leaves both track and disc unset instead of reporting track
                // 0.
                if (!cursor.isNull(16))
                {
                    // stored as disc * 1000 + track
                    int trackNumber = cursor.getInt(16);
                    // Example: a stored 2005 gives track 5 on disc 2; a stored 7 gives track 7 on
                    // disc 0.
                    builder.putLong("android.media.metadata.TRACK_NUMBER", trackNumber % 1000);
                    builder.putLong("android.media.metadata.DISC_NUMBER", trackNumber / 1000);
                }
                if (artworkPath != null)
                {
                    builder.putString("android.media.metadata.ART_URI", NGMediaStore.fileUri + artworkPath);
                    builder.putString("android.media.metadata.DISPLAY_ICON_URI", NGMediaStore.fileUri + artworkPath);
                }
                // Runs after the per-item artwork block, so when both paths exist DISPLAY_ICON_URI
                // ends up pointing at the album artwork.
                if (albumArtworkPath != null)
                {
                    builder.putString("android.media.metadata.ALBUM_ART_URI", NGMediaStore.fileUri + albumArtworkPath);
                    builder.putString("android.media.metadata.DISPLAY_ICON_URI", NGMediaStore.fileUri + albumArtworkPath);
                }
                RatingCompat rating;
                // Only 1 to 5 become star ratings; 0, which setRating writes for an unrated item,
                // and any other value become an unrated 5-star rating.
                if ((userRating >= 1) && (userRating <= 5)) {
                    rating = RatingCompat.newStarRating(5, userRating);
                } else {
                    rating = RatingCompat.newUnratedRating(5);
                }
                if (rating != null) {
                    builder.putRating("android.media.metadata.USER_RATING", rating);
                }
                MetadataUtils.putInt(builder, "android.media.metadata.CODEC_AUDIO", audioCodec);
                Uri uri = null;
                // For a local file the URI comes from the path and the stored Size is replaced by
                // the current file length, which File.length() reports as 0 if the file is
                // missing; remote items keep a null URI and the stored size.
                if (!TextUtils.isEmpty(localPath))
                {
                    File file = new File(localPath);
                    uri = Uri.fromFile(file);
                    size = file.length();
                }
                // SourceType.values()[sourceType] relies on each SourceType value equalling its
                // position; a stored code outside 0 to 4 throws inside the try and makes getItem
                // return null.
                MediaEntity entity = new MediaEntity(context, uri, SourceType.values()[sourceType], remoteId, size, signature, mimeType, builder.build());
                entity.attach(mediaId, this);
                return entity;
            }
            catch (Exception e)
            {
                Log.e("NGMediaStore", "getItem error", e);
                return null;
            }
            finally
            {
                if (cursor != null) {
                    // The cursor is closed on every path, including the early null return and the
                    // catch.
                    cursor.close();
                }
            }
        }

        /**
         * Reads LastPlayPosition for the row through ContentUtils.queryLong with -1L as its final
         * argument; unlike getItem, a non-Long mediaId throws ClassCastException here.
         */
        public long getLastPlayPosition(Object mediaId)
        {
            Uri uri = NGMediaStore.MediaColumns.getMediaUri(((Long)mediaId).longValue());
            return ContentUtils.queryLong(context, uri, "LastPlayPosition", null, null, null, -1L);
        }

        /**
         * Reads the current PlayCount (0L passed as the final argument), writes count + 1 with a
         * fresh LastPlayDate in one update, and reports success only when exactly one row changed;
         * provider errors are logged and return false.
         */
        public boolean incrementPlayCount(Object mediaId)
        {
            Uri uri = NGMediaStore.MediaColumns.getMediaUri(((Long)mediaId).longValue());
            long playCount = ContentUtils.queryLong(context, uri, "PlayCount", null, null, null, 0L);
            ContentValues values = new ContentValues(2);
            values.put("PlayCount", Long.valueOf(playCount + 1L));
            values.put("LastPlayDate", CollectionUtils2.now());
            int updated;
            try
            {
                updated = context.getContentResolver().update(uri, values, null, null);
            }
            catch (Exception e)
            {
                Log.e("NGMediaStore", "error incrementing play count", e);
                return false;
            }
            if (updated == 1) {
                return true;
            }
            return false;
        }

        /**
         * Returns true only when exactly one row was updated, so an id with no row gives false.
         */
        public boolean setLastPlayPosition(Object mediaId, long position)
        {
            Uri uri = NGMediaStore.MediaColumns.getMediaUri(((Long)mediaId).longValue());
            if (ContentUtils.updateLong(context, uri, "LastPlayPosition", null, null, position) == 1) {
                return true;
            }
            return false;
        }

        /**
         * Only RatingCompat style 5 (five stars) is accepted; other styles are ignored and return
         * false. The star value is truncated, e.g. 3.7 stars is stored as 3, and an unrated rating
         * is stored as 0, which getItem reads back as unrated.
         */
        public boolean setRating(Object mediaId, RatingCompat rating)
        {
            if (rating.getRatingStyle() == 5)
            {
                int stars;
                if (rating.isRated()) {
                    stars = (int)rating.getStarRating();
                } else {
                    stars = 0;
                }
                Uri uri = NGMediaStore.MediaColumns.getMediaUri(((Long)mediaId).longValue());
                if (ContentUtils.updateInt(context, uri, "UserRating", null, null, stars) == 1) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * URI builders and sort fragments for albums; the helpers produce paths such as "albums",
     * "albums/12" and "albums/12/artwork" under the provider base.
     */
    public static final class AlbumColumns
            implements BaseColumns
    {
        public static final Uri CONTENT_URI = getContentUri();
        public static final String SORT_ALBUM_NAME = "SortAlbumName" + NGMediaStore.collateClause;
        /**
         * The alias holds exactly the same string as SORT_ALBUM_NAME, collation suffix included.
         */
        public static final String SORT_ALBUM_NAME_ALIAS = SORT_ALBUM_NAME;
        public static final String SORT_ARTIST_NAME = "SortArtistName" + NGMediaStore.collateClause;

        public static Uri getAlbumArtworkUri(long id)
        {
            return Uri.parse(NGMediaStore.contentPathPrefix + "albums/" + id + "/artwork");
        }

        public static Uri getAlbumUri(long id)
        {
            return Uri.parse(NGMediaStore.contentPathPrefix + "albums/" + id);
        }

        public static Uri getContentUri()
        {
            return Uri.parse(NGMediaStore.contentPathPrefix + "albums");
        }
    }

    /**
     * Artist URIs; album artists are served from a separate "albumartists" path rather than a
     * sub-path of "artists".
     */
    public static final class ArtistColumns
            implements BaseColumns
    {
        public static final Uri ALBUM_ARTISTS_URI = getAlbumArtistsUri();
        public static final Uri CONTENT_URI = getContentUri();
        public static final String SORT_ARTIST_NAME = "SortArtistName" + NGMediaStore.collateClause;
        public static final String SORT_ARTIST_NAME_ALIAS = SORT_ARTIST_NAME;

        public static Uri getAlbumArtistsUri()
        {
            return Uri.parse(NGMediaStore.contentPathPrefix + "albumartists");
        }

        public static Uri getArtistUri(long id)
        {
            return Uri.parse(NGMediaStore.contentPathPrefix + "artists/" + id);
        }

        public static Uri getContentUri()
        {
            return Uri.parse(NGMediaStore.contentPathPrefix + "artists");
        }
    }

    /**
     * URIs for artwork rows, e.g. "artwork" for all entries and "artwork/9" for one.
     */
    public static final class ArtworkColumns
            implements BaseColumns
    {
        public static final Uri CONTENT_URI = getContentUri();

        public static Uri getArtworkUri(long id)
        {
            return Uri.parse(NGMediaStore.contentPathPrefix + "artwork/" + id);
        }

        public static Uri getContentUri()
        {
            return Uri.parse(NGMediaStore.contentPathPrefix + "artwork");
        }
    }

    /**
     * Collection URIs, including per-collection artwork and members paths built on
     * "collection/<id>".
     */
    public static final class CollectionColumns
            implements BaseColumns
    {
        public static final Uri CONTENT_URI = getContentUri();
        public static final String SORT_NAME = "SortName" + NGMediaStore.collateClause;
        public static final String SORT_NAME_ALIAS = SORT_NAME;

        public static Uri getCollectionArtworkUri(long id)
        {
            return Uri.parse(NGMediaStore.contentPathPrefix + "collection/" + id + "/artwork");
        }

        public static Uri getCollectionUri(long id)
        {
            return Uri.parse(NGMediaStore.contentPathPrefix + "collection/" + id);
        }

        public static Uri getContentUri()
        {
            return Uri.parse(NGMediaStore.contentPathPrefix + "collection");
        }

        /**
         * Does not implement BaseColumns, unlike its siblings; its URIs share the "collection/"
         * path with the outer class.
         */
        public static final class CollectionMemberColumns
        {
            public static final Uri CONTENT_URI = getContentUri();

            public static final Uri getContentUri()
            {
                return Uri.parse(NGMediaStore.contentPathPrefix + "collection/members");
            }

            public static final Uri getCollectionMembersUri(long id)
            {
                return Uri.parse(NGMediaStore.contentPathPrefix + "collection/" + id + "/members");
            }

            /**
             * Checks only the prefix and suffix, so both "collection/5/members" and the general
             * "collection/members" URI match, while "collection/5" does not.
             */
            public static final boolean isCollectionMembersUri(Uri uri)
            {
                String str = uri.toString();
                if ((str.startsWith(NGMediaStore.contentPathPrefix + "collection/")) && (str.endsWith("/members"))) {
                    return true;
                }
                return false;
            }
        }
    }

    /**
     * Composer URIs and the sort fragment built on the SortComposerName column.
     */
    public static final class ComposerColumns
            implements BaseColumns
    {
        public static final Uri CONTENT_URI = getContentUri();
        public static final String SORT_NAME = "SortComposerName" + NGMediaStore.collateClause;
        public static final String SORT_NAME_ALIAS = SORT_NAME;

        public static Uri getComposerUri(long id)
        {
            return Uri.parse(NGMediaStore.contentPathPrefix + "composers/" + id);
        }

        public static Uri getContentUri()
        {
            return Uri.parse(NGMediaStore.contentPathPrefix + "composers");
        }

        public static final class ComposerAlbumColumns
        {
            public static final Uri getComposerAlbumsUri(long id)
            {
                return Uri.parse(NGMediaStore.ComposerColumns.CONTENT_URI + "/" + id + "/albums");
            }
        }
    }

    /**
     * Folder URIs; folders sort by their Name column with the shared collation.
     */
    public static final class FolderColumns
            implements BaseColumns
    {
        public static final Uri CONTENT_URI = getContentUri();
        public static final String NAME_COLUMN = "Name" + NGMediaStore.collateClause;
        public static final String NAME_COLUMN_ALIAS = NAME_COLUMN;

        public static Uri getContentUri()
        {
            return Uri.parse(NGMediaStore.contentPathPrefix + "folder");
        }

        public static Uri getFolderUri(long id)
        {
            return Uri.parse(NGMediaStore.contentPathPrefix + "folder/" + id);
        }
    }

    /**
     * Genre URIs and the sort fragment built on the SortGenreName column.
     */
    public static final class GenreColumns
            implements BaseColumns
    {
        public static final Uri CONTENT_URI = getContentUri();
        public static final String SORT_NAME = "SortGenreName" + NGMediaStore.collateClause;
        public static final String SORT_NAME_ALIAS = SORT_NAME;

        public static Uri getContentUri()
        {
            return Uri.parse(NGMediaStore.contentPathPrefix + "genres");
        }

        public static Uri getGenreUri(long id)
        {
            return Uri.parse(NGMediaStore.contentPathPrefix + "genres/" + id);
        }

        public static final class GenreAlbumColumns
        {
            /**
             * Same pattern as the composer albums URI, e.g. id 7 gives ".../genres/7/albums".
             */
            public static final Uri getGenreAlbumsUri(long id)
            {
                return Uri.parse(NGMediaStore.GenreColumns.CONTENT_URI + "/" + id + "/albums");
            }
        }
    }

    /**
     * Media-row URIs; Domain uses getMediaUri for every read and write of a single item.
     */
    public static final class MediaColumns
            implements BaseColumns
    {
        /**
         * Despite lacking a SORT prefix, this constant also carries the collation suffix and so is
         * an ORDER BY fragment rather than a bare column name.
         */
        public static final String ALBUM_NAME = "AlbumName" + NGMediaStore.collateClause;
        public static final Uri CONTENT_URI = getContentUri();
        public static final String SORT_ARTIST_NAME = "SortArtistName" + NGMediaStore.collateClause;
        public static final String SORT_TITLE = "SortTitle" + NGMediaStore.collateClause;
        public static final String SORT_TITLE_ALIAS = SORT_TITLE;

        public static Uri getContentUri()
        {
            return Uri.parse(NGMediaStore.contentPathPrefix + "media");
        }

        public static Uri getMediaArtworkUri(long id)
        {
            return Uri.parse(NGMediaStore.contentPathPrefix + "media/" + id + "/artwork");
        }

        public static Uri getMediaUri(long id)
        {
            return Uri.parse(NGMediaStore.contentPathPrefix + "media/" + id);
        }
    }

    /**
     * Integer codes for the kind of media a row holds; getValue returns the stored code.
     */
    public static enum MediaType
    {
        Unknown(0),
        Video(1),
        Audio(2),
        Image(3);

        private final int value;

        private MediaType(int value)
        {
            this.value = value;
        }

        public final int getValue()
        {
            return value;
        }
    }

    /**
     * Integer codes distinguishing normal and smart playlists.
     */
    public static enum PlaylistType
    {
        Normal(0),
        Smart(1);

        private final int value;

        private PlaylistType(int value)
        {
            this.value = value;
        }

        public final int getValue()
        {
            return value;
        }
    }

    /**
     * URIs for source rows, e.g. "source" and "source/3".
     */
    public static final class SourceColumns
            implements BaseColumns
    {
        public static final Uri CONTENT_URI = getContentUri();

        public static Uri getContentUri()
        {
            return Uri.parse(NGMediaStore.contentPathPrefix + "source");
        }

        public static Uri getSourceUri(long id)
        {
            return Uri.parse(NGMediaStore.contentPathPrefix + "source/" + id);
        }
    }

    /**
     * Where a media item is stored; getItem converts the stored code by position, so the values
     * must stay 0 to 4 in declaration order.
     */
    public static enum SourceType
    {
        Local(0),
        Dropbox(1),
        OneDrive(2),
        GoogleDrive(3),
        Web(4);

        private final int value;

        private SourceType(int value)
        {
            this.value = value;
        }

        public final int getValue()
        {
            return value;
        }
    }

    /**
     * Holds only the "video" content URI; unlike its siblings it does not implement BaseColumns.
     */
    public static final class VideoColumns
    {
        public static final Uri CONTENT_URI = getContentUri();

        public static Uri getContentUri()
        {
            return Uri.parse(NGMediaStore.contentPathPrefix + "video");
        }
    }
}
