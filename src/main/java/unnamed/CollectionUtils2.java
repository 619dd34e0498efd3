package unnamed;

import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.valreVel.providers.NGMediaProvider;
import com.valreVel.providers.NGMediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * Helpers for the media library's collections. Dates are stored in the media database (and the
 * AirSync database) as UTC text in SQLite's own format, so they sort and compare as text and
 * SQLite's date functions read them. Playlist files are m3u as the library exports them: a
 * "#filesig=" line with the track's signature before each path line.
 */
public final class CollectionUtils2 {

    private static final String TAG = "CollectionUtils2";
    private static final String BANNED_FOLDERS = "BannedFolders";
    // The ID3v1 genres that a numeric genre tag, "17" or "(17)", refers to.
    private static final String[] ID3_GENRES = {
        "Blues", "Classic Rock", "Country", "Dance", "Disco", "Funk", "Grunge", "Hip-Hop", "Jazz", "Metal",
        "New Age", "Oldies", "Other", "Pop", "R&B", "Rap", "Reggae", "Rock", "Techno", "Industrial",
        "Alternative", "Ska", "Death Metal", "Pranks", "Soundtrack", "Euro-Techno", "Ambient", "Trip-Hop",
        "Vocal", "Jazz+Funk", "Fusion", "Trance", "Classical", "Instrumental", "Acid", "House", "Game",
        "Sound Clip", "Gospel", "Noise", "AlternRock", "Bass", "Soul", "Punk", "Space", "Meditative",
        "Instrumental Pop", "Instrumental Rock", "Ethnic", "Gothic", "Darkwave", "Techno-Industrial",
        "Electronic", "Pop-Folk", "Eurodance", "Dream", "Southern Rock", "Comedy", "Cult", "Gangsta",
        "Top 40", "Christian Rap", "Pop/Funk", "Jungle", "Native American", "Cabaret", "New Wave",
        "Psychedelic", "Rave", "Showtunes", "Trailer", "Lo-Fi", "Tribal", "Acid Punk", "Acid Jazz", "Polka",
        "Retro", "Musical", "Rock & Roll", "Hard Rock",
    };

    private CollectionUtils2() {
    }

    /** A time in milliseconds as the database stores it, e.g. "2024-05-01 12:30:00". */
    public static String toDateValue(long millis) {
        return dateFormat().format(new Date(millis));
    }

    public static String now() {
        return toDateValue(System.currentTimeMillis());
    }

    private static SimpleDateFormat dateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String nowTimestamp() {
        return now();
    }

    public static String formatTimestamp(Long millis) {
        return toDateValue(millis.longValue());
    }

    /** Milliseconds of a stored date; 0 for none or one that does not read. */
    public static long parseTimestamp(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0L;
        }
        try {
            return dateFormat().parse(value).getTime();
        } catch (ParseException e) {
            Log.e(TAG, "unreadable date: " + value);
            return 0L;
        }
    }

    /** A genre tag as text: a numeric ID3 reference becomes the genre's name. */
    public static String normalizeGenre(String genre) {
        String trimmed = genre.trim();
        String number = trimmed;
        if (trimmed.startsWith("(") && trimmed.indexOf(')') > 1) {
            String rest = trimmed.substring(trimmed.indexOf(')') + 1).trim();
            // "(17)Rock" already carries the name.
            if (rest.length() > 0) {
                return rest;
            }
            number = trimmed.substring(1, trimmed.indexOf(')'));
        }
        try {
            int index = Integer.parseInt(number);
            if (index >= 0 && index < ID3_GENRES.length) {
                return ID3_GENRES[index];
            }
        } catch (NumberFormatException e) {
            // a name, kept as it is
        }
        return trimmed;
    }

    public static String[] getBannedFolders(Context context) {
        Set<String> folders = Prefs.getStringSet(context, BANNED_FOLDERS, new HashSet<String>());
        return folders.toArray(new String[folders.size()]);
    }

    public static void setBannedFolders(Context context, Set<String> folders) {
        Prefs.putStringSet(context, BANNED_FOLDERS, folders);
    }

    public static boolean hasBannedFolders(Context context) {
        return getBannedFolders(context).length > 0;
    }

    /** Whether a folder (relative to external storage) is left out of the library. */
    public static boolean isBannedFolder(Context context, String folderPath) {
        return Prefs.getStringSet(context, BANNED_FOLDERS, new HashSet<String>()).contains(folderPath);
    }

    /** Where playlists are exported, created when missing. */
    public static File getPlaylistExportFolder(Context context) {
        File folder = new File(StorageUtils.getValreVelDir(context), "valreVel/Playlists");
        if (!folder.isDirectory() && !folder.mkdirs()) {
            Log.e(TAG, "cannot create " + folder.getPath());
        }
        return folder;
    }

    public static String getPlaylistDirectory(Context context) {
        return getPlaylistExportFolder(context).getPath();
    }

    /** Lets the system's media scanner (and so MTP) see a file or folder as it is now. */
    public static void scanPath(Context context, File path) {
        MediaScannerConnection.scanFile(context, new String[] { path.getPath() }, null, null);
    }

    /** The AirSync database has been written: the desktop sees the new file over MTP. */
    public static void markDatabaseDone(Context context, File database) {
        scanPath(context, database);
    }

    /** The signature of the library's media row found by the query, or null. */
    private static String findSignature(Context context, String selection, String... args) {
        return ContentUtils.queryString(context, NGMediaStore.MediaColumns.CONTENT_URI, "Signature", selection, args, null, null);
    }

    /**
     * The signature of a playlist entry: the library's track at that path, at the entry read
     * relative to the playlist's folder, or else any track whose local or remote path ends with it.
     */
    private static String findEntry(Context context, String entry, File baseDir) {
        String path = entry.replace('\\', '/');
        if (path.startsWith("file://")) {
            path = Uri.parse(path).getPath();
        }
        if (!path.startsWith("/") && baseDir != null) {
            String signature = findSignature(context, "LocalPath=?", new File(baseDir, path).getPath());
            if (signature != null) {
                return signature;
            }
        }
        if (path.startsWith("/")) {
            return findSignature(context, "LocalPath=?", path);
        }
        while (path.startsWith("./") || path.startsWith("../")) {
            path = path.substring(path.indexOf('/') + 1);
        }
        String tail = "%/" + path;
        return findSignature(context, "LocalPath LIKE ? OR RemotePath LIKE ?", tail, tail);
    }

    /** The signatures of the entries found in the library, in playlist order; null when unreadable. */
    private static ArrayList<String> parseEntries(Context context, Reader source, File baseDir) {
        ArrayList<String> signatures = new ArrayList<String>();
        BufferedReader reader = new BufferedReader(source);
        try {
            String fileSignature = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("#filesig=")) {
                    fileSignature = line.substring("#filesig=".length());
                    continue;
                }
                if (line.length() == 0 && fileSignature == null || line.startsWith("#")) {
                    continue;
                }
                String signature = null;
                if (fileSignature != null && findSignature(context, "Signature=?", fileSignature) != null) {
                    signature = fileSignature;
                } else if (line.length() > 0) {
                    signature = findEntry(context, line, baseDir);
                }
                fileSignature = null;
                if (signature != null) {
                    signatures.add(signature);
                }
            }
            return signatures;
        } catch (IOException e) {
            Log.e(TAG, "error reading playlist", e);
            return null;
        } finally {
            MiscUtils.closeQuietly(reader);
        }
    }

    public static ArrayList<String> parseM3u(Context context, String body) {
        return body == null ? null : parseEntries(context, new StringReader(body), null);
    }

    public static ArrayList<String> parsePlaylist(Context context, File file) {
        try {
            return parseEntries(context, new FileReader(file), file.getParentFile());
        } catch (IOException e) {
            Log.e(TAG, "cannot open " + file.getPath(), e);
            return null;
        }
    }

    /**
     * The system's playlists outside the given folders, by name, as the signatures of their tracks
     * that the library holds; null when the system's playlists cannot be read.
     */
    public static HashMap<String, ArrayList<String>> findPlaylists(Context context, List<String> blacklist) {
        ContentResolver resolver = context.getContentResolver();
        Cursor playlists = null;
        try {
            playlists = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME, MediaStore.Audio.Playlists.DATA },
                    null, null, null);
            if (playlists == null) {
                return null;
            }
            HashMap<String, ArrayList<String>> definitions = new HashMap<String, ArrayList<String>>();
            while (playlists.moveToNext()) {
                String file = playlists.getString(2);
                if (file != null && blacklist != null && blacklist.contains(new File(file).getParent())) {
                    continue;
                }
                ArrayList<String> paths = ContentUtils.queryStrings(context,
                        MediaStore.Audio.Playlists.Members.getContentUri("external", playlists.getLong(0)),
                        MediaStore.Audio.Playlists.Members.DATA, null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER);
                if (paths == null) {
                    continue;
                }
                ArrayList<String> signatures = new ArrayList<String>();
                for (String path : paths) {
                    String signature = findSignature(context, "LocalPath=?", path);
                    if (signature != null) {
                        signatures.add(signature);
                    }
                }
                if (signatures.size() > 0) {
                    definitions.put(playlists.getString(1), signatures);
                }
            }
            return definitions;
        } catch (Exception e) {
            Log.e(TAG, "error reading system playlists", e);
            return null;
        } finally {
            MiscUtils.closeCursor(playlists);
        }
    }

    /**
     * Saves a playlist of signatures under its name: a normal playlist of that name gets these
     * tracks, else a new one is made. Returns its id, or -1.
     */
    public static long savePlaylist(Context context, String name, List<String> signatures, long dateModified) {
        long id = ContentUtils.queryLong(context, NGMediaStore.CollectionColumns.CONTENT_URI, "_id", "Name=? AND Type=?",
                new String[] { name, String.valueOf(NGMediaStore.PlaylistType.Normal.getValue()) }, null, -1L);
        CloudFolder folder = new CloudFolder();
        folder.name = name;
        folder.dateCreated = dateModified;
        folder.dateModified = dateModified;
        folder.items = new ArrayList<StringPair>();
        for (String signature : signatures) {
            folder.items.add(new StringPair(signature, null));
        }
        if (id == -1L) {
            return saveCollection(context, null, folder);
        }
        return updateCollection(context, null, id, folder) ? id : -1L;
    }

    /** A collection as a cloud folder: its name, dates and tracks (signature, path relative to external storage). */
    public static Pair<Long, CloudFolder> getCollectionById(Context context, long id) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(NGMediaStore.CollectionColumns.getCollectionUri(id),
                    new String[] { "Name", "DateAdded", "DateModified" }, null, null, null);
            if (cursor == null || !cursor.moveToNext()) {
                return null;
            }
            CloudFolder folder = new CloudFolder();
            folder.name = cursor.getString(0);
            folder.dateCreated = parseTimestamp(cursor.getString(1));
            folder.dateModified = parseTimestamp(cursor.getString(2));
            folder.items = new ArrayList<StringPair>();
            MiscUtils.closeCursor(cursor);
            cursor = context.getContentResolver().query(NGMediaStore.CollectionColumns.CollectionMemberColumns.getCollectionMembersUri(id),
                    new String[] { "MediaInfo.Signature", "LocalPath" }, null, null, "PlayOrder");
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                folder.items.add(new StringPair(cursor.getString(0), path == null ? null : PathInfo.getPathRelativeToExternal(context, path)));
            }
            return new Pair<Long, CloudFolder>(id, folder);
        } finally {
            MiscUtils.closeCursor(cursor);
        }
    }

    public static List<Pair<Long, CloudFolder>> getCollectionsByName(Context context, String name) {
        ArrayList<Long> ids = ContentUtils.queryLongs(context, NGMediaStore.CollectionColumns.CONTENT_URI, "_id", "Name=?", new String[] { name }, "_id");
        if (ids == null) {
            return null;
        }
        ArrayList<Pair<Long, CloudFolder>> collections = new ArrayList<Pair<Long, CloudFolder>>();
        for (Long id : ids) {
            Pair<Long, CloudFolder> collection = getCollectionById(context, id);
            if (collection != null) {
                collections.add(collection);
            }
        }
        return collections;
    }

    /** The members' operations for a folder's items: by signature, else by the path they end with. */
    private static void addMembers(Context context, ArrayList<ContentProviderOperation> operations, Uri members, CloudFolder folder) {
        int order = 0;
        if (folder.items == null) {
            return;
        }
        for (StringPair item : folder.items) {
            String signature = item.s;
            if (signature == null && item.f != null) {
                signature = findEntry(context, item.f, null);
            }
            if (signature != null) {
                operations.add(ContentProviderOperation.newInsert(members)
                        .withValue("Signature", signature).withValue("PlayOrder", order++).build());
            }
        }
    }

    /** A new normal playlist from a cloud folder; linked to it when a remote id is given. Returns its id, or -1. */
    public static long saveCollection(Context context, String remoteId, CloudFolder folder) {
        ContentValues values = new ContentValues();
        values.put("Name", folder.name);
        values.put("SortName", folder.name);
        values.put("Type", NGMediaStore.PlaylistType.Normal.getValue());
        values.put("DateAdded", toDateValue(folder.dateCreated));
        values.put("DateModified", toDateValue(folder.dateModified));
        Uri uri = context.getContentResolver().insert(NGMediaStore.CollectionColumns.CONTENT_URI, values);
        if (uri == null) {
            return -1L;
        }
        long id = Long.parseLong(uri.getPathSegments().get(1));
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        addMembers(context, operations, NGMediaStore.CollectionColumns.CollectionMemberColumns.getCollectionMembersUri(id), folder);
        return apply(context, operations) && link(context, remoteId, folder, id) ? id : -1L;
    }

    /** A playlist takes a cloud folder's name, dates and items in place of its own. */
    public static boolean updateCollection(Context context, String remoteId, long id, CloudFolder folder) {
        Uri members = NGMediaStore.CollectionColumns.CollectionMemberColumns.getCollectionMembersUri(id);
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        operations.add(ContentProviderOperation.newUpdate(NGMediaStore.CollectionColumns.getCollectionUri(id))
                .withValue("Name", folder.name).withValue("SortName", folder.name)
                .withValue("DateModified", toDateValue(folder.dateModified)).build());
        operations.add(ContentProviderOperation.newDelete(members).build());
        addMembers(context, operations, members, folder);
        return apply(context, operations) && link(context, remoteId, folder, id);
    }

    private static boolean apply(Context context, ArrayList<ContentProviderOperation> operations) {
        try {
            context.getContentResolver().applyBatch(NGMediaStore.authority, operations);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "error saving collection", e);
            return false;
        }
    }

    private static boolean link(Context context, String remoteId, CloudFolder folder, long id) {
        if (remoteId == null) {
            return true;
        }
        ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(NGMediaStore.authority);
        if (client == null) {
            return false;
        }
        try {
            ((NGMediaProvider) client.getLocalContentProvider()).linkCollection(remoteId, folder, id);
            return true;
        } finally {
            client.release();
        }
    }

    /** An album's name and its artist as the library files it. */
    public static final class AlbumInfo {
        public final String albumName;
        public final String artistName;

        AlbumInfo(String albumName, String artistName) {
            this.albumName = albumName;
            this.artistName = artistName;
        }
    }

    /** Null when the album is not in the library. */
    public static AlbumInfo getAlbumInfo(Context context, long albumId) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(NGMediaStore.AlbumColumns.getAlbumUri(albumId),
                    new String[] { "AlbumName", "ArtistName" }, null, null, null);
            return cursor != null && cursor.moveToNext() ? new AlbumInfo(cursor.getString(0), cursor.getString(1)) : null;
        } finally {
            MiscUtils.closeCursor(cursor);
        }
    }

    public static String getArtistName(Context context, long artistId) {
        return ContentUtils.queryString(context, NGMediaStore.ArtistColumns.getArtistUri(artistId), "ArtistName", null, null, null, null);
    }

    /**
     * The media of one album, artist, album artist, genre, composer, folder (in title order; an
     * album in track order) or playlist (in play order), named by the id and the content URI of
     * its kind; null for another URI or when the library cannot be read.
     */
    public static ArrayList<Long> getMediaIds(Context context, long id, Uri kind) {
        String[] args = { String.valueOf(id) };
        if (NGMediaStore.CollectionColumns.CONTENT_URI.equals(kind)) {
            return ContentUtils.queryLongs(context, NGMediaStore.CollectionColumns.CollectionMemberColumns.getCollectionMembersUri(id),
                    "MediaId", null, null, "PlayOrder");
        }
        String column;
        String order = NGMediaStore.MediaColumns.SORT_TITLE_ALIAS;
        if (NGMediaStore.AlbumColumns.CONTENT_URI.equals(kind)) {
            column = "AlbumId";
            order = "TrackNumber";
        } else if (NGMediaStore.ArtistColumns.CONTENT_URI.equals(kind)) {
            column = "ArtistId";
        } else if (NGMediaStore.ArtistColumns.ALBUM_ARTISTS_URI.equals(kind)) {
            column = "AlbumArtistId";
        } else if (NGMediaStore.GenreColumns.CONTENT_URI.equals(kind)) {
            column = "GenreId";
        } else if (NGMediaStore.ComposerColumns.CONTENT_URI.equals(kind)) {
            column = "ComposerId";
        } else if (NGMediaStore.FolderColumns.CONTENT_URI.equals(kind)) {
            column = "FolderId";
        } else {
            return null;
        }
        return ContentUtils.queryLongs(context, NGMediaStore.MediaColumns.CONTENT_URI, "_id", column + "=?", args, order);
    }

    /**
     * The library's songs that a voice or text search names: by genre, artist, album or song when the
     * search says so, else any song whose title, artist, album or genre contains the query; all songs
     * for an empty query. In title order (an album in track order).
     */
    public static ArrayList<Long> searchMediaIds(Context context, SearchParams params) {
        ArrayList<String> clauses = new ArrayList<String>();
        ArrayList<String> args = new ArrayList<String>();
        String order = NGMediaStore.MediaColumns.SORT_TITLE_ALIAS;
        if (params.isGenreFocus) {
            clauses.add("GenreName LIKE ?");
            args.add(params.genre);
        } else if (params.isArtistFocus || params.isAlbumFocus || params.isSongFocus) {
            if (params.artist != null) {
                clauses.add("(ArtistName LIKE ? OR AlbumArtistName LIKE ?)");
                args.add(params.artist);
                args.add(params.artist);
            }
            if (params.album != null) {
                clauses.add("AlbumName LIKE ?");
                args.add(params.album);
                order = "TrackNumber";
            }
            if (params.song != null) {
                clauses.add("Title LIKE ?");
                args.add(params.song);
            }
        } else if (!params.isAny) {
            clauses.add("(Title LIKE ? OR ArtistName LIKE ? OR AlbumName LIKE ? OR GenreName LIKE ?)");
            for (int i = 0; i < 4; i++) args.add("%" + params.query + "%");
        }
        String where = clauses.isEmpty() ? null : android.text.TextUtils.join(" AND ", clauses);
        return ContentUtils.queryLongs(context, NGMediaStore.MediaColumns.CONTENT_URI, "_id", where,
                args.isEmpty() ? null : args.toArray(new String[args.size()]), order);
    }

    /**
     * The platform scanner has classed a synced file as audio: observers of its library row, if the
     * library holds it, are told that it changed.
     */
    public static void onAudioFileScanned(Context context, String path) {
        long id = ContentUtils.queryLong(context, NGMediaStore.MediaColumns.CONTENT_URI, "_id", "LocalPath = ?",
                new String[] { path }, null, -1L);
        if (id != -1)
            context.getContentResolver().notifyChange(NGMediaStore.MediaColumns.getMediaUri(id), null);
    }
}
