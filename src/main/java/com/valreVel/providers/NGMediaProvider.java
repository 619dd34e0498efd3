/*
 * Keeps the media library in SQLite and serves it through ContentProvider calls: each URI is
 * matched to a code, and the code picks the table or view to read or write and any id condition
 * taken from the path. Before a media row is inserted or updated, its names and folder are filed
 * through in-memory name-to-id maps, which create rows as needed and record the derived URIs that
 * gained rows, so that notifyFiled can tell those along with the media change. Deleting media,
 * changing names or paths, a refused media insert and source removal post MSG_CLEANUP to a
 * HandlerThread. There the folder, album and then artist, genre and composer clean-up tasks run
 * under the same lock as every write. Batch work runs in one transaction, and a roll-back resets
 * the maps so that they are reloaded from the tables.
 */
package com.valreVel.providers;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.CloudFolder;
import unnamed.CollectionUtils2;
import unnamed.MiscUtils;
import unnamed.PathInfo;
import unnamed.StorageUtils;
import unnamed.StringUtils2;

/**
 * The media library's database behind NGMediaStore. Media rows carry their artist, album, album
 * artist, genre and composer as names; the provider keeps one row per name in Artists, Albums
 * (one per album name and album artist), Genres and Composers, and one row per folder (with its
 * parents) in Folders, and writes their ids into the media row. Rows that no media uses any more
 * are removed by clean-up tasks on the provider's worker thread. Reads go through views: MediaInfo,
 * AlbumInfo, ArtistInfo and CollectionInfo add the path (and date) of their artwork, FolderInfo
 * the counts of a folder's subfolders and media.
 */
public class NGMediaProvider extends ContentProvider {

    /**
     * Shared by the provider and its tasks; runTask logs each task's name before running it, and
     * any exception it throws.
     */
    static final Logger logger = LoggerFactory.getLogger("NGMediaProvider");

    /**
     * The handler's message codes: MSG_TASK carries a DatabaseTask in obj, while MSG_CLEANUP
     * carries nothing and makes the callback run the three clean-up tasks in a fixed order.
     */
    private static final int MSG_TASK = 2;
    private static final int MSG_CLEANUP = 4;

    /**
     * Match codes from uriMatcher. Each one picks a table or view in tableToRead and tableToWrite
     * and a condition in uriCondition, and the codes whose paths hold a "#" take their id from the
     * second path segment.
     */
    private static final int MEDIA = 1;
    private static final int MEDIA_ID = 2;
    private static final int MEDIA_ARTWORK = 3;
    private static final int VIDEO = 4;
    private static final int ALBUMS = 5;
    private static final int ALBUM_ID = 6;
    private static final int ALBUM_ARTWORK = 7;
    private static final int ALBUM_ARTISTS = 8;
    private static final int ARTISTS = 9;
    private static final int ARTIST_ID = 10;
    private static final int GENRES = 11;
    private static final int GENRE_ID = 12;
    private static final int GENRE_ALBUMS = 13;
    private static final int COMPOSERS = 14;
    private static final int COMPOSER_ID = 15;
    private static final int COMPOSER_ALBUMS = 16;
    private static final int COLLECTIONS = 17;
    private static final int COLLECTION_ID = 18;
    private static final int COLLECTION_ARTWORK = 19;
    private static final int ALL_COLLECTION_MEMBERS = 20;
    private static final int COLLECTION_MEMBERS = 21;
    private static final int FOLDERS = 22;
    private static final int FOLDER_ID = 23;
    private static final int SOURCES = 24;
    private static final int SOURCE_ID = 25;
    private static final int ARTWORK = 26;
    private static final int ARTWORK_ID = 27;

    /**
     * The root answers NO_MATCH, which match() turns into an IllegalStateException rather than a
     * code that the switches would not handle.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Every path sits under NGMediaStore's authority. In UriMatcher, "#" matches a segment of
        // digits only and "*" matches any single segment.
        String a = NGMediaStore.authority;
        uriMatcher.addURI(a, "media", MEDIA);
        uriMatcher.addURI(a, "media/#", MEDIA_ID);
        uriMatcher.addURI(a, "media/#/artwork", MEDIA_ARTWORK);
        uriMatcher.addURI(a, "video", VIDEO);
        uriMatcher.addURI(a, "albums", ALBUMS);
        uriMatcher.addURI(a, "albums/#", ALBUM_ID);
        uriMatcher.addURI(a, "albums/#/artwork", ALBUM_ARTWORK);
        uriMatcher.addURI(a, "albumartists", ALBUM_ARTISTS);
        uriMatcher.addURI(a, "artists", ARTISTS);
        uriMatcher.addURI(a, "artists/#", ARTIST_ID);
        uriMatcher.addURI(a, "genres", GENRES);
        uriMatcher.addURI(a, "genres/#", GENRE_ID);
        uriMatcher.addURI(a, "genres/#/albums", GENRE_ALBUMS);
        uriMatcher.addURI(a, "composers", COMPOSERS);
        uriMatcher.addURI(a, "composers/#", COMPOSER_ID);
        uriMatcher.addURI(a, "composers/#/albums", COMPOSER_ALBUMS);
        uriMatcher.addURI(a, "collection", COLLECTIONS);
        uriMatcher.addURI(a, "collection/members", ALL_COLLECTION_MEMBERS);
        uriMatcher.addURI(a, "collection/#", COLLECTION_ID);
        uriMatcher.addURI(a, "collection/#/artwork", COLLECTION_ARTWORK);
        uriMatcher.addURI(a, "collection/#/members", COLLECTION_MEMBERS);
        // The library scan also touches collection -2, which "#" does not match and no playlist has.
        uriMatcher.addURI(a, "collection/*", COLLECTION_ID);
        uriMatcher.addURI(a, "folder", FOLDERS);
        uriMatcher.addURI(a, "folder/#", FOLDER_ID);
        uriMatcher.addURI(a, "source", SOURCES);
        uriMatcher.addURI(a, "source/#", SOURCE_ID);
        uriMatcher.addURI(a, "artwork", ARTWORK);
        uriMatcher.addURI(a, "artwork/#", ARTWORK_ID);
    }

    /**
     * The schema. Names missing from a media row are stored as "<unknown>", as the readers of the
     * store expect.
     */
    private static final String[] SCHEMA = {
        "CREATE TABLE Sources (_id INTEGER PRIMARY KEY AUTOINCREMENT, Type INTEGER NOT NULL, Info TEXT)",
        "CREATE TABLE Artwork (_id INTEGER PRIMARY KEY AUTOINCREMENT, LocalPath TEXT NOT NULL UNIQUE,"
            + " DateModified TEXT, VibrantColor INTEGER)",
        "CREATE TABLE Folders (_id INTEGER PRIMARY KEY AUTOINCREMENT, ParentId INTEGER, Path TEXT NOT NULL UNIQUE,"
            + " Name TEXT NOT NULL, Pinned INTEGER NOT NULL DEFAULT 0)",
        "CREATE TABLE Artists (_id INTEGER PRIMARY KEY AUTOINCREMENT, ArtistName TEXT NOT NULL, SortArtistName TEXT,"
            + " ArtworkId INTEGER, ArtworkSearchDate TEXT, BiographySearchDate TEXT, Biography TEXT,"
            + " Pinned INTEGER NOT NULL DEFAULT 0)",
        "CREATE TABLE Albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, AlbumName TEXT NOT NULL, ArtistName TEXT NOT NULL,"
            + " SortAlbumName TEXT, SortArtistName TEXT, Year INTEGER, ArtworkId INTEGER, ArtworkLocalSearchDate TEXT,"
            + " ArtworkOnlineSearchDate TEXT, Pinned INTEGER NOT NULL DEFAULT 0)",
        "CREATE TABLE Genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, GenreName TEXT NOT NULL, SortGenreName TEXT,"
            + " Pinned INTEGER NOT NULL DEFAULT 0)",
        "CREATE TABLE Composers (_id INTEGER PRIMARY KEY AUTOINCREMENT, ComposerName TEXT NOT NULL, SortComposerName TEXT,"
            + " Pinned INTEGER NOT NULL DEFAULT 0)",
        "CREATE TABLE Collections (_id INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT NOT NULL, SortName TEXT,"
            + " Type INTEGER NOT NULL DEFAULT 0, RemoteId TEXT, ArtworkId INTEGER, DateAdded TEXT, DateModified TEXT,"
            + " Pinned INTEGER NOT NULL DEFAULT 0)",
        "CREATE TABLE CollectionMembers (_id INTEGER PRIMARY KEY AUTOINCREMENT, CollectionId INTEGER NOT NULL,"
            + " MediaId INTEGER, Signature TEXT, PlayOrder INTEGER NOT NULL DEFAULT 0)",
        "CREATE TABLE Media (_id INTEGER PRIMARY KEY AUTOINCREMENT, SourceId INTEGER, SourceType INTEGER NOT NULL DEFAULT 0,"
            + " RemoteId TEXT, RemotePath TEXT, LocalPath TEXT UNIQUE, FolderId INTEGER, Signature TEXT,"
            + " Type INTEGER NOT NULL DEFAULT 2, MimeType TEXT, AudioCodec INTEGER NOT NULL DEFAULT 0, Size INTEGER,"
            + " Title TEXT NOT NULL, SortTitle TEXT, ArtistName TEXT, SortArtistName TEXT, AlbumName TEXT,"
            + " AlbumArtistName TEXT, ComposerName TEXT, GenreName TEXT, ArtistId INTEGER, AlbumArtistId INTEGER,"
            + " AlbumId INTEGER, GenreId INTEGER, ComposerId INTEGER, TrackNumber INTEGER, Duration INTEGER, Year INTEGER,"
            + " UserRating INTEGER NOT NULL DEFAULT 0, PlayCount INTEGER NOT NULL DEFAULT 0, LastPlayDate TEXT,"
            + " LastPlayPosition INTEGER, ArtworkId INTEGER, DateAdded TEXT, ImportDate TEXT,"
            + " Pinned INTEGER NOT NULL DEFAULT 0)",
        "CREATE INDEX MediaSignature ON Media (Signature)",
        "CREATE INDEX MediaAlbum ON Media (AlbumId)",
        "CREATE INDEX MemberCollection ON CollectionMembers (CollectionId)",
        "CREATE VIEW MediaInfo AS SELECT Media.*, Artwork.LocalPath AS ArtworkLocalPath,"
            + " AlbumArtwork.LocalPath AS AlbumArtworkLocalPath FROM Media"
            + " LEFT JOIN Artwork ON Media.ArtworkId = Artwork._id"
            + " LEFT JOIN Albums ON Media.AlbumId = Albums._id"
            + " LEFT JOIN Artwork AS AlbumArtwork ON Albums.ArtworkId = AlbumArtwork._id",
        "CREATE VIEW AlbumInfo AS SELECT Albums.*, Artwork.LocalPath AS ArtworkLocalPath FROM Albums"
            + " LEFT JOIN Artwork ON Albums.ArtworkId = Artwork._id",
        "CREATE VIEW ArtistInfo AS SELECT Artists.*, Artwork.LocalPath AS ArtworkLocalPath FROM Artists"
            + " LEFT JOIN Artwork ON Artists.ArtworkId = Artwork._id",
        "CREATE VIEW CollectionInfo AS SELECT Collections.*, Artwork.LocalPath AS ArtworkLocalPath,"
            + " Artwork.DateModified AS ArtworkDateModified FROM Collections"
            + " LEFT JOIN Artwork ON Collections.ArtworkId = Artwork._id",
        "CREATE VIEW FolderInfo AS SELECT Folders.*,"
            + " (SELECT COUNT(*) FROM Folders AS Child WHERE Child.ParentId = Folders._id) AS FolderCount,"
            + " (SELECT COUNT(*) FROM Media WHERE Media.FolderId = Folders._id) AS MediaCount FROM Folders",
    };

    /**
     * The placeholder is filed like any real name, so every media without an artist shares one
     * Artists row named "<unknown>", and likewise for albums, genres and composers.
     */
    private static final String UNKNOWN = "<unknown>";
    /**
     * The five name columns that prepareMedia fills and that changesNames checks; updateMedia
     * copies them, in this order, after _id and Year into its query of the current rows.
     */
    private static final String[] NAME_COLUMNS = { "ArtistName", "AlbumName", "AlbumArtistName", "GenreName", "ComposerName" };

    // Name (lower case) to id for each derived table; guarded by their own monitors as the tasks
    // reload them, and only written while the provider's lock is held.
    final Map<String, Long> folderIdCache = new HashMap<String, Long>();
    /**
     * Keyed by albumKey, so two albums with the same name but different album artists keep
     * separate ids. albumIds is keyed by the album name alone, so a later album with the same name
     * replaces the earlier entry.
     */
    HashMap<String, Long> albumKeys = new HashMap<String, Long>();
    HashMap<String, Long> albumIds = new HashMap<String, Long>();
    /**
     * Used for both ArtistId and AlbumArtistId, so a track artist and an album artist whose names
     * differ only in case share one Artists row.
     */
    HashMap<String, Long> artistIds = new HashMap<String, Long>();
    HashMap<String, Long> genreIds = new HashMap<String, Long>();
    HashMap<String, Long> composerIds = new HashMap<String, Long>();
    // The URIs of the derived tables that rows were filed in since the last notice; their lists
    // reload once the media change is told.
    private final HashSet<Uri> filedUris = new HashSet<Uri>();
    /**
     * Bound in onCreate to handlerThread's looper; queued tasks and clean-up messages run one
     * after another on that thread, in the order they were sent.
     */
    Handler handler;

    private HandlerThread handlerThread;
    private SQLiteOpenHelper dbHelper;
    /**
     * Set once getDatabase has filled the four name maps; endTransaction clears it after a
     * roll-back, so the next getDatabase rebuilds them from the tables.
     */
    private boolean cachesLoaded = false;
    // All writes and the tasks run under this lock, so the name caches match the tables.
    private final Object lock = new Object();

    /**
     * Work that runs on the provider's worker thread with the writable database, one task at a
     * time, under the provider's lock.
     */
    abstract class DatabaseTask {
        /**
         * Only used in log lines, to tell which task ran or failed.
         */
        final String name;

        DatabaseTask(String name) {
            this.name = name;
        }

        /**
         * Called by runTask with the lock held. An exception is logged there and the task is
         * dropped; nothing retries it.
         */
        public abstract void execute(SQLiteDatabase database);
    }

    /**
     * Points media rows at new file paths and refiles each one under the folder of its new file.
     */
    class LocalPathUpdateTask extends DatabaseTask {
        final HashMap pathsByMediaId;

        LocalPathUpdateTask(String name, HashMap paths) {
            super(name);
            pathsByMediaId = paths;
        }

        @Override
        public void execute(SQLiteDatabase database) {
            // For each media id, the parent directory of the new path is made relative by PathInfo
            // and then looked up or created through findFolderId. The map is read when the task
            // runs, not when it was queued.
            Iterator iterator = pathsByMediaId.keySet().iterator();
            while (iterator.hasNext()) {
                Long mediaId = (Long) iterator.next();
                String newPath = (String) pathsByMediaId.get(mediaId);
                String folderPath = PathInfo.getPathRelativeToExternal(getContext(), new File(newPath).getParent());
                ContentValues values = new ContentValues(1);
                values.put("LocalPath", newPath);
                long folderId = findFolderId(database, folderPath);
                // -1 means there is no folder path, and in that case the row keeps the FolderId it
                // had.
                if (folderId != -1L) {
                    values.put("FolderId", Long.valueOf(folderId));
                }
                // Any count other than one, such as for an id that no longer exists or for a path
                // that another row already holds under LocalPath UNIQUE, is only logged, and the
                // loop goes on to the next id.
                if (database.update("Media", values, "_id=?", new String[] { String.valueOf(mediaId) }) != 1) {
                    logger.error("error updating newPath for mediaId=" + mediaId);
                }
            }
            // Tells the media URI, plus the Folders URI if findFolderId created folders during the
            // loop.
            notifyFiled(NGMediaStore.MediaColumns.CONTENT_URI);
            // The old folders may now hold no media, and the clean-up removes those.
            handler.sendEmptyMessage(MSG_CLEANUP);
        }
    }

    class FolderCleanupTask extends DatabaseTask {
        final String whereClause;

        FolderCleanupTask(String name, String where) {
            super(name);
            whereClause = where;
        }

        @Override
        public void execute(SQLiteDatabase database) {
            // The clause from handlerCallback keeps a folder while any media's folder is that
            // folder or lies under it. For example, "Music" stays while "Music/Rock" holds a
            // track, even if "Music" itself holds none.
            long deleted = database.delete("Folders", whereClause, null);
            // Cleared as a whole, since the map cannot tell which cached paths pointed at deleted
            // rows; findFolderId refills it from the table on later lookups.
            synchronized (folderIdCache) {
                folderIdCache.clear();
            }
            if (deleted > 0) {
                notifyChange(NGMediaStore.FolderColumns.CONTENT_URI);
            }
        }
    }

    class AlbumCleanupTask extends DatabaseTask {
        final String whereClause;

        AlbumCleanupTask(String name, String where) {
            super(name);
            whereClause = where;
        }

        @Override
        public void execute(SQLiteDatabase database) {
            long deleted = database.delete("Albums", whereClause, null);
            logger.debug("deleted " + deleted + " album records");
            // Both album maps are rebuilt from the table after the delete, so no key is left
            // pointing at a removed album.
            synchronized (albumKeys) {
                albumKeys = loadAlbumKeys(database);
                albumIds = loadIds(database, "Albums");
            }
            // Sent even when nothing was deleted.
            notifyChange(NGMediaStore.AlbumColumns.CONTENT_URI);
        }
    }

    class ArtistGenreComposerCleanupTask extends DatabaseTask {
        final String whereArtists;
        final String whereGenres;
        final String whereComposers;

        /**
         * Any of the three clauses may be null to skip that table; the handler's clean-up passes
         * all three.
         */
        ArtistGenreComposerCleanupTask(String name, String artistsWhere, String genresWhere, String composersWhere) {
            super(name);
            whereArtists = artistsWhere;
            whereGenres = genresWhere;
            whereComposers = composersWhere;
        }

        @Override
        public void execute(SQLiteDatabase database) {
            long deleted;
            // An artist is kept while any media names it as either its track artist or its album
            // artist.
            if (whereArtists != null) {
                deleted = database.delete("Artists", whereArtists, null);
                logger.debug("deleted " + deleted + " artist records");
                synchronized (artistIds) {
                    artistIds = loadIds(database, "Artists");
                }
                notifyChange(NGMediaStore.ArtistColumns.CONTENT_URI);
            }
            if (whereGenres != null) {
                deleted = database.delete("Genres", whereGenres, null);
                logger.debug("deleted " + deleted + " genre records");
                synchronized (genreIds) {
                    genreIds = loadIds(database, "Genres");
                }
                notifyChange(NGMediaStore.GenreColumns.CONTENT_URI);
            }
            if (whereComposers != null) {
                deleted = database.delete("Composers", whereComposers, null);
                logger.debug("deleted " + deleted + " composer records");
                synchronized (composerIds) {
                    composerIds = loadIds(database, "Composers");
                }
                notifyChange(NGMediaStore.ComposerColumns.CONTENT_URI);
            }
        }
    }

    /**
     * Queued by deleteSource once the Sources row is gone; the paths are the device copies of a
     * cloud source's files.
     */
    class SourceMediaRemovalTask extends DatabaseTask {
        final long sourceId;
        final ArrayList sourcePaths;

        SourceMediaRemovalTask(String name, long id, ArrayList paths) {
            super(name);
            sourceId = id;
            sourcePaths = paths;
        }

        @Override
        public void execute(SQLiteDatabase database) {
            // The clean-up and the removal of files follow only when at least one media row went,
            // and the paths only come from such rows.
            int deleted = database.delete("Media", "SourceId=?", new String[] { String.valueOf(sourceId) });
            if (deleted > 0) {
                logger.debug("removed " + deleted + " local media items");
                handler.sendEmptyMessage(MSG_CLEANUP);
                onSourceMediaRemoved(sourcePaths);
            }
        }
    }

    class CollectionLinkTask extends DatabaseTask {
        final String remoteId;
        final CloudFolder folder;
        final long playlistId;

        CollectionLinkTask(String name, String id, CloudFolder cloudFolder, long localId) {
            super(name);
            remoteId = id;
            folder = cloudFolder;
            playlistId = localId;
        }

        @Override
        public void execute(SQLiteDatabase database) {
            // Both Name and SortName take the folder name as it is; it is not passed through
            // toSortTitle as other sort names are.
            ContentValues values = new ContentValues();
            values.put("RemoteId", remoteId);
            values.put("Name", folder.name);
            values.put("SortName", folder.name);
            // The folder's dates are Longs that get unboxed here, so a null date throws; runTask
            // then logs it and the row stays unchanged.
            values.put("DateAdded", CollectionUtils2.toDateValue(folder.dateCreated.longValue()));
            values.put("DateModified", CollectionUtils2.toDateValue(folder.dateModified.longValue()));
            // Zero rows means no collection has that local id; this is logged and the notice below
            // is still sent.
            if (database.update("Collections", values, "_id=?", new String[] { String.valueOf(playlistId) }) == 0) {
                logger.error("error linking local playlist: " + folder.name);
            }
            notifyChange(NGMediaStore.CollectionColumns.CONTENT_URI);
        }
    }

    class CollectionUnlinkTask extends DatabaseTask {
        CollectionUnlinkTask(String name) {
            super(name);
        }

        @Override
        public void execute(SQLiteDatabase database) {
            ContentValues values = new ContentValues(1);
            values.putNull("RemoteId");
            // A null where clause clears RemoteId on every Collections row, including rows that
            // were never linked.
            database.update("Collections", values, null, null);
            notifyChange(NGMediaStore.CollectionColumns.CONTENT_URI);
        }
    }

    /**
     * Version 1 of "MediaDatabase.sqlite": onCreate runs the SCHEMA statements in order, tables
     * and indexes before the views that read them. A file that already exists is opened as it is.
     */
    private final class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper() {
            super(getContext(), "MediaDatabase.sqlite", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String sql : SCHEMA) {
                db.execSQL(sql);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Runs on handlerThread. Message codes other than the two it knows return false and are left
     * to the Handler.
     */
    private final Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TASK:
                    // A task queued through queueTask runs here, under the lock like the clean-up
                    // tasks.
                    runTask((DatabaseTask) msg.obj);
                    return true;
                case MSG_CLEANUP:
                    // Folders first, then albums, then the names that albums and media point at.
                    runTask(new FolderCleanupTask("folder cleanup",
                            "NOT EXISTS (SELECT 1 FROM Media JOIN Folders AS Used ON Media.FolderId = Used._id"
                            + " WHERE Used.Path = Folders.Path OR Used.Path LIKE Folders.Path || '/%')"));
                    runTask(new AlbumCleanupTask("album cleanup",
                            "_id NOT IN (SELECT AlbumId FROM Media WHERE AlbumId IS NOT NULL)"));
                    runTask(new ArtistGenreComposerCleanupTask("artist, genre and composer cleanup",
                            "_id NOT IN (SELECT ArtistId FROM Media WHERE ArtistId IS NOT NULL)"
                            + " AND _id NOT IN (SELECT AlbumArtistId FROM Media WHERE AlbumArtistId IS NOT NULL)",
                            "_id NOT IN (SELECT GenreId FROM Media WHERE GenreId IS NOT NULL)",
                            "_id NOT IN (SELECT ComposerId FROM Media WHERE ComposerId IS NOT NULL)"));
                    return true;
            }
            // Any other message code is not handled.
            return false;
        }
    };

    /**
     * Only starts the worker thread and makes the helper; the database file is opened on first use
     * in getDatabase, and the name maps are loaded then.
     */
    @Override
    public boolean onCreate() {
        handlerThread = new HandlerThread("NGMediaProvider");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), handlerCallback);
        dbHelper = new DatabaseHelper();
        return true;
    }

    /**
     * Runs the task on the calling thread, which for queued tasks is the handler's. The lock keeps
     * it from overlapping query, insert, update, delete or a batch, and a failure is logged but
     * not rethrown.
     */
    private void runTask(DatabaseTask task) {
        synchronized (lock) {
            try {
                logger.debug("running task: " + task.name);
                task.execute(getDatabase());
            } catch (Exception e) {
                logger.error("task failed: " + task.name, e);
            }
        }
    }

    /**
     * Returns at once, and the task runs later on the worker thread, so callers get no result or
     * error back.
     */
    private void queueTask(DatabaseTask task) {
        handler.obtainMessage(MSG_TASK, task).sendToTarget();
    }

    /** Points the given media at new files (and their folders). */
    public void updateLocalPaths(HashMap<Long, String> pathsByMediaId) {
        // The task keeps the map it is given and reads it when it runs, so the caller should leave
        // the map alone until then.
        queueTask(new LocalPathUpdateTask("update local paths", pathsByMediaId));
    }

    /** Links a local playlist to the cloud folder with the given remote id. */
    public void linkCollection(String remoteId, CloudFolder folder, long collectionId) {
        // The collection id also goes into the task's name, so that log lines tell which link ran.
        queueTask(new CollectionLinkTask("link collection " + collectionId, remoteId, folder, collectionId));
    }

    /** Unlinks every playlist from its cloud folder. */
    public void unlinkCollections() {
        queueTask(new CollectionUnlinkTask("unlink collections"));
    }

    /** The database, with the name caches loaded on first use. Callers hold the lock. */
    private SQLiteDatabase getDatabase() {
        // The first call creates the file and the schema through DatabaseHelper.onCreate.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // After a roll-back, cachesLoaded is false again, so the four maps are rebuilt from what
        // the transaction left. Folders are not loaded here but cached one path at a time.
        if (!cachesLoaded) {
            albumKeys = loadAlbumKeys(db);
            albumIds = loadIds(db, "Albums");
            artistIds = loadIds(db, "Artists");
            genreIds = loadIds(db, "Genres");
            composerIds = loadIds(db, "Composers");
            cachesLoaded = true;
        }
        return db;
    }

    /**
     * Drops the table's trailing letter and adds "Name": "Genres" gives "GenreName" and "Albums"
     * gives "AlbumName". It works only for the plural table names that end in "s".
     */
    private static String nameColumn(String table) {
        return table.substring(0, table.length() - 1) + "Name";
    }

    /** Lower-cased name to id for Artists, Albums, Genres or Composers. */
    private HashMap<String, Long> loadIds(SQLiteDatabase db, String table) {
        HashMap<String, Long> ids = new HashMap<String, Long>();
        Cursor cursor = db.query(table, new String[] { "_id", nameColumn(table) }, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                // Names are lower-cased, so "ABBA" and "Abba" share one key; if the table holds
                // both, the row the cursor reaches last wins.
                ids.put(cursor.getString(1).toLowerCase(), cursor.getLong(0));
            }
        } finally {
            MiscUtils.closeCursor(cursor);
        }
        return ids;
    }

    private static String albumKey(String albumName, String artistName) {
        // A newline joins the two parts, so ("Greatest Hits", "Queen") gives "greatest
        // hits\nqueen", and an album and artist cannot run into each other the way plain
        // concatenation would allow.
        return albumName.toLowerCase() + "\n" + artistName.toLowerCase();
    }

    /** Album name and album artist (lower-cased) to album id. */
    private HashMap<String, Long> loadAlbumKeys(SQLiteDatabase db) {
        HashMap<String, Long> keys = new HashMap<String, Long>();
        Cursor cursor = db.query("Albums", new String[] { "_id", "AlbumName", "ArtistName" }, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                keys.put(albumKey(cursor.getString(1), cursor.getString(2)), cursor.getLong(0));
            }
        } finally {
            MiscUtils.closeCursor(cursor);
        }
        return keys;
    }

    /** The id of the named row in the table, created (with its sort name) when missing. */
    private long findOrCreate(SQLiteDatabase db, HashMap<String, Long> ids, String table, String name) {
        // The lookup ignores case, but a new row keeps the name with its case as given; later
        // names that differ only in case reuse that row.
        String key = name.toLowerCase();
        Long id = ids.get(key);
        if (id == null) {
            String column = nameColumn(table);
            ContentValues values = new ContentValues(2);
            values.put(column, name);
            values.put("Sort" + column, StringUtils2.toSortTitle(name));
            id = db.insert(table, null, values);
            ids.put(key, id);
            // The URI is chosen by table name, and any table other than Artists or Genres gets the
            // composers URI, as only these three tables call this method.
            filed("Artists".equals(table) ? NGMediaStore.ArtistColumns.CONTENT_URI
                    : "Genres".equals(table) ? NGMediaStore.GenreColumns.CONTENT_URI
                    : NGMediaStore.ComposerColumns.CONTENT_URI);
        }
        return id;
    }

    /**
     * The album's owner is the artist it is keyed under, which prepareMedia passes as the album
     * artist or, failing that, the track artist.
     */
    private long findOrCreateAlbum(SQLiteDatabase db, String albumName, String artistName, ContentValues media) {
        String key = albumKey(albumName, artistName);
        Long id = albumKeys.get(key);
        if (id == null) {
            ContentValues values = new ContentValues(5);
            values.put("AlbumName", albumName);
            values.put("ArtistName", artistName);
            values.put("SortAlbumName", StringUtils2.toSortTitle(albumName));
            values.put("SortArtistName", StringUtils2.toSortTitle(artistName));
            // Year comes from the first media filed under the album, and later tracks do not
            // change it.
            values.put("Year", media.getAsInteger("Year"));
            id = db.insert("Albums", null, values);
            albumKeys.put(key, id);
            // Also recorded by name alone in albumIds, so it replaces any album of the same name
            // that was there before.
            albumIds.put(albumName.toLowerCase(), id);
            filed(NGMediaStore.AlbumColumns.CONTENT_URI);
        }
        return id;
    }

    /**
     * The id of the folder at a path relative to external storage, with its parent folders
     * created as needed, or -1 for no path.
     */
    private long findFolderId(SQLiteDatabase db, String relFolderPath) {
        if (TextUtils.isEmpty(relFolderPath)) {
            return -1L;
        }
        String path = relFolderPath;
        // Trailing slashes are dropped, so "Music/Rock/" and "Music/Rock" share one row; a path
        // made only of slashes becomes empty and gives -1.
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        if (path.length() == 0) {
            return -1L;
        }
        // Cache first, under the map's own monitor, because clean-up tasks clear it.
        synchronized (folderIdCache) {
            Long cached = folderIdCache.get(path);
            if (cached != null) {
                return cached;
            }
        }
        long id = -1L;
        Cursor cursor = db.query("Folders", new String[] { "_id" }, "Path=?", new String[] { path }, null, null, null);
        try {
            if (cursor.moveToNext()) {
                id = cursor.getLong(0);
            }
        } finally {
            MiscUtils.closeCursor(cursor);
        }
        // For a new folder, Name is the last segment. "Music/Rock/80s" is stored with Name "80s"
        // after its parent "Music/Rock" is found or created, and that parent in turn looks up
        // "Music".
        if (id == -1L) {
            int slash = path.lastIndexOf('/');
            ContentValues values = new ContentValues(3);
            values.put("Path", path);
            values.put("Name", path.substring(slash + 1));
            // Only when a slash comes after the first character: "Music" (no slash) and "/Music"
            // (slash at 0) get no ParentId, and the recursion stops there.
            if (slash > 0) {
                // The recursion runs before the insert, so parent rows always exist before their
                // children and their ids are known.
                values.put("ParentId", findFolderId(db, path.substring(0, slash)));
            }
            id = db.insert("Folders", null, values);
            filed(NGMediaStore.FolderColumns.CONTENT_URI);
        }
        synchronized (folderIdCache) {
            // Cached whether the folder was found or created, so later lookups of the same path
            // skip the query.
            folderIdCache.put(path, id);
        }
        return id;
    }

    /**
     * Fills a media row's derived columns from its names and folder path: the placeholder for a
     * missing name, the sort names and the artist, album, genre, composer and folder ids.
     */
    private void prepareMedia(SQLiteDatabase db, ContentValues values) {
        // A missing or empty name becomes the placeholder, so the lookups below never get a null
        // name. For example, a track with no genre gets GenreName "<unknown>" and shares that
        // genre row.
        for (String column : NAME_COLUMNS) {
            if (TextUtils.isEmpty(values.getAsString(column))) {
                values.put(column, UNKNOWN);
            }
        }
        String title = values.getAsString("Title");
        // A SortTitle that the caller gives is kept as it is; otherwise it is derived from the
        // title.
        if (title != null && !values.containsKey("SortTitle")) {
            values.put("SortTitle", StringUtils2.toSortTitle(title));
        }
        String artist = values.getAsString("ArtistName");
        String albumArtist = values.getAsString("AlbumArtistName");
        // An album without an album artist is filed under its track artist.
        String albumOwner = UNKNOWN.equals(albumArtist) ? artist : albumArtist;
        // SortArtistName is always derived again from the artist, even if the caller gave one.
        values.put("SortArtistName", StringUtils2.toSortTitle(artist));
        values.put("ArtistId", findOrCreate(db, artistIds, "Artists", artist));
        values.put("AlbumArtistId", findOrCreate(db, artistIds, "Artists", albumOwner));
        // The album is keyed by the album's owner and not by the track artist: a track by "Guest"
        // on an album whose album artist is "Band" files under ("album", "Band").
        values.put("AlbumId", findOrCreateAlbum(db, values.getAsString("AlbumName"), albumOwner, values));
        values.put("GenreId", findOrCreate(db, genreIds, "Genres", values.getAsString("GenreName")));
        values.put("ComposerId", findOrCreate(db, composerIds, "Composers", values.getAsString("ComposerName")));
        // FolderPath is not a Media column. It is turned into FolderId and removed before the row
        // reaches SQLite, and a path that gives -1 sets FolderId to NULL.
        if (values.containsKey("FolderPath")) {
            long folderId = findFolderId(db, values.getAsString("FolderPath"));
            values.remove("FolderPath");
            if (folderId != -1L) {
                values.put("FolderId", folderId);
            } else {
                values.putNull("FolderId");
            }
        }
    }

    /**
     * It is the presence of a key that counts, so a name column put with a null value also leads
     * to the slow path, and that name becomes "<unknown>".
     */
    private static boolean changesNames(ContentValues values) {
        for (String column : NAME_COLUMNS) {
            if (values.containsKey(column)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Updates media rows. A change of names is merged into each row's current names before its
     * ids are derived again; the names left unused go with the next clean-up.
     */
    private int updateMedia(SQLiteDatabase db, ContentValues values, String selection, String[] selectionArgs) {
        if (values.containsKey("Title") && !values.containsKey("SortTitle")) {
            values.put("SortTitle", StringUtils2.toSortTitle(values.getAsString("Title")));
        }
        // Without name changes, one UPDATE covers every selected row. Unlike prepareMedia, a
        // FolderPath that gives -1 leaves FolderId as it was instead of clearing it.
        if (!changesNames(values)) {
            if (values.containsKey("FolderPath")) {
                long folderId = findFolderId(db, values.getAsString("FolderPath"));
                values.remove("FolderPath");
                if (folderId != -1L) {
                    values.put("FolderId", folderId);
                }
            }
            return db.update("Media", values, selection, selectionArgs);
        }
        // The query reads _id, Year and the five names. Year is needed because findOrCreateAlbum
        // sets a new album's year from the row.
        String[] columns = new String[NAME_COLUMNS.length + 2];
        columns[0] = "_id";
        columns[1] = "Year";
        System.arraycopy(NAME_COLUMNS, 0, columns, 2, NAME_COLUMNS.length);
        int updated = 0;
        Cursor cursor = db.query("Media", columns, selection, selectionArgs, null, null, null);
        try {
            while (cursor.moveToNext()) {
                // Each row gets a copy of the new values, topped up with the names and year it
                // already has. Updating only AlbumName keeps the row's artists, genre and composer
                // and gives it a new AlbumId.
                ContentValues row = new ContentValues(values);
                for (int i = 1; i < columns.length; i++) {
                    if (!row.containsKey(columns[i])) {
                        row.put(columns[i], cursor.getString(i));
                    }
                }
                // Runs the full filing, so the row's ids, SortArtistName and the placeholders are
                // all set again from the merged names.
                prepareMedia(db, row);
                // Each row is written by its own id, since each may get different ids.
                updated += db.update("Media", row, "_id=?", new String[] { cursor.getString(0) });
            }
        } finally {
            MiscUtils.closeCursor(cursor);
        }
        if (updated > 0) {
            // The old names may now be unused, and the clean-up drops those.
            handler.sendEmptyMessage(MSG_CLEANUP);
        }
        return updated;
    }

    /**
     * After a cloud source's media are gone, the copies of its files kept on the device go too. A
     * local source hands no paths: its files are the user's own.
     */
    private void onSourceMediaRemoved(ArrayList paths) {
        // A file that fails to delete is logged, and the loop goes on with the rest.
        for (Object path : paths) {
            if (!StorageUtils.deleteFileAtPath((String) path)) {
                logger.error("error deleting cached copy " + path);
            }
        }
        notifyChange(NGMediaStore.MediaColumns.CONTENT_URI);
    }

    void notifyChange(Uri uri) {
        // A null observer means no observer is skipped: every one registered on the URI is told.
        getContext().getContentResolver().notifyChange(uri, null);
    }

    /**
     * Only records the URI; nothing is sent until the next notifyFiled.
     */
    private void filed(Uri uri) {
        synchronized (filedUris) {
            filedUris.add(uri);
        }
    }

    /** Tells the change of a URI, and of the derived tables that rows were filed in meanwhile. */
    private void notifyFiled(Uri uri) {
        // The given URI is told first. The set is then copied and emptied under its monitor, so a
        // URI filed while the notices go out waits for the next notice instead of being lost.
        notifyChange(uri);
        ArrayList<Uri> uris;
        synchronized (filedUris) {
            uris = new ArrayList<Uri>(filedUris);
            filedUris.clear();
        }
        for (Uri filedUri : uris) {
            notifyChange(filedUri);
        }
    }

    private static int match(Uri uri) {
        int match = uriMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalStateException("failed to match uri=" + uri);
        }
        return match;
    }

    /**
     * Codes for joins or derived lists (the artwork joins, album artists, the albums of a genre or
     * a composer, and all collection members) have no table to write, and throw here.
     */
    private static String tableToWrite(int match) {
        switch (match) {
            case MEDIA:
            case MEDIA_ID:
            case VIDEO:
                return "Media";
            case ALBUMS:
            case ALBUM_ID:
                return "Albums";
            case ARTISTS:
            case ARTIST_ID:
                return "Artists";
            case GENRES:
            case GENRE_ID:
                return "Genres";
            case COMPOSERS:
            case COMPOSER_ID:
                return "Composers";
            case COLLECTIONS:
            case COLLECTION_ID:
                return "Collections";
            case COLLECTION_MEMBERS:
                return "CollectionMembers";
            case FOLDERS:
            case FOLDER_ID:
                return "Folders";
            case SOURCES:
            case SOURCE_ID:
                return "Sources";
            case ARTWORK:
            case ARTWORK_ID:
                return "Artwork";
        }
        throw new UnsupportedOperationException("no writes to " + match);
    }

    /**
     * Sources and artwork have no view, so they read the table that tableToWrite names, and codes
     * that neither switch knows throw there.
     */
    private static String tableToRead(int match) {
        switch (match) {
            case MEDIA:
            case MEDIA_ID:
            case VIDEO:
                return "MediaInfo";
            case MEDIA_ARTWORK:
                return "Media JOIN Artwork ON Media.ArtworkId = Artwork._id";
            case ALBUM_ARTWORK:
                return "Albums JOIN Artwork ON Albums.ArtworkId = Artwork._id";
            case COLLECTION_ARTWORK:
                return "Collections JOIN Artwork ON Collections.ArtworkId = Artwork._id";
            case ARTISTS:
            case ARTIST_ID:
            case ALBUM_ARTISTS:
                return "ArtistInfo";
            case ALBUMS:
            case ALBUM_ID:
            case GENRE_ALBUMS:
            case COMPOSER_ALBUMS:
                return "AlbumInfo";
            case COLLECTIONS:
            case COLLECTION_ID:
                return "CollectionInfo";
            case COLLECTION_MEMBERS:
            case ALL_COLLECTION_MEMBERS:
                return "CollectionMembers JOIN MediaInfo ON CollectionMembers.MediaId = MediaInfo._id";
            case FOLDERS:
            case FOLDER_ID:
                return "FolderInfo";
        }
        return tableToWrite(match);
    }

    /** The condition the URI itself sets, with one "?" for its id, or null. */
    private static String uriCondition(int match) {
        // The artwork joins qualify _id because both joined tables have one. VIDEO and
        // ALBUM_ARTISTS add a condition with no "?", so they need no id from the path.
        switch (match) {
            case MEDIA_ID:
            case ALBUM_ID:
            case ARTIST_ID:
            case GENRE_ID:
            case COMPOSER_ID:
            case COLLECTION_ID:
            case FOLDER_ID:
            case SOURCE_ID:
            case ARTWORK_ID:
                return "_id=?";
            case MEDIA_ARTWORK:
                return "Media._id=?";
            case ALBUM_ARTWORK:
                return "Albums._id=?";
            case COLLECTION_ARTWORK:
                return "Collections._id=?";
            case COLLECTION_MEMBERS:
                return "CollectionId=?";
            case GENRE_ALBUMS:
                // An album is listed for a genre when at least one of its media has that genre id;
                // the same holds for composers below.
                return "_id IN (SELECT AlbumId FROM Media WHERE GenreId=?)";
            case COMPOSER_ALBUMS:
                return "_id IN (SELECT AlbumId FROM Media WHERE ComposerId=?)";
            case VIDEO:
                return "Type=" + NGMediaStore.MediaType.Video.getValue();
            case ALBUM_ARTISTS:
                return "_id IN (SELECT AlbumArtistId FROM Media)";
        }
        return null;
    }

    /**
     * The caller's selection is wrapped in brackets so that an OR inside it stays within the URI's
     * condition: "_id=? AND (a OR b)".
     */
    private static String selection(int match, String selection) {
        String condition = uriCondition(match);
        if (condition == null) {
            return selection;
        }
        return TextUtils.isEmpty(selection) ? condition : condition + " AND (" + selection + ")";
    }

    /**
     * The URI's id goes first because its "?" comes first in the joined clause. "media/42" with
     * args {"x"} gives {"42", "x"}, and "genres/7/albums" takes "7" from segment 1 likewise.
     */
    private static String[] selectionArgs(int match, Uri uri, String[] selectionArgs) {
        String condition = uriCondition(match);
        if (condition == null || condition.indexOf('?') == -1) {
            return selectionArgs;
        }
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        args[0] = uri.getPathSegments().get(1);
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, count);
        }
        return args;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is given for any URI.
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = match(uri);
        synchronized (lock) {
            // No grouping or having clause is used; the URI picks the view and the id condition,
            // and the caller supplies the rest.
            Cursor cursor = getDatabase().query(tableToRead(match), projection, selection(match, selection),
                    selectionArgs(match, uri, selectionArgs), null, null, sortOrder);
            // The cursor watches the URI it was asked for, so the notifyChange and notifyFiled
            // calls on that URI reach it.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            return cursor;
        }
    }

    /** Inserts one row; the caller holds the lock and notifies. Null when SQLite refuses it. */
    private Uri insertRow(SQLiteDatabase db, Uri uri, int match, ContentValues values) {
        // Works on a copy, so the derived columns and the removal of FolderPath do not change the
        // caller's object.
        values = new ContentValues(values);
        switch (match) {
            // A video without a Type gets the video type, then is filed like any media.
            case VIDEO:
                if (!values.containsKey("Type")) {
                    values.put("Type", NGMediaStore.MediaType.Video.getValue());
                }
                // fall through
            case MEDIA:
                prepareMedia(db, values);
                break;
            case COLLECTION_MEMBERS:
                // The collection id comes from segment 1 of "collection/#/members", and it
                // overrides any CollectionId that the caller gave.
                prepareMember(db, uri.getPathSegments().get(1), values);
                break;
            // These rows are inserted as given, with nothing derived.
            case COLLECTIONS:
            case SOURCES:
            case ARTWORK:
                break;
            // In bulkInsert, this exception leaves through the finally block, so the whole
            // transaction rolls back.
            default:
                throw new UnsupportedOperationException("insert not supported for: " + uri);
        }
        long rowId = db.insert(tableToWrite(match), null, values);
        // -1 is SQLite's refusal, for instance a second media row with the same LocalPath.
        if (rowId == -1) {
            if (match == MEDIA || match == VIDEO) {
                // The names and folders filed for the refused row go with the clean-up.
                handler.sendEmptyMessage(MSG_CLEANUP);
            }
            return null;
        }
        // The row id is added to the URI it was inserted through: inserting into "media" and
        // getting row 57 yields "media/57".
        return ContentUris.withAppendedId(uri, rowId);
    }

    /** Ends a transaction; after a roll-back the caches may hold ids of rows that are gone. */
    private void endTransaction(SQLiteDatabase db, boolean successful) {
        if (successful) {
            db.setTransactionSuccessful();
        } else {
            // Rows created in the rolled-back transaction are gone but may still sit in the maps;
            // the name maps are rebuilt on the next getDatabase, and the folder map is emptied
            // here.
            cachesLoaded = false;
            synchronized (folderIdCache) {
                folderIdCache.clear();
            }
        }
        db.endTransaction();
    }

    /**
     * A member names its media by id or by signature; the other is filled in. A member without a
     * play order goes to the end of the collection.
     */
    private void prepareMember(SQLiteDatabase db, String collectionId, ContentValues values) {
        values.put("CollectionId", collectionId);
        Cursor cursor = null;
        try {
            // A member should carry MediaId, Signature or both. With neither, the signature
            // argument is null, which Android's argument binding rejects with an exception.
            if (!values.containsKey("MediaId")) {
                cursor = db.query("Media", new String[] { "_id" }, "Signature=?",
                        new String[] { values.getAsString("Signature") }, null, null, null);
                // If no media has the signature, MediaId stays absent and the member is stored
                // with its signature only; if several media match, the first row the query returns
                // is used.
                if (cursor.moveToNext()) {
                    values.put("MediaId", cursor.getLong(0));
                }
            } else if (!values.containsKey("Signature")) {
                cursor = db.query("Media", new String[] { "Signature" }, "_id=?",
                        new String[] { values.getAsString("MediaId") }, null, null, null);
                if (cursor.moveToNext()) {
                    values.put("Signature", cursor.getString(0));
                }
            }
            // Closed here because the same variable may hold the play-order query below; the
            // finally block closes that one.
            MiscUtils.closeCursor(cursor);
            if (!values.containsKey("PlayOrder")) {
                // An empty collection gives 0. A collection whose orders are 0, 1 and 4 gives 5,
                // so the new member goes last.
                cursor = db.rawQuery("SELECT COALESCE(MAX(PlayOrder) + 1, 0) FROM CollectionMembers WHERE CollectionId=?",
                        new String[] { collectionId });
                cursor.moveToNext();
                values.put("PlayOrder", cursor.getInt(0));
            }
        } finally {
            MiscUtils.closeCursor(cursor);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        Uri inserted;
        synchronized (lock) {
            inserted = insertRow(getDatabase(), uri, match, values);
        }
        // Notices go out after the lock is released, and only for a row that was stored.
        if (inserted != null) {
            // This also tells any artist, album, genre, composer or folder URIs that gained rows
            // while the media were filed.
            notifyFiled(uri);
        }
        return inserted;
    }

    /**
     * Inserts all rows in one transaction. A row SQLite refuses (a second row for the same local
     * file) is skipped and not counted.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int match = match(uri);
        int inserted = 0;
        synchronized (lock) {
            SQLiteDatabase db = getDatabase();
            db.beginTransaction();
            boolean successful = false;
            try {
                // Refused rows are skipped, but an exception from any row rolls back the rows
                // before it too, and resets the maps.
                for (ContentValues row : values) {
                    if (insertRow(db, uri, match, row) != null) {
                        inserted++;
                    }
                }
                successful = true;
            } finally {
                endTransaction(db, successful);
            }
        }
        // One notice covers the whole batch, sent after the lock is released.
        if (inserted > 0) {
            notifyFiled(uri);
        }
        return inserted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        String where = selection(match, selection);
        String[] whereArgs = selectionArgs(match, uri, selectionArgs);
        int updated;
        synchronized (lock) {
            SQLiteDatabase db = getDatabase();
            // Media go through updateMedia with a copy of the values, since it adds and removes
            // keys.
            if (match == MEDIA || match == MEDIA_ID || match == VIDEO) {
                updated = updateMedia(db, new ContentValues(values), where, whereArgs);
            } else {
                updated = db.update(tableToWrite(match), values, where, whereArgs);
            }
        }
        if (updated > 0) {
            notifyFiled(uri);
        }
        return updated;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = match(uri);
        String where = selection(match, selection);
        String[] whereArgs = selectionArgs(match, uri, selectionArgs);
        int deleted;
        synchronized (lock) {
            SQLiteDatabase db = getDatabase();
            switch (match) {
                case SOURCE_ID:
                    // The id is read from the path. deleteSource removes only the Sources row
                    // here; its media go later on the worker thread.
                    deleted = deleteSource(db, Long.parseLong(uri.getPathSegments().get(1)));
                    break;
                case SOURCES:
                    throw new UnsupportedOperationException("delete not supported for: " + uri);
                case COLLECTIONS:
                case COLLECTION_ID:
                    // Members go first, chosen by the same condition as their collections:
                    // "collection/5" removes the members of collection 5 and then collection 5
                    // itself. With no condition, every member and every collection goes.
                    db.delete("CollectionMembers", "CollectionId IN (SELECT _id FROM Collections"
                            + (where == null ? ")" : " WHERE " + where + ")"), whereArgs);
                    deleted = db.delete("Collections", where, whereArgs);
                    break;
                default:
                    deleted = db.delete(tableToWrite(match), where, whereArgs);
                    if (deleted > 0 && (match == MEDIA || match == MEDIA_ID || match == VIDEO)) {
                        // Deleted media may leave names and folders unused, and the clean-up
                        // removes those.
                        handler.sendEmptyMessage(MSG_CLEANUP);
                    }
                    // nothing points at a deleted Artwork row, so its albums, media and artists are searched again
                    if (deleted > 0 && (match == ARTWORK || match == ARTWORK_ID)) {
                        for (String table : new String[] { "Albums", "Media", "Artists" }) {
                            db.execSQL("UPDATE " + table + " SET ArtworkId=NULL WHERE ArtworkId NOT IN (SELECT _id FROM Artwork)");
                        }
                    }
            }
        }
        if (deleted > 0) {
            // Only the URI is told; the clean-up tasks send their own notices for the tables they
            // change.
            notifyChange(uri);
        }
        return deleted;
    }

    /**
     * Deletes the source row; its media follow on the worker thread, with the device copies of a
     * cloud source's files.
     */
    private int deleteSource(SQLiteDatabase db, long sourceId) {
        String[] args = { String.valueOf(sourceId) };
        ArrayList<String> paths = new ArrayList<String>();
        // Only cloud rows that have a device copy are collected, and they must be read before the
        // media rows are deleted later by the task.
        Cursor cursor = db.query("Media", new String[] { "LocalPath" },
                "SourceId=? AND LocalPath IS NOT NULL AND SourceType!=" + NGMediaStore.SourceType.Local.getValue(),
                args, null, null, null);
        try {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        } finally {
            MiscUtils.closeCursor(cursor);
        }
        // The media rows stay in the table until SourceMediaRemovalTask runs on the worker thread.
        int deleted = db.delete("Sources", "_id=?", args);
        if (deleted > 0) {
            queueTask(new SourceMediaRemovalTask("remove media of source " + sourceId, sourceId, paths));
        }
        return deleted;
    }

    /**
     * All operations run in one transaction; any failure rolls every one back and is thrown to
     * the caller.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws android.content.OperationApplicationException {
        // super.applyBatch calls this provider's own insert, update and delete methods. Java's
        // monitors are reentrant, so they take the same lock again and their writes join this
        // transaction.
        synchronized (lock) {
            SQLiteDatabase db = getDatabase();
            db.beginTransaction();
            boolean successful = false;
            try {
                ContentProviderResult[] results = super.applyBatch(operations);
                successful = true;
                return results;
            } finally {
                endTransaction(db, successful);
            }
        }
    }

    /**
     * Serves the files behind NGMediaStore.fileUri: the rest of the path after "file" is an
     * absolute path on the device, opened for reading.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // "file" URIs carry an absolute path after "/file": "/file/storage/x.mp3" opens
        // "/storage/x.mp3". The requested mode is ignored, and the file is always opened
        // read-only.
        String path = uri.getPath();
        if (path == null || !path.startsWith("/file/")) {
            throw new FileNotFoundException("not a file uri: " + uri);
        }
        File file = new File(path.substring("/file".length()));
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }
}
