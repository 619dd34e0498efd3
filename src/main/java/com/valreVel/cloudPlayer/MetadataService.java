/*
 * Finds, downloads, builds and stores cover artwork for audio albums, tracks, artists, collections
 * and videos, and fetches artist biographies, all on the IntentService worker thread. Static start
 * methods queue an action intent, and onHandleIntent runs one handler per intent. Each handler
 * turns image bytes into square JPEG files through decodeAndSave and saveBitmap, registers the
 * file as an artwork row with storeThumbnailEntry, then points the owning album, media, artist or
 * collection row at that id and broadcasts the change. Album and artist passes stamp search-date
 * columns so later runs skip rows already tried. When artwork is turned off in settings, they set
 * a postponed flag instead, which resumePostponed later consumes. A static Progress record guarded
 * by lock lets other threads poll how far a pass has got.
 */
package com.valreVel.cloudPlayer;

import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.PowerManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;
import android.view.Display;
import android.view.WindowManager;

import com.valreVel.media.DTMediaMetadataRetriever;
import com.valreVel.providers.NGMediaStore;
import com.valreVel.providers.NGMediaStore.AlbumColumns;
import com.valreVel.providers.NGMediaStore.ArtistColumns;
import com.valreVel.providers.NGMediaStore.ArtworkColumns;
import com.valreVel.providers.NGMediaStore.CollectionColumns;
import com.valreVel.providers.NGMediaStore.MediaColumns;
import com.valreVel.providers.NGMediaStore.MediaType;
import com.valreVel.providers.NGMediaStore.SourceType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CollectionUtils2;
import unnamed.ContentUtils;
import unnamed.CryptoUtils;
import unnamed.StorageUtils;
import unnamed.MiscUtils;
import unnamed.PathInfo;
import unnamed.Prefs;
import unnamed.UriUtils;
import unnamed.HexEncoder;
import unnamed.QueryParams;
import android.support.v4.content.LocalBroadcastManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import android.support.v7.graphics.Palette;
import unnamed.ArtworkCache;
import unnamed.ArtworkKey;
import unnamed.ArtworkKey.ArtworkKind;
import unnamed.MediaEntity;
import unnamed.PremiumUtils;
import unnamed.AppSettings;
import unnamed.HttpRequest2;
import unnamed.HttpRequest2.HttpResponse2;

/**
 * IntentService hands queued intents to onHandleIntent one at a time on a single worker thread, so
 * the instance methods below never run concurrently with each other; only the static progress
 * state is shared with callers on other threads.
 */
public class MetadataService extends IntentService {
    private static final Logger LOG = LoggerFactory.getLogger("MetadataService");

    /**
     * Column order is relied on by index: 0 is the id, 1 the artist name, 2 the album name, as
     * read in processEmbeddedAlbums and processAlbumsOnline.
     */
    private static final String[] ALBUM_PROJECTION = new String[] {
            "_id",
            "ArtistName",
            "AlbumName",
    };

    /**
     * findAlbumArtwork reads these by position (0 id, 1 signature, 2 local path, 3 title, 4
     * artist, 5 album, 6 source type), so any reordering must be mirrored there.
     */
    private static final String[] MEDIA_PROJECTION = new String[] {
            "_id",
            "Signature",
            "LocalPath",
            "Title",
            "ArtistName",
            "AlbumName",
            "SourceType",
    };

    /**
     * Guards every read and write of progress, which the worker thread updates while UI code polls
     * it through getProgress.
     */
    private static Object lock = new Object();
    /**
     * Null means no pass is reporting progress; updateProgress creates it on the first step and
     * sets it back to null on a clear.
     */
    private static MetadataService.Progress progress = null;

    /**
     * Snapshot of a running artwork pass: current and total count albums, and active is true only
     * during the online pass.
     */
    public static class Progress {
        public int current;
        public int total;
        public boolean active;

        public Progress() {
        }

        /**
         * Copy constructor used by getProgress so the caller gets a private snapshot rather than
         * the live shared object.
         */
        public Progress(MetadataService.Progress other) {
            this.current = other.current;
            this.total = other.total;
            this.active = other.active;
        }
    }

    /**
     * The name given to the superclass labels the worker thread IntentService creates.
     */
    public MetadataService() {
        super("MetadataWorker");
    }

    /**
     * Basenames tried, in this order, next to a track's file; together with imageExtensions the
     * search runs albumart.jpg, albumart.jpeg, albumart.png, folder.jpg and so on, and stops at
     * the first file that exists.
     */
    private static String[] artworkBasenames = { "albumart", "folder", "cover", "front" };
    private static String[] imageExtensions = { "jpg", "jpeg", "png" };
    /**
     * Decode options built once in onCreate and passed to every instance-level decode; null before
     * onCreate and after onDestroy.
     */
    private BitmapFactory.Options decodeOptions = null;

    /**
     * Local broadcaster for progress and artwork-change intents; set in onCreate, and
     * notifyArtworkChanged does nothing while it is null.
     */
    private LocalBroadcastManager broadcasts = null;

    /**
     * Outcome of a save: saved is true only when the last scaled size was written, and
     * vibrantColor holds the palette colour, or 0 if the palette step failed.
     */
    public static class MetadataResult {
        public boolean saved;
        public int vibrantColor;
    }

    /**
     * Static entry for outside callers: decodes with default options rather than the service's
     * decodeOptions and writes every size from getArtworkSizes.
     */
    public static MetadataResult saveArtwork(Context context, byte[] data, File file) {
        return decodeAndSave(data, file, getArtworkSizes(context), null);
    }

    /**
     * Writes the full bitmap to file, then a centred square copy scaled to each size as file-SIZE.
     * Every path through here recycles the input bitmap, so callers must not use it afterwards.
     * With an empty sizes array the base file is still written but saved stays false.
     */
    public static MetadataResult saveBitmap(Bitmap bitmap, File file, int[] sizes) {
        MetadataResult result = new MetadataResult();
        result.saved = false;

        // The uncropped original is kept at the plain path; the scaled variants get a suffix,
        // which is why removeArtwork deletes both.
        if (!writeBitmap(bitmap, file)) {
            LOG.error("error saving bitmap " + file.getPath());
            bitmap.recycle();
            return result;
        }

        try {
            // Palette runs on the full bitmap before cropping; 0xff000000 is the fallback when
            // there is no vibrant swatch, and storeThumbnailEntry leaves the column unset for that
            // value.
            Palette palette = Palette.generate(bitmap);
            if (palette != null) {
                result.vibrantColor = palette.getVibrantColor(0xff000000);
            }
        } catch (Exception e) {
            LOG.error("palette error", e);
        }

        // Landscape images lose equal strips left and right; portrait images keep the top square.
        // Example: 800x600 gives x = 400 - 300 = 100 and a 600x600 crop; 600x800 keeps rows 0 to
        // 599.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap croppedBitmap;
        if (width > height) {
            try {
                // The source is recycled only after the crop succeeds; on OutOfMemoryError it is
                // recycled in the catch and an unsaved result is returned.
                croppedBitmap = Bitmap.createBitmap(bitmap, width / 2 - height / 2, 0, height, height);
                bitmap.recycle();
            } catch (OutOfMemoryError e) {
                LOG.error("error cropping bitmap", e);
                bitmap.recycle();
                return result;
            }
        } else if (width < height) {
            try {
                croppedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, width);
                bitmap.recycle();
            } catch (OutOfMemoryError e) {
                LOG.error("error cropping bitmap", e);
                bitmap.recycle();
                return result;
            }
        } else {
            // Already square, so the same object serves as the crop and is recycled once at the
            // end.
            croppedBitmap = bitmap;
        }

        // Each size is written independently. Example: sizes {280, 1080} for a base path P write
        // P-280 then P-1080; a scaled size larger than the crop is scaled up.
        for (int i = 0; i < sizes.length; i++) {
            int size = sizes[i];

            File outputFile = new File(file.getPath() + "-" + String.valueOf(size));

            // The filter flag requests smoothed scaling; a null result stops the loop and leaves
            // saved at whatever the previous size produced.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(croppedBitmap, size, size, true);
            if (scaledBitmap == null) {
                LOG.error("error scaling bitmap " + file.getPath());
                break;
            }

            result.saved = writeBitmap(scaledBitmap, outputFile);
            // createScaledBitmap may hand back the same object when no scaling is needed, and
            // recycling it here would break the next size and the final recycle.
            if (scaledBitmap != croppedBitmap) {
                scaledBitmap.recycle();
            }

            // saved is overwritten per size, so the result reflects the last attempted write, and
            // the first failure ends the loop.
            if (!result.saved) {
                LOG.error("error saving bitmap " + file.getPath());
                break;
            }
        }

        // Releases the cropped copy, or the original when no crop was made, so no bitmap outlives
        // this call.
        croppedBitmap.recycle();
        return result;
    }

    // writes the bitmap as JPEG, creating parent folders as needed
    private static boolean writeBitmap(Bitmap bitmap, File file) {
        // Writes at JPEG quality 75; returns false only when creating the folder or opening the
        // stream throws, and the stream is closed in finally either way.
        FileOutputStream out = null;
        try {
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
            return true;
        } catch (Exception e) {
            LOG.error("failed to write bitmap file", e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    LOG.error("error closing stream", e);
                }
            }
        }
    }

    /**
     * Decodes the raw bytes and forwards to saveBitmap, which takes ownership of the decoded
     * bitmap; opts may be null for default decoding.
     */
    private static MetadataResult decodeAndSave(byte[] data, File file, int[] sizes, BitmapFactory.Options opts) {
        MetadataResult result = new MetadataResult();
        result.saved = false;

        Bitmap bitmap;
        try {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to be
            // turned into an unsaved result instead of killing the worker.
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        } catch (OutOfMemoryError e) {
            LOG.error("out of memory decoding artwork");
            return result;
        } catch (Exception e) {
            LOG.error("error decoding artwork", e);
            return result;
        }

        // BitmapFactory returns null for bytes it cannot recognise as an image, for example an
        // HTML error page fetched in place of a picture.
        if (bitmap == null) {
            LOG.error("failed to decode artwork");
            return result;
        }

        result = saveBitmap(bitmap, file, sizes);

        return result;
    }

    /**
     * Returns a copy taken under lock, or null when no pass is running, so callers never read
     * fields while the worker changes them.
     */
    public static MetadataService.Progress getProgress() {
        synchronized (lock) {
            if (progress != null) {
                return new MetadataService.Progress(progress);
            }
        }

        return null;
    }

    /**
     * Spreads files over subfolders named by the basename's first character. Example: basename
     * "a3f9..." becomes <artwork dir>/a/a3f9...; basename must be non-empty because charAt(0) is
     * read.
     */
    public static File getArtworkFile(Context context, String basename) {
        StringBuilder sb = new StringBuilder(getArtworkDir(context));
        sb.append(File.separator);
        sb.append(basename.charAt(0));
        sb.append(File.separator);
        sb.append(basename);
        return new File(sb.toString());
    }

    /**
     * The id is part of the key so two collections with the same name still get separate artwork
     * files.
     */
    private static String collectionKey(long collectionId, String name) {
        return buildKey("COLLECTION", String.valueOf(collectionId), name);
    }


    /**
     * Walks the album's audio tracks in track order, finds each track's picture (handed-off
     * embedded file, then the media itself, then a cover file in the track's folder), saves and
     * assigns it to that track, and returns the first artwork id assigned. Consecutive tracks
     * whose pictures have the same byte length reuse the previous artwork id instead of saving
     * again. Throws NoDataException when a track's data cannot be reached now and nothing has been
     * assigned yet.
     */
    private String findAlbumArtwork(long albumId, boolean allowOnline) throws NoDataException {
        Context context = getApplicationContext();
        ContentResolver cr = getContentResolver();

        String artworkId = null;

        Cursor cursor = null;
        String lastArtworkId = null;
        try {
            String selection = "Type=? AND AlbumId=?";
            String[] selectionArgs = new String[] {
                    String.valueOf(MediaType.Audio.getValue()),
                    String.valueOf(albumId),
            };
            String sortOrder = "TrackNumber ASC";
            // Only audio rows of this album are read; sorting by track number means the album
            // falls back to the first numbered track's artwork.
            cursor = cr.query(MediaColumns.CONTENT_URI, MEDIA_PROJECTION, selection, selectionArgs, sortOrder);

            if (cursor != null) {
                LOG.info("processing " + cursor.getCount() + " media items for album " + albumId);
                // Byte length of the last saved picture, used as a cheap identity test. Example:
                // tracks 1 to 3 with 40000-byte covers save one file under track 1's key and reuse
                // its id for tracks 2 and 3; a 52000-byte cover on track 2 triggers a new save.
                int lastArtworkLen = -1;
                while (cursor.moveToNext()) {
                    long mediaId = cursor.getLong(0);
                    String signature = cursor.getString(1);
                    String path = cursor.getString(2);
                    String title = cursor.getString(3);
                    String albumName = cursor.getString(5);
                    String artistName = cursor.getString(4);
                    String basename = mediaKey(artistName, albumName, title);
                    int sourceType = cursor.getInt(6);

                    // Reads and deletes the file saveEmbeddedPicture left for this signature, so
                    // each handed-off picture is used once.
                    byte[] imageData = readEmbeddedArtwork(context, signature);

                    // The stored source-type int is used as an ordinal into SourceType.values();
                    // OneDrive items are read remotely even when online access is off.
                    if (imageData == null && (allowOnline || NGMediaStore.SourceType.OneDrive == SourceType.values()[sourceType])) {
                        boolean hasLocalData = !TextUtils.isEmpty(path);
                        // A track with no local path needs a network read, so with artwork
                        // disabled the album is abandoned for now and the caller postpones it
                        // rather than stamping it as searched.
                        if (!hasLocalData && !AppSettings.isArtworkEnabled(context)) {
                            throw new NoDataException();
                        }

                        // getUri supplies the stream location plus any request headers; a missing
                        // source means the data cannot be reached, which is treated like the
                        // disabled case.
                        MediaEntity me = new NGMediaStore.Domain(context).getItem(mediaId);
                        if (me != null) {
                            Pair<Uri, Map<String, String>> source = me.getUri();
                            if (source == null) {
                                throw new NoDataException();
                            }
                            try {
                                imageData = readEmbeddedPicture(context, source.first, source.second);
                            } catch (Exception e) {
                                LOG.error("error getting embedded artwork", e);
                                // A local file that simply lacks a picture, or
                                // FileNotFoundException on any item, falls through to the folder
                                // search; other errors on a remote-only item abort with
                                // NoDataException.
                                if (!hasLocalData && !(e instanceof FileNotFoundException)) {
                                    throw new NoDataException();
                                }
                                // fall back to path lookup
                            }
                        }
                    }

                    // Folder search uses the track file's parent directory and the first existing
                    // name from artworkBasenames combined with imageExtensions.
                    if (imageData == null && !TextUtils.isEmpty(path)) {
                        for (int i = 0; i < artworkBasenames.length && imageData == null; i++) {
                            for (int j = 0; j < imageExtensions.length && imageData == null; j++) {
                                String imageBasename = artworkBasenames[i];
                                String imageExtension = imageExtensions[j];

                                // Built from the track path, e.g. /music/Album/01.mp3 with "cover"
                                // and "jpg" gives /music/Album/cover.jpg.
                                File artworkFile = new File(new File(path).getParentFile(), imageBasename + "." + imageExtension);
                                if (artworkFile.exists()) {
                                    imageData = StorageUtils.readBytes(artworkFile);
                                }
                            }
                        }
                    }

                    if (imageData != null) {
                        // A fresh save happens for the first picture and whenever the length
                        // differs from the last picture; a failed save or row insert skips this
                        // track without touching lastArtworkLen.
                        if (artworkId == null || imageData.length != lastArtworkLen) {
                            File artworkFile = MetadataService.getArtworkFile(context, basename);

                            // The file is named by mediaKey of the track, so a later album pass
                            // that saves the same picture writes to a different path.
                            MetadataService.MetadataResult result = saveArtworkAllSizes(imageData, artworkFile);
                            if (!result.saved) {
                                continue;
                            }

                            artworkId = storeThumbnailEntry(artworkFile, result.vibrantColor);
                            if (artworkId == null) {
                                continue;
                            }
                            LOG.info(String.format("assigned artworkId %s to %s artwork %s (title=%s | album=%s | artist=%s)", artworkId, "saved", basename, title, albumName, artistName));
                        }

                        // Recorded after a save or reuse so the next track compares against the
                        // picture just applied.
                        lastArtworkLen = imageData.length;

                        ArtworkKey key = new ArtworkKey(ArtworkKind.MEDIA, mediaId);
                        if (applyArtworkId(key, artworkId)) {
                            LOG.info("applied artworkId " + artworkId + " to mediaId " + mediaId);
                        }
                        // Keeps the first assigned id as the album's return value even if later
                        // tracks get different artwork.
                        if (lastArtworkId == null) {
                            lastArtworkId = artworkId;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // NoDataException from a later track is swallowed when an earlier track already got
            // artwork, so the album keeps a usable result; any other exception only ends the walk
            // and the partial result is returned.
            if (e instanceof NoDataException) {
                if (lastArtworkId == null) {
                    throw (NoDataException) e;
                }
            } else {
                LOG.error("error processing media items", e);
            }
        } finally {
            MiscUtils.closeCursor(cursor);
        }

        return lastArtworkId;
    }

    /**
     * Stamps the entry with the current time from CollectionUtils2.now().
     */
    private String storeThumbnailEntry(File basename, int vibrantColor) {
        return storeThumbnailEntry(basename, vibrantColor, CollectionUtils2.now());
    }

    /**
     * Upserts the artwork row keyed by file path: an existing row gets a new DateModified (and
     * colour), otherwise a row is inserted. Returns the row id as a string, or null when the
     * insert fails.
     */
    private String storeThumbnailEntry(File basename, int vibrantColor, String dateModified) {
        Context context = getApplicationContext();
        ContentResolver cr = getContentResolver();

        String artworkId = null;

        String path = basename.getPath();
        // Looking up by path first means re-saving artwork to the same file reuses its id instead
        // of creating a duplicate row.
        artworkId = ContentUtils.queryString(context, ArtworkColumns.CONTENT_URI, "_id", "LocalPath=?", new String[]{path}, null, null);
        if (artworkId != null) {
            ContentValues values = new ContentValues(1);
            values.put("DateModified", dateModified);
            // Opaque black is the palette fallback and marks "no colour found", so an earlier
            // stored colour is not overwritten with it.
            if (vibrantColor != 0xff000000) {
                values.put("VibrantColor", vibrantColor);
            }
            int result = cr.update(ArtworkColumns.CONTENT_URI, values, "_id=?", new String[]{artworkId});
            if (result == 0) {
                LOG.error("updateOrCreateThumbnailEntry - update failed");
            }
        } else {
            ContentValues values = new ContentValues(2);
            values.put("LocalPath", basename.getPath());
            values.put("DateModified", dateModified);
            if (vibrantColor != 0xff000000) {
                values.put("VibrantColor", vibrantColor);
            }
            // The new id is taken from the second path segment of the returned URI, e.g. segments
            // [artwork, 42] give "42".
            Uri u = cr.insert(ArtworkColumns.CONTENT_URI, values);
            if (u != null) {
                artworkId = u.getPathSegments().get(1);
            } else {
                LOG.error("updateOrCreateThumbnailEntry - insert failed");
            }
        }

        return artworkId;
    }

    /**
     * Cuts the name at the first occurrence of each separator in turn and trims. Example: "Live:
     * Part 1 (2009)" becomes "Live: Part 1" at " (", is unchanged by " - ", and becomes "Live" at
     * ": ".
     */
    private static String stripAlbumSuffix(String name) {
        String[] separators = new String[] { " (", " - ", ": " };
        for (String s : separators) {
            int pos = name.indexOf(s);
            if (pos != -1) {
                name = name.substring(0, pos);
            }
        }

        return name.trim();
    }

    /**
     * Album files are keyed by artist and title, so the same title by two artists gets two files.
     */
    private static String albumKey(String albumArtist, String albumTitle) {
        return buildKey("ALBUM", albumArtist, albumTitle);
    }

    private static String artistKey(String name) {
        return buildKey("ARTIST", name);
    }

    /**
     * Key for per-track artwork; the AUDIO prefix keeps it apart from album and artist keys built
     * from the same words.
     */
    private static String mediaKey(String artistName, String albumName, String trackName) {
        return buildKey("AUDIO", artistName, albumName, trackName);
    }

    /**
     * Joins the parts with "|" after lowercasing each, then hashes the UTF-8 bytes with
     * CryptoUtils.hashBytes. Example: ("ALBUM", "Queen", "Jazz") hashes "album|queen|jazz", so
     * names differing only in case share a file. Any null part, or no parts, gives null, and
     * callers treat null as "no basename".
     */
    private static String buildKey(String... args) {
        if (args == null || args.length == 0) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            String value = args[i];
            if (value == null) {
                return null;
            }
            if (i > 0) {
                sb.append("|");
            }
            // Lowercasing makes the key case-insensitive; the type prefix is lowercased too.
            sb.append(value.toLowerCase());
        }

        try {
            byte[] data = sb.toString().getBytes("UTF-8");
            String hash = CryptoUtils.hashBytes(data);
            return hash;
        } catch (Exception e) {
            LOG.error("encoding error", e);
            return null;
        }
    }

    /**
     * A lookup's hidden value (endpoint, key, method), unless the setting of that name holds one: a run or a test
     * points the lookup at a server on this machine that way. The hidden value is read only when the setting is unset.
     */
    private static String hiddenValue(Context context, String setting, String key, String data) throws Exception {
        // A non-null setting wins; otherwise the Base64 text is decoded and decrypted with the
        // UTF-8 bytes of the given key string, and the plaintext is read as UTF-8.
        String value = Prefs.getCachedString(context, setting, null);
        return value != null ? value : new String(CryptoUtils.decryptAes(key.getBytes("UTF-8"), Base64.decode(data, 0)), "UTF-8");
    }

    /**
     * Result of an artist lookup; imageUrl and bio stay null when the response has no usable
     * entry.
     */
    public static class ArtistInfo {
        public String name;
        public String imageUrl;
        public String bio;

        public ArtistInfo(String name) {
            this.name = name;
        }
    }

    /**
     * Artist and album queries against the lookup service whose endpoint, key and method name come
     * from hiddenValue, plus parsing of its JSON replies.
     */
    public static class ArtistLookup {
        /**
         * Parallel arrays: entry i of the sizes pairs with entry i of the hashes, and
         * isKnownSignature needs both to match at the same index.
         */
        private static int[] SIGNATURE_SIZES = {29630, 26593, 13502, 13068, 53058, 88145, 89495, 34292, 28578, 29271};
        private static String[] SIGNATURE_HASHES = {
                "8e26ecec71228ee1ceb40a5c430a0b1e",
                "73083c9b3b4868dc3902926c7fe002ef",
                "f9d0268de2505d4b5e3becb5225853f9",
                "1c117ac7c5303f4a273546e0965c5573",
                "688720ac7373d5940c2600fa74021237",
                "573e957e111f4ff846fbd6cf241c2bbd",
                "25117295004fc0f61704da1e43c711da",
                "5eaf791093bdb8eb07d5d8ec006841d9",
                "ad954f81de9e9ece5a3934c5a19673f2",
                "1b0824367ccdc61b135ae5e8eadb5cee"};

        /**
         * Parses an artist reply into ArtistInfo, or returns null when there is no "artist"
         * object. Takes the first image of size "mega" unless isBadImageUrl rejects it, and turns
         * the HTML bio summary into plain text cut at fixed markers.
         */
        public static ArtistInfo parseArtistInfo(String text) throws JSONException, UnsupportedEncodingException {
            JSONObject jo0 = new JSONObject(text);
            // optJSONObject returns null instead of throwing, so a reply without an artist object,
            // such as an error body, yields null.
            JSONObject root = jo0.optJSONObject("artist");
            if (root == null) {
                return null;
            }
            String artistName = root.getString("name");
            ArtistInfo info = new ArtistInfo(artistName);
            JSONArray imagesJa = root.getJSONArray("image");
            if (imagesJa != null) {
                String imageUrl = null;
                for (int i = 0; i < imagesJa.length(); i++) {
                    JSONObject jo2 = imagesJa.getJSONObject(i);
                    String size = jo2.getString("size");
                    // Only the first "mega" entry is considered; if its URL is rejected the loop
                    // still stops and imageUrl stays null.
                    if (size != null && "mega".equalsIgnoreCase(size)) {
                        imageUrl = jo2.getString("#text");
                        if (!TextUtils.isEmpty(imageUrl)) {
                            if (!isBadImageUrl(imageUrl)) {
                                info.imageUrl = imageUrl;
                            }
                        }
                        break;
                    }
                }
            }
            JSONObject jo1 = root.getJSONObject("bio");
            if (jo1 != null) {
                String s = jo1.getString("summary");
                if (!TextUtils.isEmpty(s)) {
                    // Html.fromHtml strips tags and decodes entities so the stored biography is
                    // plain text.
                    Spanned html = Html.fromHtml(s);
                    String bio = html.toString();
                    bio = bio.trim();
                    if (!TextUtils.isEmpty(bio)) {
                        String[] extraTexts = new String[]{
                                "UmVhZCBtb3JlIGFib3V0",
                                "IG9uIExhc3QuZm0",
                                "aHR0cDovL3d3dy5teXNwYWNlLg",
                                "d3d3Lm15c3BhY2Uu",
                        };

                        // Each marker is stored Base64-encoded and decoded at run time; the bio is
                        // cut before the first match of each marker and retrimmed.
                        for (String s1 : extraTexts) {
                            int pos = bio.indexOf(new String(Base64.decode(s1, 0), "UTF-8"));
                            if (pos != -1) {
                                bio = bio.substring(0, pos).trim();
                            }
                        }

                        // cut at the marker and drop the word preceding it
                        int pos = bio.indexOf(new String(Base64.decode("IG9uIExhc3QuZm0", 0), "UTF-8"));
                        if (pos != -1) {
                            String s1 = bio.substring(0, pos).trim();
                            int wpos = s1.lastIndexOf(" ");
                            if (wpos != -1) {
                                s1 = s1.substring(0, wpos).trim();
                            }
                            bio = s1;
                        }

                        info.bio = bio;
                    }
                }
            }
            return info;
        }

        /**
         * Returns matching albums for a title, or null on a transport error, HTTP error or
         * exception.
         */
        public static ArrayList<AlbumCandidate> searchAlbums(Context context, String albumName) {
            try {
                // Both values come from hiddenValue, so a setting can point the search at another
                // server without changing code.
                String endpoint = hiddenValue(context, "ArtistLookup.endpoint", "android.net.http", "XA/tE2aAf4URXU0AObJdh+3jgffFaVzlKZUpY16w7vyXgXKHnd+wu60+5HLPRlao");
                String apiKey = hiddenValue(context, "ArtistLookup.apiKey", "android.net.http", "raVUjYtL2xC+GMwihJMvhLFKoiM+sjNiwTYCbLWxKWWcZciyTIU5/KA5b5WS+Ol0");

                QueryParams rp = QueryParams.create();
                // Parameter names are stored Base64-encoded and decoded into their UTF-8 text as
                // each request is built.
                rp.put(new String(Base64.decode("YXBpX2tleQ", 0), "UTF-8"), apiKey);
                rp.put(new String(Base64.decode("Zm9ybWF0", 0), "UTF-8"), "json");
                rp.put(new String(Base64.decode("bWV0aG9k", 0), "UTF-8"), "album.search");
                rp.put(new String(Base64.decode("YWxidW0", 0), "UTF-8"), albumName);
                HttpRequest2 client = new HttpRequest2(context, endpoint);
                HttpResponse2 result = client.get("", rp);
                // A null result and a non-success status are both logged and fall through to the
                // null return.
                if (result == null) {
                    LOG.error("search returned null result");
                } else if (!result.isSuccessful()) {
                    LOG.error("search http error " + result.statusCode);
                    if (result.bytes != null) {
                        LOG.error("response: " + result.bytes);
                    }
                } else {
                    return parseAlbumList(result.getBody());
                }
            } catch (Exception e) {
                LOG.error("search error", e);
            }
            return null;
        }

        /**
         * Returns the raw response so callers can read the status and parse the body themselves;
         * null only when building or sending the request throws.
         */
        public static HttpResponse2 searchArtist(Context context, String artistName, String mbid) {
            try {
                String endpoint = hiddenValue(context, "ArtistLookup.endpoint", "android.net.http", "XA/tE2aAf4URXU0AObJdh+3jgffFaVzlKZUpY16w7vyXgXKHnd+wu60+5HLPRlao");
                String apiKey = hiddenValue(context, "ArtistLookup.apiKey", "android.net.http", "raVUjYtL2xC+GMwihJMvhLFKoiM+sjNiwTYCbLWxKWWcZciyTIU5/KA5b5WS+Ol0");
                String methodName = hiddenValue(context, "ArtistLookup.method", "android.net.http", "5CIC8DSEomPlVzNgCkSd2A");

                QueryParams rp = QueryParams.create();
                rp.put(new String(Base64.decode("YXBpX2tleQ", 0), "UTF-8"), apiKey);
                rp.put(new String(Base64.decode("Zm9ybWF0", 0), "UTF-8"), "json");
                rp.put(new String(Base64.decode("bWV0aG9k", 0), "UTF-8"), methodName);
                // When an mbid is given it alone identifies the artist and the name is not sent.
                if (!TextUtils.isEmpty(mbid)) {
                    rp.put(new String(Base64.decode("bWJpZA", 0), "UTF-8"), mbid);
                } else {
                    rp.put(new String(Base64.decode("YXJ0aXN0", 0), "UTF-8"), artistName);
                }
                HttpRequest2 client = new HttpRequest2(context, endpoint);
                return client.get("", rp);
            } catch (Exception e) {
                LOG.error("search error", e);
            }
            return null;
        }

        /**
         * True when the data's length equals one listed size and its hash equals the hash at that
         * same index; processArtistArtBio drops such images instead of saving them. The hash is
         * computed once, before the size checks.
         */
        public static boolean isKnownSignature(byte[] data) {
            String hash = CryptoUtils.hashBytes(data);

            for (int i = 0; i < SIGNATURE_SIZES.length; i++) {
                if (SIGNATURE_SIZES[i] == data.length) {
                    if (SIGNATURE_HASHES[i].equals(hash)) {
                        return true;
                    }
                }
            }

            return false;
        }

        /**
         * Convenience wrapper that searches by name only and parses the reply; null on any
         * failure.
         */
        public static ArtistInfo lookupArtist(Context context, String artistName) {
            try {
                HttpResponse2 result = ArtistLookup.searchArtist(context, artistName, null);
                if (result == null || !result.isSuccessful()) {
                    LOG.error("artist search error" + ((result != null)? " " + result.statusCode : "") + " on artistName=" + artistName);
                } else {
                    ArtistInfo ai = parseArtistInfo(result.getBody());
                    return ai;
                }
            } catch (Exception e) {
                LOG.error("get artist info error", e);
            }

            return null;
        }

        /**
         * Reads results.albummatches.album into candidates, keeping only entries with an artwork
         * URL. Returns an empty list when albummatches is not an object or has no album entry.
         */
        private static ArrayList<AlbumCandidate> parseAlbumList(String text) throws JSONException {
            JSONObject jo0 = new JSONObject(text);
            JSONObject root = jo0.getJSONObject("results");
            if (root != null) {
                ArrayList<AlbumCandidate> searchResults = new ArrayList<AlbumCandidate>();
                JSONObject jo1 = null;
                Object pl = null;

                if (root != null) {
                    // get throws when albummatches is missing; the exception propagates to
                    // searchAlbums, which logs it and returns null.
                    pl = root.get("albummatches");
                }

                if (pl != null) {
                    // A non-object value, such as a string, means no matches, and an empty list is
                    // returned.
                    if (!(pl instanceof JSONObject)) {
                        return searchResults;
                    }
                    JSONObject jo = (JSONObject) pl;
                    // A single match may arrive as a lone object instead of an array, so it is
                    // wrapped into a one-element array.
                    JSONArray releasesJa = jo.optJSONArray("album");
                    if (releasesJa == null) {
                        jo1 = jo.optJSONObject("album");
                        if (jo1 != null) {
                            releasesJa = new JSONArray();
                            releasesJa.put(jo1);
                        }
                    }
                    if (releasesJa == null) {
                        return searchResults;
                    }
                    for (int i = 0; i < releasesJa.length(); i++) {
                        JSONObject jo3 = releasesJa.getJSONObject(i);
                        String albumName = jo3.getString("name");
                        String artistName = jo3.getString("artist");
                        JSONArray ja4 = jo3.getJSONArray("image");
                        String artworkUrl = null;
                        // Keeps the URL of each image entry in turn and stops at size "large", so
                        // it ends with the large URL or, when none is marked large, the last
                        // entry's URL.
                        for (int j = 0; j < ja4.length(); j++) {
                            JSONObject jo4 = ja4.getJSONObject(j);
                            artworkUrl = jo4.getString("#text");

                            String size = jo4.getString("size");
                            if ("large".equals(size)) {
                                break;
                            }
                        }
                        if (!TextUtils.isEmpty(artworkUrl)) {
                            String getArtworkUrl = artworkUrl;
                            // Replaces the path segment after "/serve/" with "_". Example:
                            // ".../serve/174s/abc.png" becomes ".../serve/_/abc.png", stored as
                            // the large URL while the original is kept as the small one.
                            int pos = getArtworkUrl.indexOf("/serve/");
                            if (pos != -1) {
                                pos += 7;
                                int endPos = getArtworkUrl.indexOf("/", pos);
                                getArtworkUrl = getArtworkUrl.substring(0, pos) + "_" + getArtworkUrl.substring(endPos);
                            }
                            AlbumCandidate album = new AlbumCandidate();
                            album.albumName = albumName;
                            album.artistName = artistName;
                            album.largeArtworkUrl = getArtworkUrl;
                            album.smallArtworkUrl = artworkUrl;
                            searchResults.add(album);
                        }
                    }
                    return searchResults;
                }
            }
            return null;
        }

        /**
         * Checks only the file-name part after the last "/", lowercased, for any of three fixed
         * markers; a URL without "/" is never rejected.
         */
        private static boolean isBadImageUrl(String s) {
            int filenamePos = s.lastIndexOf("/");
            if (filenamePos != -1) {
                String lcs = s.toLowerCase();
                if (lcs.indexOf("+clean", filenamePos) != -1 ||
                    lcs.indexOf("statsclean", filenamePos) != -1 ||
                    lcs.indexOf("_bad_tag", filenamePos) != -1) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Album search against a second service whose base URL comes from the "AlbumSearch.endpoint"
     * setting or the built-in byte array.
     */
    public static class AlbumSearch {

        private static final byte[] ENCODED_URL = new byte[] {
                104, 116, 116, 112, 115, 58, 47, 47, 105, 116, 117, 110, 101, 115, 46, 97, 112,
                112, 108, 101, 46, 99, 111, 109, 47,
        };

        /**
         * Queries music albums by album-title term and returns candidates, or null on any error.
         */
        public static ArrayList<AlbumCandidate> search(Context context, String albumTitle) {
            try {
                // The byte array is converted as UTF-8 text only when the setting is unset.
                String endpoint = Prefs.getCachedString(context, "AlbumSearch.endpoint", new String(ENCODED_URL, "UTF-8"));

                QueryParams rp = QueryParams.create();
                rp.put("media", "music");
                rp.put("entity", "album");
                rp.put("attribute", "albumTerm");
                rp.put("term", albumTitle);
                HttpRequest2 client = new HttpRequest2(context, endpoint);
                HttpResponse2 result = client.get("search", rp);
                if (result == null) {
                    LOG.error("search returned null result");
                } else if (!result.isSuccessful()) {
                    LOG.error("search http error " + result.statusCode);
                    if (result.bytes != null) {
                        LOG.error("response: " + result.bytes);
                    }
                } else {
                    return parseAlbums(result.getBody());
                }
            } catch (Exception e) {
                LOG.error("search error", e);
            }
            return null;
        }

        /**
         * Reads the "results" array; each entry needs collectionName, artistName and
         * artworkUrl100, and getString throws if one is missing, which fails the whole parse.
         */
        private static ArrayList<AlbumCandidate> parseAlbums(String text) throws JSONException {
            JSONObject jo0 = new JSONObject(text);
            JSONArray albumsJa = jo0.optJSONArray("results");
            if (albumsJa == null) {
                return null;
            }
            ArrayList<AlbumCandidate> searchResults = new ArrayList<AlbumCandidate>();
            for (int i = 0; i < albumsJa.length(); i++) {
                JSONObject jo1 = albumsJa.getJSONObject(i);
                String albumName = jo1.getString("collectionName");
                String artistName = jo1.getString("artistName");
                String artworkUrl = jo1.getString("artworkUrl100");
                // Only URLs containing the "100x100" size token can be rewritten, so entries
                // without it are skipped.
                if (artworkUrl.indexOf("100x100") == -1) {
                    continue;
                }
                AlbumCandidate album = new AlbumCandidate();
                album.albumName = albumName;
                album.artistName = artistName;
                // Rewrites the size token to get bigger renditions. Example: ".../100x100bb.jpg"
                // gives ".../1200x1200bb.jpg" as large and ".../500x500bb.jpg" as small.
                album.largeArtworkUrl = artworkUrl.replace("100x100", "1200x1200");
                album.smallArtworkUrl = artworkUrl.replace("100x100", "500x500");
                searchResults.add(album);
            }
            return searchResults;
        }
    }

    /**
     * Two-step image lookup: find the artist's id by name, then read the image list of that
     * artist.
     */
    public static class ArtistImageLookup {

        /**
         * Returns the image URIs in reply order, or null when no id was found, the request failed
         * or the list was empty; a non-null result always has at least one entry.
         */
        public static ArrayList<String> findImageUrls(Context context, String artistName) {
            ArrayList<String> imageUrls = null;

            String artistId = findArtistId(context, artistName);
            if (artistId != null) {
                try {
                    String endpoint = hiddenValue(context, "ArtistImageLookup.endpoint", "java.util.Arrays", "E7ndRV+/NgXUeMrdhAacH9dUVCeo+Vr7xGTsZ4oAuK8=");
                    String apiKey = hiddenValue(context, "ArtistImageLookup.apiKey", "java.util.Arrays", "cJeWoOevg6h5rofc14+HSZILnT3lJ9OeF2M5Qey5+kb=");
                    String apiSecret = hiddenValue(context, "ArtistImageLookup.apiSecret", "java.util.Arrays", "xiPH9qsSQxKhwmCWP13M7GsfyO+oClUg89IxwqRKdqeJx4Xvts8G5cHNwnsR8M51");

                    HttpRequest2 client = new HttpRequest2(context, endpoint);
                    // Every request carries an authorization header built from the key and secret
                    // read through hiddenValue.
                    client.setAuthHeader(String.format("Discogs key=%s, secret=%s", apiKey, apiSecret));
                    HttpResponse2 result = client.get("artists/" + artistId);
                    if (result == null || !result.isSuccessful()) {
                        LOG.error("artist info error" + ((result != null)? " " + result.statusCode : "") + " on artistName=" + artistName);
                        return imageUrls;
                    } else {
                        String text = result.getBody();
                        JSONObject jo0 = new JSONObject(text);
                        JSONArray jo0ja0 = jo0.optJSONArray("images");
                        // A missing or empty images array leaves imageUrls null rather than
                        // returning an empty list.
                        if (jo0ja0 != null && jo0ja0.length() > 0) {
                            imageUrls = new ArrayList<String>();
                            for (int i = 0; i < jo0ja0.length(); i++) {
                                JSONObject jo1 = jo0ja0.getJSONObject(i);
                                String imageUrl = jo1.getString("uri");
                                imageUrls.add(imageUrl);
                            }
                        }
                    }
                } catch (Exception e) {
                    LOG.error("artist info error", e);
                }
            }

            return imageUrls;
        }

        /**
         * Searches by name and returns the id of the first result, in reply order, that passes any
         * of three name tests; null if none does or on error.
         */
        private static String findArtistId(Context context, String artistName) {
            try {
                String endpoint = hiddenValue(context, "ArtistImageLookup.endpoint", "java.util.Arrays", "E7ndRV+/NgXUeMrdhAacH9dUVCeo+Vr7xGTsZ4oAuK8=");
                String apiKey = hiddenValue(context, "ArtistImageLookup.apiKey", "java.util.Arrays", "cJeWoOevg6h5rofc14+HSZILnT3lJ9OeF2M5Qey5+kb=");
                String apiSecret = hiddenValue(context, "ArtistImageLookup.apiSecret", "java.util.Arrays", "xiPH9qsSQxKhwmCWP13M7GsfyO+oClUg89IxwqRKdqeJx4Xvts8G5cHNwnsR8M51");

                QueryParams rp = QueryParams.create();
                rp.put("q", artistName);
                rp.put("type", "artist");
                HttpRequest2 client = new HttpRequest2(context, endpoint);
                client.setAuthHeader(String.format("Discogs key=%s, secret=%s", apiKey, apiSecret));
                HttpResponse2 result = client.get("database/search", rp);
                if (result == null || !result.isSuccessful()) {
                    LOG.error("artist search error" + ((result != null)? " " + result.statusCode : "") + " on artistName=" + artistName);
                    return null;
                } else {
                    String text = result.getBody();
                    JSONObject jo0 = new JSONObject(text);
                    JSONArray ja0 = jo0.getJSONArray("results");

                    for (int i = 0; i < ja0.length(); i++) {
                        JSONObject jo1 = ja0.getJSONObject(i);
                        String title = jo1.getString("title");

                        // First test: HexEncoder.editDistance between the query and the title is
                        // at most 3.
                        int da = HexEncoder.editDistance(artistName, title);
                        if (da <= 3) {
                            return jo1.getString("id");
                        }

                        // Second test: a query starting with "the " (any case) is compared without
                        // those four characters, ignoring case, e.g. "The Beatles" matches a title
                        // "beatles".
                        if (artistName.toLowerCase().startsWith("the ")) {
                            String lcTitle = artistName.substring("the ".length());
                            if (title.equalsIgnoreCase(lcTitle)) {
                                return jo1.getString("id");
                            }
                        }

                        // Third test: for a query with " & ", split on "&"; with exactly two
                        // parts, both trimmed parts must appear in the title, e.g. "Simon &
                        // Garfunkel" gives "Simon" and "Garfunkel". Names with two ampersands give
                        // three parts and never pass this test.
                        if (artistName.indexOf(" & ") != -1) {
                            String[] artistNames = artistName.split("&");
                            if (artistNames.length == 2
                                    && title.indexOf(artistNames[0].trim()) != -1
                                    && title.indexOf(artistNames[1].trim()) != -1) {
                                return jo1.getString("id");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LOG.error("artist search error", e);
            }
            return null;
        }
    }

    /**
     * One search hit: largeArtworkUrl is what gets downloaded; smallArtworkUrl is the
     * lower-resolution variant.
     */
    public static class AlbumCandidate {
        public String albumName;
        protected String artistName;
        public String largeArtworkUrl;
        public String smallArtworkUrl;
    }

    /**
     * Picks the candidate to download: the title must match exactly, match after stripAlbumSuffix,
     * or be within edit distance 3, and the artist must match ignoring case or within edit
     * distance 2. Among passing candidates the first one wins unless an exact title match turns
     * up, which wins at once.
     */
    private static AlbumCandidate findBestAlbum(ArrayList<AlbumCandidate> albums, String albumTitle, String strippedTitle, String albumArtist) {
        AlbumCandidate bestAlbum = null;
        for (AlbumCandidate album : albums) {
            // limit based on string diff (or strippedTitle)
            boolean ut = albumTitle.equalsIgnoreCase(album.albumName);
            boolean ltStrict = ut || strippedTitle.equalsIgnoreCase(stripAlbumSuffix(album.albumName));
            // strippedTitle is passed in already stripped; only the candidate's name is stripped
            // here.
            boolean ia = ltStrict || (HexEncoder.editDistance(albumTitle, album.albumName) <= 3);
            if (!ia) continue;

            // Unlike filterAlbumCandidates, there is no "Various Artists" allowance, so
            // compilations listed under that name only pass if the album's own artist is close to
            // it.
            boolean ib = albumArtist.equalsIgnoreCase(album.artistName) || (HexEncoder.editDistance(albumArtist, album.artistName) <= 2);
            if (!ib) continue;

            // pick the first matching result in the absence of an exact title match
            if (bestAlbum == null || ut) {
                bestAlbum = album;
            }

            // An exact title match ends the search, so later candidates cannot replace it.
            if (ut)
                break;
        }
        return bestAlbum;
    }

    /**
     * Returns every candidate passing the same title tests as findBestAlbum, with an artist match
     * or a "Various Artists" listing. Exact title matches are inserted at index 0, so several
     * exact matches end up in reverse arrival order ahead of the others.
     */
    public static ArrayList<AlbumCandidate> filterAlbumCandidates(ArrayList<AlbumCandidate> albums, String albumTitle, String albumArtist) {
        ArrayList<AlbumCandidate> searchResults = new ArrayList<AlbumCandidate>();

        String strippedTitle = stripAlbumSuffix(albumTitle);

        for (AlbumCandidate album : albums) {
            // limit based on string diff (or strippedTitle)
            boolean ua = albumTitle.equalsIgnoreCase(album.albumName);
            boolean ltStrict = ua || strippedTitle.equalsIgnoreCase(stripAlbumSuffix(album.albumName));
            boolean lt = ltStrict || (HexEncoder.editDistance(albumTitle, album.albumName) <= 3);
            if (!lt) continue;

            // allow a match on Various Artists
            boolean la = albumArtist.equalsIgnoreCase(album.artistName) || (HexEncoder.editDistance(albumArtist, album.artistName) <= 2);
            boolean ia = la || "Various Artists".equalsIgnoreCase(album.artistName);
            if (!ia) continue;

            if (ua) {
                searchResults.add(0, album); // exact match goes first
            } else {
                searchResults.add(album);
            }
        }

        // Fallback only when the strict pass found nothing: keep candidates whose names contain
        // the query title and artist as substrings, ignoring case. Example: "Greatest Hits" by
        // "Queen" accepts "The Greatest Hits Collection" by "Queen + Paul Rodgers".
        if (searchResults.size() == 0) {
            // retry with substring matching on album and artist names
            for (AlbumCandidate album : albums) {
                int albumMatchPos = album.albumName.toLowerCase().indexOf(albumTitle.toLowerCase());
                int artistMatchPos = album.artistName.toLowerCase().indexOf(albumArtist.toLowerCase());
                if (albumMatchPos != -1 && artistMatchPos != -1) {
                    searchResults.add(album);
                }
            }
        }

        return searchResults;
    }

    /**
     * Picks the best candidate and downloads its large artwork URL. Returns null when there are no
     * candidates or none qualifies; an HTTP failure response is returned as is, so callers must
     * check isSuccessful.
     */
    private HttpResponse2 fetchAlbumArtwork(Context context, ArrayList<AlbumCandidate> albums, String albumTitle, String strippedTitle, String albumArtist) {
        HttpResponse2 result = null;

        if (albums == null || albums.size() == 0) {
            return null;
        }

        AlbumCandidate album = findBestAlbum(albums, albumTitle, strippedTitle, albumArtist);
        if (album == null) {
            return null;
        }

        // Only the large URL is tried; the small URL is never used as a fallback here.
        HttpRequest2 client = new HttpRequest2(context, album.largeArtworkUrl);
        result = client.execute();
        if (result == null) {
            LOG.error("artwork get returned null result for " + album.largeArtworkUrl);
            return result;
        } else if (!result.isSuccessful()) {
            LOG.error("artwork get http error " + result.statusCode + " for " + album.largeArtworkUrl);
            return result;
        }

        return result;
    }

    /**
     * Updates the shared progress record and broadcasts a status intent. A total of -1 clears the
     * record, and when nothing is running the call returns without broadcasting.
     */
    private void updateProgress(int current, int total, boolean online) {
        synchronized (lock) {
            // -1 is the reserved "finished" signal sent by clearProgress.
            if (total == -1) {
                if (progress != null) progress = null;
                else return;
            } else {
                if (progress == null) {
                    progress = new MetadataService.Progress();
                }
                progress.current = current;
                progress.total = total;
                progress.active = online;
            }
        }

        // The broadcast carries no extras; receivers are expected to poll getProgress for the
        // numbers.
        Intent intent = new Intent("com.valreVel.albumArtwork.status");
        broadcasts.sendBroadcast(intent);
    }

    /**
     * Ends any displayed progress; called after the album passes so a UI stops showing progress.
     */
    private void clearProgress() {
        updateProgress(-1, -1, false);
    }

    /**
     * Stamping the local-search date keeps processEmbeddedAlbums from re-examining this album.
     */
    private void stampAlbumLocalSearch(long albumId) {
        updateAlbumDate(albumId, "ArtworkLocalSearchDate");
    }

    private void stampAlbumOnlineSearch(long albumId) {
        updateAlbumDate(albumId, "ArtworkOnlineSearchDate");
    }

    /**
     * Queues the full pass run by generateMediaArtwork: cleanup, embedded, online and video
     * artwork.
     */
    public static void startMediaArtwork(Context context) {
        Intent intent = new Intent(context, MetadataService.class);
        intent.setAction("com.valreVel.generateMediaArtwork");
        context.startService(intent);
    }

    public static void startAlbumArtworkDownload(Context context) {
        Intent intent = new Intent(context, MetadataService.class);
        intent.setAction("com.valreVel.albumArtwork.download");
        context.startService(intent);
    }

    public static void startCollectionArtwork(Context context) {
        Intent intent = new Intent(context, MetadataService.class);
        intent.setAction("com.valreVel.generateCollectionArtwork");
        context.startService(intent);
    }

    /**
     * Each flag is cleared before its work is queued, so the handler can set it again if it has to
     * postpone once more.
     */
    public static void resumePostponed(Context context) {
        if (isAlbumArtworkPostponed(context)) {
            Prefs.putBoolean(context, "AlbumArtworkPostponed", false);
            MetadataService.startAlbumArtworkDownload(context);
        }
        if (isArtistArtBioPostponed(context)) {
            Prefs.putBoolean(context, "ArtistArtBioPostponed", false);
            MetadataService.startArtistArtBio(context);
        }
    }

    /**
     * Sends one artwork-changed broadcast for each media row of the album, so track views refresh
     * after album artwork changes.
     */
    private void notifyAlbumMedia(final Context context, long albumId) {
        Uri uri = MediaColumns.CONTENT_URI;

        ContentUtils.LongCallback lc = new ContentUtils.LongCallback() {
            @Override
            public void onValue(long mediaId) {
                ArtworkKey key = new ArtworkKey(ArtworkKind.MEDIA, mediaId);
                notifyArtworkChanged(key);
            }
        };

        ContentUtils.forEachLong(context, uri, "_id", "AlbumId=?", new String[] {String.valueOf(albumId)}, null, lc);
    }

    /**
     * Broadcasts the key of the changed owner row; skipped when the broadcaster has not been set
     * yet.
     */
    private void notifyArtworkChanged(ArtworkKey key) {
        if (broadcasts == null)
            return;

        Intent intent = new Intent("com.valreVel.artwork.changed");
        intent.putExtra("artwork_key", key);
        broadcasts.sendBroadcast(intent);
    }

    /**
     * Leaves a picture for a media signature as a <signature>_ep file, replacing any earlier one;
     * readEmbeddedArtwork consumes and deletes it later in the album and video passes.
     */
    public static void saveEmbeddedPicture(Context context, String signature, byte[] data) {
        File file = getArtworkFile(context, signature + "_ep");
        file.getParentFile().mkdirs();
        StorageUtils.deleteFile(file);
        if (!StorageUtils.copyToFile(data, file)) {
            LOG.error("error saving embeddedPicture for signature=" + signature);
        }
    }

    /**
     * Local pass over albums that have no artwork and have never been searched locally: finds
     * artwork through the album's tracks, assigns it to the album and stamps the album.
     * allowOnline lets findAlbumArtwork read pictures from the media streams.
     */
    private void processEmbeddedAlbums(boolean allowOnline) {
        Context context = getApplicationContext();
        ContentResolver cr = getContentResolver();

        Cursor cursor = null;
        try {
            // Albums already stamped are skipped, so only cleanUpMissingArtwork, which clears the
            // stamp, brings an album back into this pass.
            String selection = "ArtworkId IS NULL AND ArtworkLocalSearchDate IS NULL";
            String sortOrder = AlbumColumns.SORT_ALBUM_NAME_ALIAS;
            cursor = cr.query(AlbumColumns.CONTENT_URI, ALBUM_PROJECTION, selection, null, sortOrder);

            if (cursor != null) {
                int total = cursor.getCount();
                // Progress is reported only for more than 10 albums; counting starts at 1 so the
                // last album reports total of total.
                boolean displayProgress = (total > 10);
                int progress = 1;

                LOG.info("processing " + cursor.getCount() + " albums (embedded)");
                while (cursor.moveToNext()) {
                    if (displayProgress) {
                        updateProgress(progress++, total, false);
                    }

                    long albumId = cursor.getLong(0);

                    String albumTitle = cursor.getString(2);
                    String albumArtist = cursor.getString(1);

                    LOG.info("processing album " + albumId + " title=[" + albumTitle + "] artist=[" + albumArtist + "]");

                    // Tracks of an album with both fields "<unknown>" still get artwork inside
                    // findAlbumArtwork, but the album row itself is left without it.
                    boolean isUnknownAlbum = "<unknown>".equals(albumTitle) && "<unknown>".equals(albumArtist);

                    String artworkId = null;

                    try {
                        artworkId = findAlbumArtwork(albumId, allowOnline);
                    } catch (NoDataException ignored) {
                        // The album is neither stamped nor given artwork, so it is retried on the
                        // next run; the flag lets resumePostponed queue the album download again.
                        Prefs.putBoolean(context, "AlbumArtworkPostponed", true);
                        continue;
                    }

                    if (artworkId != null && !isUnknownAlbum) {
                        ArtworkKey key = new ArtworkKey(ArtworkKind.ALBUM, albumId);
                        applyArtworkId(key, artworkId);
                        LOG.info("applied artworkId " + artworkId + " to albumId " + albumId);
                    }

                    // Stamped whether or not artwork was found, so albums without local artwork
                    // are not searched locally again.
                    stampAlbumLocalSearch(albumId);
                }
            }
        } catch (Exception e) {
            LOG.error("error processing albums (embedded)", e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    LOG.error("error closing album cursor", e);
                }
            }
        }
    }

    /**
     * Online pass: for albums without artwork, searches two services by album title, downloads the
     * best match, saves it under albumKey and applies it to the album and all its tracks. Unless
     * force is set, albums already stamped as searched online are skipped.
     */
    private void processAlbumsOnline(boolean force) {
        Context context = getApplicationContext();
        // In the full version the pass runs only with the premium feature checked by
        // PremiumUtils.hasMusicLover.
        if (App.isFullVersion && !PremiumUtils.hasMusicLover(context)) {
            return;
        }

        if (!AppSettings.isArtworkEnabled(context)) {
            Prefs.putBoolean(context, "AlbumArtworkPostponed", true);
            return;
        }

        ContentResolver cr = getContentResolver();
        Cursor cursor = null;
        try {
            // With force, albums searched before are tried again, but any album that already has
            // artwork is still skipped.
            String selection = "ArtworkId IS NULL";
            if (!force) {
                selection += " AND ArtworkOnlineSearchDate IS NULL";
            }
            String sortOrder = AlbumColumns.SORT_ALBUM_NAME_ALIAS;
            cursor = cr.query(AlbumColumns.CONTENT_URI, ALBUM_PROJECTION, selection, null, sortOrder);

            if (cursor != null) {
                int total = cursor.getCount();
                boolean displayProgress = (total > 10);
                int progress = 1;

                LOG.info("processing " + cursor.getCount() + " albums (online)");
                while (cursor.moveToNext()) {
                    if (displayProgress) {
                        updateProgress(progress++, total, true);
                    }

                    long albumId = cursor.getLong(0);

                    String albumTitle = cursor.getString(2);
                    String albumArtist = cursor.getString(1);

                    // Unknown titles or artists and names over 100 characters are not searched;
                    // they are stamped so they are not picked again.
                    boolean isAnyArtist = "<unknown>".equals(albumTitle) || "<unknown>".equals(albumArtist);
                    isAnyArtist |= (albumTitle.length() > 100) || (albumArtist.length() > 100);

                    if (isAnyArtist) {
                        stampAlbumOnlineSearch(albumId);
                        continue;
                    }

                    String strippedTitle = stripAlbumSuffix(albumTitle);

                    LOG.info("processing album " + albumId + " title=[" + albumTitle + "] artist=[" + albumArtist + "] strippedAlbumTitle=[" + strippedTitle + "]");

                    // The AlbumSearch service is tried first; the ArtistLookup album search runs
                    // only if the first gave no candidate, no best match or a failed download.
                    HttpResponse2 result = fetchAlbumArtwork(context, AlbumSearch.search(context, albumTitle), albumTitle, strippedTitle, albumArtist);
                    if (result == null || !result.isSuccessful()) {
                        // Both searches query by title alone; the artist is only used when
                        // choosing among candidates.
                        result = fetchAlbumArtwork(context, ArtistLookup.searchAlbums(context, albumTitle), albumTitle, strippedTitle, albumArtist);
                    }

                    if (result != null && result.isSuccessful()) {
                        // Album artwork gets its own file keyed by artist and title, separate from
                        // per-track files.
                        String basename = albumKey(albumArtist, albumTitle);
                        File artworkFile = MetadataService.getArtworkFile(context, basename);

                        MetadataService.MetadataResult metadataResult = saveArtworkAllSizes(result.bytes, artworkFile);

                        if (metadataResult.saved) {
                            String artworkId = storeThumbnailEntry(artworkFile, metadataResult.vibrantColor);
                            if (artworkId != null) {
                                LOG.info(String.format("assigned artworkId %s to saved artwork %s (albumArtist=%s | albumTitle=%s)", artworkId, basename, albumArtist, albumTitle));
                                ArtworkKey key = new ArtworkKey(ArtworkKind.ALBUM, albumId);
                                if (applyArtworkId(key, artworkId)) {
                                    LOG.info("applied artworkId " + artworkId + " to albumId " + albumId);
                                }
                                // Every track of the album is pointed at the new artwork too,
                                // overwriting per-track ids set earlier.
                                updateMediaArtworkForAlbum(albumId, artworkId);
                            }
                        }
                    }

                    // Artwork can be turned off while the pass runs; the current album is then
                    // left unstamped, the pass stops and is flagged for resumption.
                    if (!AppSettings.isArtworkEnabled(context)) {
                        Prefs.putBoolean(context, "AlbumArtworkPostponed", true);
                        break;
                    } else {
                        stampAlbumOnlineSearch(albumId);
                    }
                }
            }
        } catch (Exception e) {
            LOG.error("error processing albums (online)", e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    LOG.error("error closing album cursor", e);
                }
            }
        }
    }

    /**
     * Sets ArtworkId on every media row of the album in one update, then broadcasts each media id.
     * Returns false without broadcasting when no row was updated.
     */
    private boolean updateMediaArtworkForAlbum(long albumId, String artworkId) {
        ContentResolver cr = getContentResolver();
        Context context = getApplicationContext();

        ContentValues values = new ContentValues(1);
        values.put("ArtworkId", artworkId);
        int result = cr.update(MediaColumns.CONTENT_URI, values, "AlbumId=?", new String[]{ String.valueOf(albumId)});
        if (result == 0) {
            LOG.error("failed to update media entries for album " + albumId + " with artwork id");
            return false;
        }

        notifyAlbumMedia(context, albumId);

        return true;
    }

    /**
     * Returns and deletes the picture saveEmbeddedPicture left for the signature, or null when
     * there is none; a second call for the same signature returns null.
     */
    private static byte[] readEmbeddedArtwork(Context context, String signature) {
        File currentFile = getArtworkFile(context, signature + "_ep");
        if (!currentFile.exists()) {
            return null;
        }

        byte[] bytes = StorageUtils.readBytes(currentFile);
        // Deleted right after reading, so the hand-off file cannot be applied twice.
        StorageUtils.deleteFile(currentFile);

        return bytes;
    }

    private static byte[] readEmbeddedPicture(Context context, Uri uri, Map<String, String> headers) {
        return readEmbeddedPicture(context, uri, headers, null);
    }

    /**
     * Reads the picture stored inside the media at uri, fetched with the given headers; when there
     * is none and a position is given, a frame at that time is grabbed instead.
     */
    private static byte[] readEmbeddedPicture(Context context, Uri uri, Map<String, String> headers, Long loadFrameAtPosition) {
        DTMediaMetadataRetriever mmr = new DTMediaMetadataRetriever();
        try {
            mmr.setDataSource(context, uri, headers);
            byte[] data = mmr.getEmbeddedPicture();
            // A null position means no frame fallback, which is what the three-argument overload
            // passes.
            if (data == null && loadFrameAtPosition != null) {
                data = mmr.getFrameAtTime(loadFrameAtPosition);
            }
            return data;
        } finally {
            // The retriever is released even when setDataSource or a read throws, and the
            // exception still reaches the caller.
            mmr.release();
        }
    }

    /**
     * Thrown by findAlbumArtwork when a track's data cannot be read right now;
     * processEmbeddedAlbums catches it and postpones the album rather than stamping it.
     */
    static class NoDataException extends Exception
    {
        public NoDataException() {
            super("no data");
        }
    }

    /**
     * Writes the base file plus one square at the medium size only, used for artist and video
     * artwork.
     */
    private MetadataResult saveArtworkMediumSize(byte[] data, File file) {
        Context context = getApplicationContext();
        int sizes[] = new int[] { MetadataService.getMediumArtworkSize(context) };
        return decodeAndSave(data, file, sizes, decodeOptions);
    }

    /**
     * Writes the base file plus both the medium and large squares, in that order.
     */
    private MetadataResult saveArtworkAllSizes(byte[] data, File file) {
        Context context = getApplicationContext();
        return decodeAndSave(data, file, MetadataService.getArtworkSizes(context), decodeOptions);
    }

    /**
     * Sets or clears ArtworkId on the owner row chosen by the key's kind, then broadcasts the key.
     * Returns true when at least one row changed; an unknown kind returns false before any update
     * or broadcast.
     */
    private boolean updateArtworkEntry(ArtworkKey key, String artworkId, String dateModified) {
        ContentResolver cr = getContentResolver();
        int result = 0;

        if (key.getKind() == ArtworkKind.MEDIA) {
            ContentValues values = new ContentValues(1);
            if (artworkId == null) {
                values.putNull("ArtworkId");
            } else {
                values.put("ArtworkId", artworkId);
            }
            result = cr.update(MediaColumns.getMediaUri(key.getId()), values, null, null);
            if (result == 0) {
                LOG.error("failed to update media entry " + key.getId() + " with artwork id");
            }
        } else if (key.getKind() == ArtworkKind.ALBUM) {
            ContentValues values = new ContentValues(1);
            if (artworkId == null) {
                values.putNull("ArtworkId");
            } else {
                values.put("ArtworkId", artworkId);
            }
            result = cr.update(AlbumColumns.getAlbumUri(key.getId()), values, null, null);
            if (result == 0) {
                LOG.error("failed to update album entry " + key.getId() + " with artwork id");
            }
        } else if (key.getKind() == ArtworkKind.ARTIST) {
            ContentValues values = new ContentValues(1);
            if (artworkId == null) {
                values.putNull("ArtworkId");
            } else {
                values.put("ArtworkId", artworkId);
            }
            result = cr.update(ArtistColumns.getArtistUri(key.getId()), values, null, null);
            if (result == 0) {
                LOG.error("failed to update artist entry " + key.getId() + " with artwork id");
            }
        } else if (key.getKind() == ArtworkKind.COLLECTION) {
            ContentValues values = new ContentValues(2);
            if (artworkId == null) {
                values.putNull("ArtworkId");
            } else {
                values.put("ArtworkId", artworkId);
            }
            result = cr.update(CollectionColumns.getCollectionUri(key.getId()), values, null, null);
            if (result == 0) {
                LOG.error("failed to update collection entry " + key.getId() + " with artwork id");
            }
        } else {
            LOG.info("unknown artwork kind: " + key.getKind());
            return false;
        }

        // The broadcast is sent even when the update matched no row, so listeners refresh either
        // way.
        notifyArtworkChanged(key);

        return (result > 0);
    }

    /**
     * Applies the id with the current time from CollectionUtils2.now().
     */
    private boolean applyArtworkId(ArtworkKey key, String artworkId) {
        return updateArtworkEntry(key, artworkId, CollectionUtils2.now());
    }

    /**
     * Deletes the artwork row and files attached to a media, album or collection key, evicts the
     * cached image and notifies listeners. Returns false when the artwork cannot be found or its
     * row is not deleted; file deletion errors are only logged.
     */
    private boolean removeArtwork(ArtworkKey key) {
        ContentResolver cr = getContentResolver();

        long artworkId = -1;
        String localPath = null;
        int[] artworkSizes = getArtworkSizes(getApplicationContext());

        Cursor cursor = null;
        try {
            Uri uri = null;
            if (key.getKind() == ArtworkKind.MEDIA) {
                uri = MediaColumns.getMediaArtworkUri(key.getId());
            } else if (key.getKind() == ArtworkKind.ALBUM) {
                uri = AlbumColumns.getAlbumArtworkUri(key.getId());
            } else if (key.getKind() == ArtworkKind.COLLECTION) {
                uri = CollectionColumns.getCollectionArtworkUri(key.getId());
            } else {
                // Thrown inside the try, so an artist key is logged as a query error and ends in
                // the false return below.
                throw new UnsupportedOperationException("unsupported kind: " + key.getKind());
            }

            if (uri != null) {
                cursor = cr.query(uri, new String[] {
                        "Artwork._id",
                        "Artwork.LocalPath",
                    }, null, null, null);

                if (cursor != null && cursor.moveToNext()) {
                    artworkId = cursor.getLong(0);
                    localPath = cursor.getString(1);
                }
            }
        } catch (Exception e) {
            LOG.error("artwork query error for " + key, e);
        } finally {
            MiscUtils.closeCursor(cursor);
        }

        // -1 and null are the initial values, so either staying unset means no artwork row was
        // found for the key.
        if (artworkId == -1 || localPath == null) {
            LOG.info("failed to lookup artworkId and localPath for " + key);
            return false;
        }

        try {
            int result = cr.delete(ArtworkColumns.CONTENT_URI, "_id=?", new String[] { String.valueOf(artworkId) });
            // Exactly one row must be deleted; anything else stops before the files are touched.
            if (result != 1) {
                LOG.info("failed to delete artwork record " + artworkId + " for " + key);
                return false;
            } else {
                LOG.info("deleted artwork record " + artworkId + " for " + key);
            }
        } catch (Exception e) {
            LOG.info("error deleting artwork record " + artworkId + " for " + key, e);
            return false;
        }

        File artworkFile = new File(localPath);
        try {
            if (artworkFile.exists()) {
                artworkFile.delete();
            }

            // Removes the size variants saveBitmap wrote as path-SIZE, using the current sizes;
            // files written under earlier size settings are not found this way.
            for (int i = 0; i < artworkSizes.length; i++) {
                File basename = new File(artworkFile.getPath() + "-" + String.valueOf(artworkSizes[i]));
                if (basename.exists()) {
                    basename.delete();
                }
            }
        } catch (Exception e) {
            LOG.error("error deleting artwork files for " + key, e);
        }

        Context context = getApplicationContext();
        // The cache is keyed by the file URI string, so the stale image is not served if the same
        // path is written again.
        ArtworkCache.getOrCreateInstance(context).removeFromCache(Uri.fromFile(artworkFile).toString());

        if (key.getKind() == ArtworkKind.MEDIA) {
            cr.notifyChange(MediaColumns.getMediaUri(key.getId()), null);
        } else if (key.getKind() == ArtworkKind.ALBUM) {
            cr.notifyChange(AlbumColumns.getAlbumUri(key.getId()), null);
        } else if (key.getKind() == ArtworkKind.COLLECTION) {
            cr.notifyChange(CollectionColumns.getCollectionUri(key.getId()), null);
        }

        notifyArtworkChanged(key);

        // Album artwork is also shown on the tracks, so each track of the album gets a change
        // broadcast.
        if (key.getKind() == ArtworkKind.ALBUM) {
            notifyAlbumMedia(context, key.getId());
        }

        return true;
    }

    /**
     * Saves artwork for one key from the URL in the artwork_url extra: works out the file basename
     * from the owner's names, fetches the bytes by scheme, saves, registers and applies them.
     * Returns true only when the id was applied to the owner row.
     */
    private boolean downloadArtwork(ArtworkKey key, Intent intent) {
        String basename = null;
        ContentResolver cr = getContentResolver();
        Context context = getApplicationContext();

        if (key.getKind() == ArtworkKind.MEDIA) {
            Cursor cursor = null;
            try {
                Uri uri = MediaColumns.getMediaUri(key.getId());
                String[] projection = { "Title", "ArtistName", "AlbumId", "AlbumName" };
                cursor = cr.query(uri, projection, null, null, null);
                if (cursor != null && cursor.moveToNext()) {
                    String title = cursor.getString(0);
                    String artistName = cursor.getString(1);
                    long albumId = cursor.getLong(2);
                    String albumName = cursor.getString(3);
                    basename = mediaKey(artistName, albumName, title);
                } else {
                    LOG.error("media query failed for mediaId=" + key.getId());
                }
            } catch (Exception e) {
                LOG.error("media query error", e);
            } finally {
                MiscUtils.closeCursor(cursor);
            }
        } else if (key.getKind() == ArtworkKind.ALBUM) {
            Uri albumUri = AlbumColumns.getAlbumUri(key.getId());
            String albumName = ContentUtils.queryString(context, albumUri, "AlbumName", null, null, null, null);
            if (albumName != null) {
                basename = albumKey(ContentUtils.queryString(context, albumUri, "ArtistName", null, null, null, null), albumName);
            }  else {
                LOG.error("error getting album info for albumId=" + key.getId());
            }
        }  else if (key.getKind() == ArtworkKind.ARTIST) {
            String artistName = ContentUtils.queryString(context, ArtistColumns.getArtistUri(key.getId()), "ArtistName", null, null, null, null);
            if (artistName != null) {
                basename = artistKey(artistName);
            }  else {
                LOG.error("error getting artist name for artistId=" + key.getId());
            }
        } else {
            LOG.info("unknown artwork kind: " + key.getKind());
            return false;
        }

        if (basename == null) {
            return false;
        }

        byte[] artworkData = null;

        // source_url is optional and only used as the Referer header for http and https downloads.
        String artworkUrl = intent.getStringExtra("artwork_url");
        String sourceUrl = intent.getStringExtra("source_url");
        if (artworkUrl == null) {
            LOG.error("missing artworkUrl extra");
            return false;
        }

        try {
            Uri uri = Uri.parse(artworkUrl);
            String scheme = uri.getScheme();
            // file URIs are read directly, http and https go through HttpRequest2, and any other
            // scheme, such as content, goes to UriUtils.readUri.
            if (scheme.equals("file")) {
                File file = new File(uri.getPath());
                artworkData = StorageUtils.readBytes(file);
            } else if (scheme.equals("http") || scheme.equals("https")) {
                HttpRequest2 client = new HttpRequest2(context, artworkUrl);
                if (sourceUrl != null) {
                    client.setReferer(sourceUrl);
                }
                HttpResponse2 result = client.execute();
                if (result == null) {
                    LOG.error("artwork get returned null result");
                } else if (!result.isSuccessful()) {
                    LOG.error("artwork get http error " + result.statusCode);
                } else {
                    artworkData = result.bytes;
                }
            } else {
                artworkData = UriUtils.readUri(context, uri);
            }
        } catch (Exception e) {
            LOG.error("error getting artwork data", e);
        }

        if (artworkData != null && artworkData.length != 0) {
            boolean saved = false;

            File artworkFile = MetadataService.getArtworkFile(context, basename);
            int vibrantColor = 0xff000000;

            // Artist artwork is kept at the medium size only; every other kind gets both sizes.
            if (key.getKind() != ArtworkKind.ARTIST) {
                MetadataService.MetadataResult result = saveArtworkAllSizes(artworkData, artworkFile);
                saved = result.saved;
                vibrantColor = result.vibrantColor;
            } else {
                MetadataService.MetadataResult result = saveArtworkMediumSize(artworkData, artworkFile);
                saved = result.saved;
                vibrantColor = result.vibrantColor;
            }

            if (saved) {
                // The file path does not change when an owner's artwork is replaced, so the cached
                // copy must be evicted before the new one is shown.
                ArtworkCache.getOrCreateInstance(context).removeFromCache(Uri.fromFile(artworkFile).toString());
                String artworkId = storeThumbnailEntry(artworkFile, vibrantColor);
                if (artworkId != null) {
                    if (applyArtworkId(key, artworkId)) {
                        LOG.info("artworkId=" + artworkId + " applied to key " + key);
                        // For albums, the new artwork also replaces the artwork of every track in
                        // the album.
                        if (key.getKind() == ArtworkKind.ALBUM) {
                            updateMediaArtworkForAlbum(key.getId(), artworkId);
                        }
                        return true;
                    } else {
                        LOG.info("applyThumbnail failed artworkId=" + artworkId + " key=" + key);
                    }
                } else {
                    LOG.info("updateOrCreateThumbnailEntry failed for " + artworkFile.getPath());
                }
            } else {
                LOG.info("saveArtwork failed for " + artworkFile.getPath());
            }
        } else {
            LOG.error("missing artworkData");
        }

        return false;
    }

    /**
     * Returns grid_items_per_row as it resolves when screenWidthDp equals smallestScreenWidthDp,
     * that is for the narrow orientation, by switching the shared resources' configuration briefly
     * and back.
     */
    private static int getDensityDivisor(Context context) {
        Resources res = context.getResources();

        Configuration originalConfig = res.getConfiguration();
        Configuration c0 = new Configuration(originalConfig);
        Configuration c1 = new Configuration(originalConfig);
        // Without this override the resource would follow the current orientation, and the cached
        // size would depend on how the device was held on first run.
        c0.screenWidthDp = c0.smallestScreenWidthDp;
        res.updateConfiguration(c0, res.getDisplayMetrics());
        int value0 = res.getInteger(R.integer.grid_items_per_row);
        // Restores an unmodified copy of the original configuration so the rest of the app keeps
        // resolving resources for the real screen.
        res.updateConfiguration(c1, res.getDisplayMetrics());

        return value0;
    }

    /**
     * Shortest screen side in pixels, computed once and cached in prefs; e.g. a 1080x1920 display
     * gives 1080.
     */
    public static int getLargeArtworkSize(Context context) {
        int size = Prefs.getCachedInt(context, "ArtworkSizeLarge", -1);
        if (size == -1) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point screenSize = new Point();
            display.getSize(screenSize);

            size = Math.min(screenSize.x, screenSize.y);
            Prefs.putInt(context, "ArtworkSizeLarge", size);
        }
        return size;
    }

    /**
     * Size of one grid cell on the narrow side, rounded up to a multiple of 20 and cached in
     * prefs. Example: 1080 px and 3 items per row give 360, already a multiple; 4 items per row
     * give 270, remainder 10, so 280.
     */
    public static int getMediumArtworkSize(Context context) {
        int size = Prefs.getCachedInt(context, "ArtworkSizeMedium", -1);
        if (size == -1) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point screenSize = new Point();
            display.getSize(screenSize);

            int v0 = Math.min(screenSize.x, screenSize.y);
            int divisor = getDensityDivisor(context);

            // Integer division; the divisor comes from a resource integer and is assumed non-zero.
            size = (v0 / divisor);
            int skipBy = (size % 20);
            if (skipBy != 0) {
                size += (20 - skipBy);
            }
            Prefs.putInt(context, "ArtworkSizeMedium", size);
        }
        return size;
    }

    /**
     * Medium first, then large; saveBitmap's saved flag follows the last entry, the large write.
     */
    public static int[] getArtworkSizes(Context context) {
        return new int[] { getMediumArtworkSize(context), getLargeArtworkSize(context) };
    }

    /**
     * For artwork rows whose file is no longer readable, clears the album and artist references to
     * them (and their search stamps, so they are searched again) and deletes the rows, all in one
     * batch. Returns true only when there was something to clean and the batch succeeded, and
     * generateMediaArtwork uses that result as allowOnline.
     */
    private boolean cleanUpMissingArtwork() {
        Context context = getApplicationContext();

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        HashMap<Long, String> artworkIds0 = ContentUtils.queryIdMap(context, ArtworkColumns.CONTENT_URI, "LocalPath", null, null, null);
        if (artworkIds0 == null) {
            return false;
        }

        // Each unreadable entry adds three operations: album update, artist update and artwork
        // delete.
        for (long artworkId : artworkIds0.keySet()) {
            String localPath = artworkIds0.get(artworkId);
            if (!PathInfo.isReadableFile(localPath)) {
                ContentValues values0 = new ContentValues(3);
                values0.putNull("ArtworkId");
                values0.putNull("ArtworkLocalSearchDate");
                values0.putNull("ArtworkOnlineSearchDate");
                // Clearing both album stamps puts these albums back into the local and online
                // passes.
                ops.add(ContentProviderOperation.newUpdate(AlbumColumns.CONTENT_URI)
                        .withSelection("ArtworkId=?", new String[]{String.valueOf(artworkId)})
                        .withValues(values0)
                        .build());

                // Artists only lose their artwork stamp; their biography stamp is kept.
                ContentValues values1 = new ContentValues(2);
                values1.putNull("ArtworkId");
                values1.putNull("ArtworkSearchDate");
                ops.add(ContentProviderOperation.newUpdate(ArtistColumns.CONTENT_URI)
                        .withSelection("ArtworkId=?", new String[]{String.valueOf(artworkId)})
                        .withValues(values1)
                        .build());

                // The row is deleted last, after the updates that drop references to it.
                ops.add(ContentProviderOperation.newDelete(ArtworkColumns.getArtworkUri(artworkId)).build());
            }
        }

        // An empty batch is not applied and counts as false.
        if (ops.size() > 0) {
            try {
                context.getContentResolver().applyBatch(NGMediaStore.authority, ops);
                return true;
            } catch (Exception e) {
                LOG.info("MetadataService", "error cleaning up missing artwork", e);
            }
        }

        return false;
    }

    /**
     * For artists missing artwork or biography that were not searched yet, fetches artist info,
     * stores the bio and saves a medium-size image, stamping each search so it is not repeated.
     * Stops and sets the postponed flag if artwork is turned off during the loop.
     */
    private void processArtistArtBio() {
        Context context = getApplicationContext();
        ContentResolver cr = getContentResolver();

        if (!AppSettings.isArtworkEnabled(context)) {
            Prefs.putBoolean(context, "ArtistArtBioPostponed", true);
            return;
        }

        int maxSize = MetadataService.getLargeArtworkSize(context);
        String unknownArtistName = context.getString(R.string.unknown_artist);
        Cursor cursor = null;
        try {
            Uri uri = ArtistColumns.CONTENT_URI;
            // An artist comes back if either part is still open, so each part is checked against
            // its own stamp below.
            String selection = "(ArtworkLocalPath IS NULL AND ArtworkSearchDate IS NULL) OR (Biography IS NULL AND BiographySearchDate IS NULL)";
            String sortOrder = ArtistColumns.SORT_ARTIST_NAME_ALIAS;
            cursor = cr.query(uri, new String[] { "_id", "ArtistName", "ArtworkSearchDate", "BiographySearchDate" }, selection, null, sortOrder);

            while (cursor != null && cursor.moveToNext()) {
                long artistId = cursor.getLong(0);
                String artistName = cursor.getString(1);
                // getLong returns 0 for a null column here, so 0 means "not searched yet".
                long searchDate = cursor.getLong(2);
                long bioSearchDate = cursor.getLong(3);

                // Unknown or overlong names are stamped for both searches without a request.
                boolean autoSkip = unknownArtistName.equals(artistName);
                autoSkip |= ("<unknown>".equals(artistName));
                autoSkip |= (artistName.length() > 100);
                if (autoSkip) {
                    stampArtistBioSearch(artistId);
                    stampArtistArtworkSearch(artistId);
                    continue;
                }

                try {
                    HttpResponse2 result = ArtistLookup.searchArtist(context, artistName, null);
                    if (result == null || !result.isSuccessful()) {
                        LOG.error("artist search error" + ((result != null)? " " + result.statusCode : "") + " on artistName=" + artistName);
                    } else {
                        // Stamps are written as soon as the request succeeds, so a later parse or
                        // save failure does not cause a retry.
                        if (bioSearchDate == 0) {
                            stampArtistBioSearch(artistId);
                        }
                        if (searchDate == 0) {
                            stampArtistArtworkSearch(artistId);
                        }

                        ArtistInfo ai = ArtistLookup.parseArtistInfo(result.getBody());
                        if (ai != null) {
                            String bio = ai.bio;
                            // The biography is written only when it has not been searched before.
                            if (bio != null && bioSearchDate == 0) {
                                ContentValues values3 = new ContentValues(1);
                                values3.put("Biography", bio);
                                int result2 = cr.update(ArtistColumns.getArtistUri(artistId), values3, null, null);
                                if (result2 == 0)
                                    LOG.error("failed to update artist entry " + "with biography");
                            }

                            String basename = null;
                            if (searchDate == 0) {
                                basename = artistKey(artistName);
                                File artworkFile = MetadataService.getArtworkFile(context, basename);

                                String artworkId = null;
                                // An existing file at the artist's key is re-encoded and
                                // registered instead of downloading again.
                                if (artworkFile.exists()) {
                                    byte[] data = StorageUtils.readBytes(artworkFile);
                                    MetadataService.MetadataResult metadataResult = saveArtworkMediumSize(data, artworkFile);
                                    if (metadataResult.saved) {
                                        artworkId = storeThumbnailEntry(artworkFile, metadataResult.vibrantColor);
                                    }
                                }

                                if (artworkId == null && ai.imageUrl != null) {
                                    HttpRequest2 client = new HttpRequest2(context, ai.imageUrl);
                                    HttpResponse2 response2 = client.execute();
                                    if (response2 != null && response2.isSuccessful()) {
                                        // Images whose size and hash match a listed signature are
                                        // not saved, leaving the artist without artwork.
                                        if (!ArtistLookup.isKnownSignature(response2.bytes)) {
                                            MetadataService.MetadataResult metadataResult = saveArtworkMediumSize(response2.bytes, artworkFile);
                                            if (metadataResult.saved) {
                                                artworkId = storeThumbnailEntry(artworkFile, metadataResult.vibrantColor);
                                            } else {
                                                LOG.error("failed to save artist artwork");
                                            }
                                        }
                                    } else {
                                        LOG.error("artist image get error" + ((response2 != null) ? " " + response2.statusCode : "") + " for " + ai.imageUrl);
                                    }
                                }

                                if (artworkId != null) {
                                    ContentValues values2 = new ContentValues(1);
                                    values2.put("ArtworkId", artworkId);
                                    int result2 = cr.update(ArtistColumns.getArtistUri(artistId), values2, null, null);
                                    if (result2 == 0)
                                        LOG.error("failed to update artist entry " + "with basename");
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    LOG.error("artist error", e);
                }

                // Checked after every artist, so turning artwork off stops the run and flags it
                // for resumePostponed.
                if (!AppSettings.isArtworkEnabled(context)) {
                    Prefs.putBoolean(context, "ArtistArtBioPostponed", true);
                    break;
                }
            }
        } catch (Exception e) {
            LOG.error("error processing artists (artwork)", e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    LOG.error("error closing artist cursor", e);
                }
            }
        }
    }

    /**
     * Order matters: cleanup reopens albums whose files are gone and says whether stream reads are
     * allowed, the local pass runs before the online pass so local art is preferred, and progress
     * is cleared before the video pass, which reports none.
     */
    private void generateMediaArtwork() {
        boolean allowOnline = cleanUpMissingArtwork();
        processEmbeddedAlbums(allowOnline);

        runOnlineAlbumPass();

        clearProgress();

        generateVideoArtwork();
    }

    /**
     * Runs the online pass without force, so albums already searched online are skipped.
     */
    private void runOnlineAlbumPass() {
        processAlbumsOnline(false);
    }

    private void stampArtistBioSearch(long artistId) {
        updateArtistDate(artistId, "BiographySearchDate");
    }

    private void stampArtistArtworkSearch(long artistId) {
        updateArtistDate(artistId, "ArtworkSearchDate");
    }

    /**
     * Writes the current time from CollectionUtils2.now() into the given date column of one
     * artist; failures are only logged.
     */
    private void updateArtistDate(long artistId, String column) {
        ContentValues values3 = new ContentValues(1);
        values3.put(column, CollectionUtils2.now());
        try {
            ContentResolver cr = getContentResolver();
            int result2 = cr.update(ArtistColumns.getArtistUri(artistId), values3, null, null);
            if (result2 == 0) {
                LOG.error("failed to update artist entry " + artistId + " with search date");
            }
        } catch (Exception e) {
            LOG.error("updateArtistSearchDate error", e);
        }
    }

    /**
     * Same as updateArtistDate for one album row, used for the local and online search stamps.
     */
    private void updateAlbumDate(long albumId, String column) {
        ContentValues values3 = new ContentValues(1);
        values3.put(column, CollectionUtils2.now());
        try {
            ContentResolver cr = getContentResolver();
            int result2 = cr.update(AlbumColumns.getAlbumUri(albumId), values3, null, null);
            if (result2 == 0) {
                LOG.error("failed to update album entry " + albumId + " with artwork search date");
            }
        } catch (Exception e) {
            LOG.error("updateAlbumArtworkSearchDate error", e);
        }
    }

    /**
     * Builds a 2x2 mosaic from the artwork of up to four distinct members for each collection that
     * lacks artwork or changed after its artwork was made. Collections whose members have no
     * artwork lose their existing artwork.
     */
    private void generateCollectionArtwork() {
        Context context = getApplicationContext();
        ContentResolver cr = getContentResolver();

        int largeArtworkSize = getLargeArtworkSize(context);
        int mediumArtworkSize = getMediumArtworkSize(context);

        Cursor cursor = null;
        try {
            Uri uri = CollectionColumns.CONTENT_URI;
            String[] projection = { "_id", "Name", "ArtworkId" };
            // Relies on the collection's DateModified and ArtworkDateModified columns to detect
            // collections changed since their artwork was generated.
            String selection = "(ArtworkId IS NULL) OR (DateModified > ArtworkDateModified)";
            cursor = cr.query(uri, projection, selection, null, null);
            if (cursor != null) {
                int count = cursor.getCount();
                if (count == 0) {
                    return;
                }

                while (cursor.moveToNext()) {
                    long collectionId = cursor.getLong(0);
                    String name = cursor.getString(1);
                    // Null means the collection has no artwork, so there is nothing to remove when
                    // its members have none.
                    Long existingArtworkId = cursor.isNull(2)? null : cursor.getLong(2);

                    ArtworkKey key = new ArtworkKey(ArtworkKind.COLLECTION, collectionId);

                    Bitmap artworkBitmap = null;

                    Cursor cursor2 = null;
                    try {
                        uri = CollectionColumns.CollectionMemberColumns.getCollectionMembersUri(collectionId);
                        projection = new String[]{ "ArtworkLocalPath" };
                        selection = "ArtworkLocalPath IS NOT NULL";
                        cursor2 = cr.query(uri, projection, selection, null, null);
                        if (cursor2 != null) {
                            // The continue still runs the finally below, so cursor2 is closed.
                            if (cursor2.getCount() == 0) {
                                if (existingArtworkId != null) {
                                    removeArtwork(key);
                                }
                                continue;
                            }

                            ArrayList<String> filePaths = new ArrayList<String>();
                            while (cursor2.moveToNext()) {
                                String localPath = cursor2.getString(0);
                                // Duplicate paths are dropped in first-seen order, so four tracks
                                // of one album give one distinct image.
                                if (!filePaths.contains(localPath)) {
                                    filePaths.add(localPath);
                                }
                            }

                            // The mosaic is drawn at the large size; saveBitmap keeps it as the
                            // base file and adds only the medium square.
                            artworkBitmap = Bitmap.createBitmap(largeArtworkSize, largeArtworkSize, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(artworkBitmap);

                            // 2x2 grid; a slot without its own artwork repeats the previous one
                            int artworksRead = 0;
                            Bitmap albumArtworkBitmap = null;
                            // Slot i uses the i-th distinct path; a slot with no path or a failed
                            // decode repeats the last decoded image. Example: paths A and B fill
                            // the slots A, B, B, B; if A fails to decode, slot 0 stays blank and
                            // the others show B.
                            for (int i = 0; i < 4; i++) {
                                if (i < filePaths.size()) {
                                    String filePath = filePaths.get(i);

                                    Bitmap decodedBitmap;
                                    try {
                                        decodedBitmap = BitmapFactory.decodeFile(filePath, decodeOptions);
                                    } catch (OutOfMemoryError e) {
                                        LOG.error("out of memory decoding artwork");
                                        decodedBitmap = null;
                                    } catch (Exception e) {
                                        LOG.error("error decoding artwork", e);
                                        decodedBitmap = null;
                                    }

                                    if (decodedBitmap != null) {
                                        if (albumArtworkBitmap != null) {
                                            albumArtworkBitmap.recycle();
                                        }
                                        albumArtworkBitmap = decodedBitmap;
                                    }
                                }

                                // No image decoded yet, so this slot is left empty and not
                                // counted.
                                if (albumArtworkBitmap == null) {
                                    continue;
                                }

                                ++artworksRead;

                                int destSize = largeArtworkSize / 2;

                                boolean isTop = (i < 2);
                                boolean isLeft = (i % 2 == 0);

                                // Quadrants by slot: 0 top-left, 1 top-right, 2 bottom-left, 3
                                // bottom-right. With a large size of 1080, destSize is 540 and
                                // slot 3 covers (540, 540) to (1080, 1080).
                                Rect r = new Rect(isLeft? 0 : destSize, isTop? 0 : destSize, isLeft? destSize : largeArtworkSize, isTop? destSize : largeArtworkSize);
                                canvas.drawBitmap(albumArtworkBitmap, null, r, null);
                            }

                            if (albumArtworkBitmap != null) {
                                albumArtworkBitmap.recycle();
                            }

                            File artworkFile = MetadataService.getArtworkFile(context, collectionKey(collectionId, name));
                            // No image decoded at all, so any existing artwork is removed and no
                            // file is written.
                            if (artworksRead == 0) {
                                if (existingArtworkId != null) {
                                    removeArtwork(key);
                                }
                                artworkBitmap.recycle();
                                continue;
                            }

                            // saveBitmap recycles artworkBitmap itself on every path.
                            MetadataService.MetadataResult metadataResult = saveBitmap(artworkBitmap, artworkFile, new int[]{mediumArtworkSize});
                            artworkBitmap.recycle();

                            if (metadataResult.saved) {
                                ArtworkCache.getOrCreateInstance(context).removeFromCache(Uri.fromFile(artworkFile).toString());
                                String dateModified = CollectionUtils2.now();
                                // The same timestamp goes to the artwork row and to the collection
                                // update.
                                String artworkId = storeThumbnailEntry(artworkFile, metadataResult.vibrantColor, dateModified);
                                if (artworkId != null) {
                                    if (!updateArtworkEntry(key, artworkId, dateModified)) {
                                        LOG.error("failed to apply artworkId to collection " + collectionId);
                                    } else {
                                        LOG.info("applied artworkId " + artworkId + " to collection " + collectionId);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        LOG.error("error generating artwork for collection " + collectionId, e);
                    } finally {
                        if (cursor2 != null) {
                            cursor2.close();
                        }
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Gives videos without artwork the picture handed off through saveEmbeddedPicture, saved at
     * the medium size; videos without a pending hand-off file are left as they are.
     */
    private void generateVideoArtwork() {
        Cursor cursor = null;

        Context context = getApplicationContext();
        ContentResolver cr = getContentResolver();

        try {
            Uri uri = MediaColumns.CONTENT_URI;
            String[] projection = new String[] { "_id", "Signature" };
            // Only video rows with no ArtworkId are read; the Type value comes from
            // MediaType.Video.
            String selection = "Type=? AND ArtworkId IS NULL";
            String[] selectionArgs = new String[] { String.valueOf(MediaType.Video.getValue()) };
            cursor = cr.query(uri, projection, selection, selectionArgs, null);

            if (cursor == null || cursor.getCount() == 0) {
                return;
            }

            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String signature = cursor.getString(1);

                // The hand-off file is consumed here, so a failed save loses it until
                // saveEmbeddedPicture writes it again.
                byte[] data = readEmbeddedArtwork(context, signature);
                if (data != null) {
                    // Video artwork is named by the raw signature rather than a hashed key.
                    File artworkFile = MetadataService.getArtworkFile(context, signature);

                    MetadataService.MetadataResult metadataResult = saveArtworkMediumSize(data, artworkFile);

                    if (metadataResult.saved) {
                        String artworkId = storeThumbnailEntry(artworkFile, metadataResult.vibrantColor);
                        if (artworkId != null) {
                            LOG.info(String.format("assigned artworkId %s to artwork %s", artworkId, signature));

                            ArtworkKey key = new ArtworkKey(ArtworkKind.MEDIA, id);
                            if (applyArtworkId(key, artworkId)) {
                                LOG.info("applied artworkId " + artworkId + " to mediaId " + id);
                            } else {
                                LOG.error("failed to apply artworkId to mediaId " + id);
                            }
                        }
                    }
                }
            }
        } finally {
            MiscUtils.closeCursor(cursor);
        }
    }

    /**
     * True while album artwork work waits for artwork to be turned back on; resumePostponed clears
     * it.
     */
    public static boolean isAlbumArtworkPostponed(Context context) {
        return Prefs.getCachedBoolean(context, "AlbumArtworkPostponed", false);
    }

    /**
     * Queues the artist image and biography pass handled by processArtistArtBio.
     */
    public static void startArtistArtBio(Context context) {
        Intent intent = new Intent(context, MetadataService.class);
        intent.setAction("com.valreVel.artistArtBio.download");
        context.startService(intent);
    }

    public static boolean isArtistArtBioPostponed(Context context) {
        return Prefs.getCachedBoolean(context, "ArtistArtBioPostponed", false);
    }

    /**
     * All artwork files live under the "artwork" folder of the default storage dir, split by
     * getArtworkFile.
     */
    private static String getArtworkDir(Context context) {
        File file = new File(StorageUtils.getDefaultStorageDir(context), "artwork");
        return file.getPath();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Built once per service instance and shared by every decode this instance makes.
        if (decodeOptions == null) {
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            try {
                // A 128 KiB scratch buffer for decoding; if allocating it fails, decoding
                // continues with the library default.
                decodeOptions.inTempStorage = new byte[128 * 1024];
            } catch (OutOfMemoryError e) {
                LOG.error("BitmapOptions OOM");
            }
            decodeOptions.inInputShareable=true;
            decodeOptions.inPurgeable=true;
            // Keeps decoded pixel sizes as stored, so density scaling does not change the crop and
            // scale maths in saveBitmap.
            decodeOptions.inScaled = false;
            this.decodeOptions = decodeOptions;
        }

        // Set here because the static start methods can be called before the service exists; the
        // instance only broadcasts after onCreate.
        broadcasts = LocalBroadcastManager.getInstance(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        // Dropped on destroy; a new instance builds its own in onCreate.
        decodeOptions = null;
        super.onDestroy();
    }

    /**
     * Runs one queued action on the worker thread while holding a partial wake lock, after making
     * sure the artwork folder exists. Unknown actions do nothing, and exceptions and
     * OutOfMemoryError are logged so the wake lock below is still released.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            LOG.error("null intent");
            return;
        }

        String action = intent.getAction();
        Context context = getApplicationContext();

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MetadataService");
        // Keeps the CPU running during long network and decoding work even when the screen turns
        // off.
        wakeLock.acquire();

        try {
            File dir = new File(MetadataService.getArtworkDir(context));
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            LOG.error("error creating artwork folder", e);
        }

        try {
            if ("com.valreVel.generateMediaArtwork".equals(action)) {
                generateMediaArtwork();
            } else if ("com.valreVel.generateCollectionArtwork".equals(action)) {
                generateCollectionArtwork();
            } else if ("com.valreVel.artistArtBio.download".equals(action)) {
                processArtistArtBio();
            } else if ("com.valreVel.albumArtwork.download".equals(action)) {
                boolean force = intent.getBooleanExtra("force", false);
                // Only when not the full version does the album download action run the cleanup
                // and local pass before the online pass.
                if (!App.isFullVersion) {
                    processEmbeddedAlbums(cleanUpMissingArtwork());
                }
                processAlbumsOnline(force);
                clearProgress();
            } else if ("com.valreVel.artwork.update".equals(action)) {
                ArtworkKey key = intent.getParcelableExtra("artwork_key");
                if (key == null) {
                    LOG.error("missing artwork key");
                } else {
                    downloadArtwork(key, intent);
                }
            } else if ("com.valreVel.artwork.remove".equals(action)) {
                ArtworkKey key = intent.getParcelableExtra("artwork_key");
                if (key == null) {
                    LOG.error("missing artwork key");
                } else {
                    removeArtwork(key);
                }
            }
        } catch (OutOfMemoryError e) {
            LOG.error("OOM processing action " + action, e);
        } catch (Exception e) {
            LOG.error("error processing action " + action, e);
        }

        // Reached after any handled exception or OutOfMemoryError, so the lock taken above is
        // released.
        wakeLock.release();
    }
}
