package com.valreVel.cloudPlayer;

import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.PowerManager;
import android.support.v4.media.MediaMetadataCompat;
import android.util.Pair;
import com.valreVel.providers.NGMediaStore;
import com.valreVel.sync.SyncService;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import unnamed.CloudFolder;
import unnamed.CollectionUtils2;
import unnamed.ContentUtils;
import org.slf4j.LoggerFactory;
import org.slf4j.Logger;
import unnamed.MiscUtils;
import unnamed.Prefs;
import unnamed.StorageUtils;
import unnamed.PathInfo;
import unnamed.StringPair;

public class MediaLibraryService extends Service implements Handler.Callback {
    private static final Logger log = LoggerFactory.getLogger("MediaLibraryService");

    /**
     * Extensions are listed in lower case without a leading dot.
     */
    private static final String[] AUDIO_EXTENSIONS = new String[]{"m4a", "mp3", "flac", "ogg", "opus", "wav", "aac", "wma", "m4b", "dsf"};
    private static final String[] VIDEO_EXTENSIONS = new String[]{"mp4", "m4v", "mkv"};

    static class MediaItem {
        public String name;
        public String album;
        public long size;
        public String mimeType;
        public MediaMetadataCompat metadata;
        public byte[] artwork;
        public boolean cached;
        public String remoteId;
        public Pair<Uri, Map<String, String>> source;

        public MediaItem(Pair<Uri, Map<String, String>> source, String name, long size, String mimeType, MediaMetadataCompat metadata, String remoteId, String album) {
            this.source = source;
            this.name = name;
            this.size = size;
            this.mimeType = mimeType;
            this.metadata = metadata;
            this.remoteId = remoteId;
            this.album = album;
        }

        /**
         * A file-backed item has no headers map, and mimeType, metadata, remoteId and album stay
         * null.
         */
        public MediaItem(File file) {
            this.source = new Pair<Uri, Map<String, String>>(Uri.fromFile(file), null);
            this.name = file.getName();
            this.size = file.length();
        }
    }

    static class MediaRecord {
        protected long id;
        protected String path;
        protected String name;

        /**
         * The private constructor leaves only this outer class able to create records.
         */
        private MediaRecord() {}
    }

    // Track metadata change to push to the AirSync db
    public static class ContentEntry implements Parcelable {
        public static final Parcelable.Creator<ContentEntry> CREATOR = new Parcelable.Creator<ContentEntry>() {
            @Override
            public ContentEntry createFromParcel(Parcel parcel) {
                return new ContentEntry(parcel);
            }

            @Override
            public ContentEntry[] newArray(int size) {
                return new ContentEntry[size];
            }
        };
        public long id;
        public ContentValues values;

        public ContentEntry(long id, ContentValues values) {
            this.id = id;
            this.values = values;
        }

        /**
         * Fields must be read in the same order writeToParcel writes them: the id, then the
         * values.
         */
        private ContentEntry(Parcel parcel) {
            id = parcel.readLong();
            values = (ContentValues) parcel.readParcelable(null);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeLong(id);
            parcel.writeParcelable(values, 0);
        }
    }

    // Playlist whose members are pushed to the AirSync db
    public static class IdParcel implements Parcelable {
        public static final Parcelable.Creator<IdParcel> CREATOR = new Parcelable.Creator<IdParcel>() {
            @Override
            public IdParcel createFromParcel(Parcel parcel) {
                return new IdParcel(parcel);
            }

            @Override
            public IdParcel[] newArray(int size) {
                return new IdParcel[size];
            }
        };
        public long id;

        public IdParcel(long id) {
            this.id = id;
        }

        private IdParcel(Parcel parcel) {
            id = parcel.readLong();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeLong(id);
        }
    }

    private PowerManager.WakeLock wakeLock = null;

    private void scanAirSyncDatabase(Context context, Object context_key) {
        final ContentResolver resolver = context.getContentResolver();

        prepareAirSyncDatabase(context);

        final File root = StorageUtils.getValreVelDir(context);
        final File db3 = new File(root, "valreVel/MediaDatabase.sqlite3");
        if (!db3.exists()) {
            log.info("scanAirSyncDatabase: no db at " + db3.getPath());
            return;
        }

        SQLiteDatabase sqlite = null;

        try {
            // The db is opened read-write because orphan rows are deleted and fixed paths written
            // back. When opening fails, the method returns before markDatabaseDone is called.
            sqlite = SQLiteDatabase.openDatabase(db3.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        } catch (Exception exc) {
            log.error("scanAirSyncDatabase: error opening " + db3.getPath(), exc);
            return;
        }

        log.info("scanAirSyncDatabase: " + db3.getPath());

        boolean success = false;

        try {
            // A null key means a full import from AirSync. A ContentEntry pushes one track's
            // changes and an IdParcel pushes one playlist. Any other type does nothing and leaves
            // success false.
            if (context_key == null) {
                // importing all database songs and settings

                Cursor mediaCursor = null;
                final ArrayList<String> pathsToImport = new ArrayList<String>();
                final HashMap<Long, String> newPaths = new HashMap<Long, String>();

                // import all media to cloud player updating Location on the way and gathering paths to import

                try {
                    String[] mediaColumns = {"_id", "Type", "Location"};
                    mediaCursor = sqlite.query("Media", mediaColumns, null, null, null, null, null);
                    if (mediaCursor != null && mediaCursor.getCount() != 0) {
                        File[] storageDirs = StorageUtils.getStorageRoots(context);
                        ArrayList<Long> deleteIds = new ArrayList<Long>();
                        while (mediaCursor.moveToNext()) {
                            Long mediaId = mediaCursor.getLong(0);
                            int mediaType = mediaCursor.getInt(1);
                            final String location = mediaCursor.getString(2);
                            // Relative locations are tried against the external root first, then
                            // with the app-private files prefix stripped. For example,
                            // "android/data/com.valrevel.androidplayer/files/music/a.mp3"
                            // becomes root + "/music/a.mp3". Rows that resolve neither way are
                            // queued for deletion.
                            if (!location.startsWith("/")) {
                                String newPath = root + "/" + location;
                                if (PathInfo.isReadableFile(newPath)) {
                                    // Only Type 2 rows are imported. A relative location that
                                    // resolves is not written back, so its stored Location stays
                                    // relative.
                                    if (mediaType == 2) pathsToImport.add(newPath);
                                } else if (location.startsWith("android/data/com.valrevel.androidplayer/files/")) {
                                    newPath = root + "/" + location.substring("android/data/com.valrevel.androidplayer/files/".length());
                                    if (PathInfo.isReadableFile(newPath)) {
                                        if (mediaType == 2) pathsToImport.add(newPath);
                                    } else {
                                        deleteIds.add(mediaId);
                                        log.info("scanAirSyncDatabase: could not find " + location);
                                    }
                                } else {
                                    deleteIds.add(mediaId);
                                    log.info("scanAirSyncDatabase: could not find " + location);
                                }
                            } else {
                                // Absolute locations are looked up across all storage dirs. A
                                // resolved path is remembered so it can be saved back to the db
                                // below.
                                String resolvedLocation = PathInfo.resolveExistingPath(location, storageDirs);
                                if (resolvedLocation != null) {
                                    newPaths.put(mediaId, resolvedLocation);
                                    if (mediaType == 2) pathsToImport.add(resolvedLocation);
                                } else {
                                    deleteIds.add(mediaId);
                                    log.info("scanAirSyncDatabase: could not find " + location);
                                }
                            }
                        }
                        if (deleteIds.size() > 0) {
                            // When no clause is produced, the orphan rows are kept.
                            String where = ContentUtils.idInClause(deleteIds);
                            if (where != null) {
                                int rows = sqlite.delete("Media", where, null);
                                log.info("scanAirSyncDatabase: deleted " + rows + " orphan items");
                            }
                        }
                    } else if (mediaCursor != null) {
                        // An empty Media table ends the scan here and no collections are imported.
                        // The outer finally still closes the db and marks it done.
                        log.info("scanAirSyncDatabase: no media in db");
                        // an empty AirSync db has nothing more to import
                        return;
                    }
                } catch (Exception exc) {
                    // A failed media query is only logged. Path fixing, import and the rating sync
                    // still run with whatever was gathered.
                    log.error("scanAirSyncDatabase: error querying media", exc);
                } finally {
                    MiscUtils.closeCursor(mediaCursor);
                }

                if (newPaths.size() > 0) {
                    // save fixed media paths back to db
                    try {
                        sqlite.beginTransaction();
                        try {
                            for (Long mediaId : newPaths.keySet()) {
                                String newPath = newPaths.get(mediaId);
                                ContentValues values = new ContentValues(1);
                                values.put("Location", newPath);
                                int rows = sqlite.update("Media", values, "_id=?", new String[]{String.valueOf(mediaId)});
                                // A row count other than one is only logged. The remaining paths
                                // are still saved and the transaction commits.
                                if (rows != 1) {
                                    log.error("scanAirSyncDatabase: error updating newPath for mediaId=" + mediaId);
                                }
                            }
                            sqlite.setTransactionSuccessful();
                        } finally {
                            sqlite.endTransaction();
                        }
                    } catch (Exception exc) {
                        log.error("scanAirSyncDatabase: error updating newPaths", exc);
                    }
                }
                if (pathsToImport.size() > 0) {
                    importLocalFiles(context, pathsToImport);
                }

                String nowTS;
                // A stored date of 0 means the two libraries have never been synced. That triggers
                // the one-time copy of cloud player ratings and play counts.
                long lastModDate = Prefs.getCachedLong(context, "AirSyncLastModificationDate2", 0L);
                if (lastModDate == 0) {
                    // first run: copy cloud player ratings and play counts into the AirSync db
                    Cursor cursor = null;
                    try {
                        cursor = resolver.query(NGMediaStore.MediaColumns.CONTENT_URI, new String[]{"LocalPath", "UserRating", "PlayCount"},
                                "Type=? AND (UserRating IS NOT NULL OR PlayCount IS NOT NULL)",
                                new String[]{String.valueOf(NGMediaStore.MediaType.Audio.getValue())},
                                null);
                        if (cursor != null && cursor.getCount() > 0) {
                            nowTS = CollectionUtils2.nowTimestamp();
                            sqlite.beginTransaction();
                            try {
                                while (cursor.moveToNext()) {
                                    String local_path = cursor.getString(0);
                                    int user_rating = cursor.getInt(1);
                                    int play_count = cursor.getInt(2);
                                    // Null columns read as 0, so a row whose rating and play count
                                    // are both 0 or null is skipped.
                                    if (user_rating != 0 || play_count != 0) {
                                        // find path in sqlite
                                        final long mediaId = findMediaId(sqlite, local_path);
                                        if (mediaId != -1) {
                                            ContentValues values = new ContentValues();
                                            if (user_rating > 0) {
                                                // AirSync stores ratings on a scale 20 times larger,
                                                // so a cloud player UserRating of 4 is written as
                                                // Rating 80. A rating of 0 leaves the Rating column
                                                // untouched.
                                                values.put("Rating", user_rating * 20);
                                            }
                                            if (play_count > 0) {
                                                values.put("PlayCount", play_count);
                                            }
                                            // Every copied row is stamped with the current time.
                                            // MAX(ModificationDate) below then exceeds the stored
                                            // date of 0, so the reverse push also runs on this
                                            // first pass.
                                            values.put("ModificationDate", nowTS);
                                            sqlite.update("Media", values, "_id=?", new String[]{String.valueOf(mediaId)});
                                        }
                                    }
                                }
                                sqlite.setTransactionSuccessful();
                            } finally {
                                sqlite.endTransaction();
                            }
                        }
                    } catch (Exception exc) {
                        log.error("scanAirSyncDatabase: error querying media", exc);
                    } finally {
                        MiscUtils.closeCursor(cursor);
                    }
                }
                long newLastModDate = 0;
                try {
                    // mediaCursor is reused here after the earlier cursor was closed.
                    mediaCursor = sqlite.rawQuery("SELECT MAX(ModificationDate) FROM Media", null);
                    if (mediaCursor != null) {
                        if (mediaCursor.moveToNext()) {
                            newLastModDate = CollectionUtils2.parseTimestamp(mediaCursor.getString(0));
                        }
                    }
                } catch (Exception exc) {
                    log.error("error getting max modDate", exc);
                } finally {
                    MiscUtils.closeCursor(mediaCursor);
                }
                // push AirSync ratings and play counts that changed since the last sync into the cloud player
                if (newLastModDate > lastModDate) {
                    HashMap<String, Pair<Integer, Integer>> metaMap = new HashMap<String, Pair<Integer, Integer>>();
                    String metaWhere = "Type=2 AND (Rating>0 OR PlayCount>0)";
                    if (lastModDate != 0) {
                        metaWhere += String.format(Locale.US, " AND (ModificationDate > %d)", newLastModDate);
                    }
                    try {
                        mediaCursor = sqlite.query("Media", new String[]{"Location", "Rating", "PlayCount"}, metaWhere, null, null, null, null);
                        if (mediaCursor != null) {
                            if (mediaCursor.getCount() == 0) {
                                log.info("scanAirSyncDatabase: no media with ratings or playCounts");
                            }
                            while (mediaCursor.moveToNext()) {
                                int rating = mediaCursor.isNull(1) ? 0 : mediaCursor.getInt(1);
                                int playCount = mediaCursor.isNull(2) ? 0 : mediaCursor.getInt(2);
                                // Ratings under 20 would become 0 after dividing, so they count as
                                // unrated. 80 maps back to 4, and 90 also maps to 4 because the
                                // division truncates.
                                if (rating < 20) rating = 0;
                                if (rating != 0 || playCount != 0) {
                                    // The map is keyed by Location, so when two rows share a
                                    // location the later one wins.
                                    metaMap.put(mediaCursor.getString(0), new Pair<Integer, Integer>(rating / 20, playCount));
                                }
                            }
                        }
                    } catch (Exception exc) {
                        log.error("scanAirSyncDatabase: error querying media user metadata", exc);
                    } finally {
                        MiscUtils.closeCursor(mediaCursor);
                    }

                    if (metaMap.size() > 0) {
                        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                        for (String localPath : metaMap.keySet()) {
                            long mediaId = findMediaIdByLocalPath(context, localPath);
                            if (mediaId == -1) {
                                log.info("error looking up mediaId: " + localPath);
                            } else {
                                Pair<Integer, Integer> meta = metaMap.get(localPath);
                                ContentValues values = new ContentValues(1);
                                // Zero values are left out, so an existing cloud player rating or
                                // play count is never cleared by this sync.
                                if (meta.first != 0) {
                                    values.put("UserRating", meta.first);
                                }
                                if (meta.second != 0) {
                                    values.put("PlayCount", meta.second);
                                }
                                Uri uri = NGMediaStore.MediaColumns.getMediaUri(mediaId);
                                ContentProviderOperation op = ContentProviderOperation.newUpdate(uri).withValues(values).build();
                                ops.add(op);
                            }
                        }
                        try {
                            resolver.applyBatch(NGMediaStore.AUTHORITY, ops);
                        } catch (Exception exc) {
                            log.error("error applying metadata from old database", exc);
                        }
                    }
                    Prefs.putLong(context, "AirSyncLastModificationDate2", newLastModDate);
                }

                try {
                    String[] columns = {"_id", "Name", "ModificationDate"};
                    mediaCursor = sqlite.query("MediaCollections", columns, "MediaCollectionType=0", null, null, null, null);
                    if (mediaCursor != null) {
                        while (mediaCursor.moveToNext()) {
                            long mediaCollectionId = mediaCursor.getLong(0);
                            String collectionName = mediaCursor.getString(1);
                            String collectionModDateString = mediaCursor.getString(2);
                            long collectionModDate = CollectionUtils2.parseTimestamp(collectionModDateString);
                            CloudFolder folder;
                            long cloudPlayerCollectionId = -1;
                            List<Pair<Long, CloudFolder>> cloudPlayerCollectionsPairs = CollectionUtils2.getCollectionsByName(context, collectionName);
                            if (cloudPlayerCollectionsPairs != null && cloudPlayerCollectionsPairs.size() > 0) {
                                Pair<Long, CloudFolder> cloudPlayerCollectionsPair = cloudPlayerCollectionsPairs.get(0);
                                cloudPlayerCollectionId = cloudPlayerCollectionsPair.first;
                                folder = cloudPlayerCollectionsPair.second;
                                // Equal dates also skip, so a collection is rewritten only when
                                // AirSync's copy is strictly newer. When several cloud player
                                // collections share the name, only the first is compared and
                                // updated.
                                if (folder.dateModified >= collectionModDate) {
                                    // skip if cloudPlayerCollection is newer
                                    continue;
                                }
                                folder.dateModified = collectionModDate;
                            } else {
                                folder = new CloudFolder();
                                folder.dateModified = collectionModDate;
                                folder.dateCreated = collectionModDate;
                                folder.name = collectionName;
                            }

                            // collect the playlist's item locations in play order

                            SQLiteQueryBuilder query = new SQLiteQueryBuilder();
                            query.setTables("MediaCollection_Media, Media");
                            query.appendWhere("MediaCollectionId=" + mediaCollectionId);
                            // The two appendWhere calls join into one WHERE clause that pairs each
                            // membership row with its Media row.
                            query.appendWhere(" AND Media._id = MediaCollection_Media.MediaId");

                            ArrayList<StringPair> items = new ArrayList<StringPair>();

                            String[] projection = {"Location"};
                            String sortOrder = "PlayOrder ASC";

                            Cursor itemsCursor = null;
                            try {
                                itemsCursor = query.query(sqlite, projection, null, null, null, null, sortOrder, null);
                                if (itemsCursor != null) {
                                    while (itemsCursor.moveToNext()) {
                                        final String location = itemsCursor.getString(0);
                                        // Only the location is kept. The playlist push later
                                        // matches Media rows against this second value.
                                        items.add(new StringPair(null, location));
                                    }
                                }
                            } catch (Exception exc) {
                                log.error("scanAirSyncDatabase: error querying items", exc);
                                // A failed member query leaves this collection untouched and moves
                                // on to the next one. The finally block still closes the items
                                // cursor.
                                continue;
                            } finally {
                                MiscUtils.closeCursor(itemsCursor);
                            }
                            // Members are replaced wholesale with the AirSync order, not merged.
                            folder.items = items;
                            if (cloudPlayerCollectionId == -1) {
                                CollectionUtils2.saveCollection(context, null, folder);
                            } else {
                                CollectionUtils2.updateCollection(context, null, cloudPlayerCollectionId, folder);
                            }
                        }
                    }
                } catch (Exception exc) {
                    log.error("scanAirSyncDatabase: error querying collections", exc);
                } finally {
                    MiscUtils.closeCursor(mediaCursor);
                }
            } else {
                // modifying an individual item and pushing changes to airsync db

                int media_update_lvl = 0;
                int playlist_update_lvl = 0;

                try {
                    if (context_key instanceof ContentEntry) {
                        // modifying track
                        ContentEntry contentEntry = (ContentEntry) context_key;
                        String localPath = getLocalPathById(context, contentEntry.id);
                        if (localPath != null) {
                            long mediaId = findMediaId(sqlite, localPath);
                            if (mediaId != -1) {
                                StringBuilder sb = new StringBuilder();
                                // deep copy values
                                final String nowTS = CollectionUtils2.nowTimestamp();
                                // The copy keeps the UserRating rename below from altering the
                                // caller's ContentEntry values.
                                final ContentValues values = new ContentValues(contentEntry.values);
                                for (String key : values.keySet())
                                    sb.append(key + "=" + (values.get(key) != null ? values.get(key).toString() : "null") + " ");
                                if (values.containsKey("UserRating")) {
                                    int UserRating = values.getAsInteger("UserRating");
                                    values.remove("UserRating");
                                    // The cloud player's UserRating is named Rating in AirSync and
                                    // scaled by 20, e.g. 3 becomes 60.
                                    values.put("Rating", UserRating * 20);
                                }
                                values.put("ModificationDate", nowTS);
                                final int rows = sqlite.update("Media", values, "_id=?", new String[]{String.valueOf(mediaId)});
                                if (rows != 1) {
                                    log.error("scanAirSyncDatabase: error updating track metadata in AirSync db");
                                } else {
                                    log.info("scanAirSyncDatabase: updated media item with " + sb.toString());
                                    // The push time is recorded as the last sync date so the next
                                    // full scan does not see this row as newer and copy the same
                                    // change back into the cloud player.
                                    Prefs.putLong(context, "AirSyncLastModificationDate2", CollectionUtils2.parseTimestamp(nowTS));
                                    media_update_lvl = 1;
                                }
                            } else {
                                log.info("scanAirSyncDatabase: media item not found in AirSync db, path=" + localPath);
                            }
                        }
                    } else if (context_key instanceof IdParcel) {
                        // modifying collection
                        Pair<Long, CloudFolder> pair = CollectionUtils2.getCollectionById(context, ((IdParcel) context_key).id);
                        if (pair != null) {
                            CloudFolder folder = pair.second;
                            List<StringPair> items = folder.items;
                            if (items != null) {
                                final ArrayList<Long> airSyncMediaIds = new ArrayList<Long>();
                                for (StringPair item : items) {
                                    Cursor mediaIdCursor = null;
                                    try {
                                        // This matches any Location ending in "/" followed by the
                                        // item's path. Only the first matching row is used, and
                                        // items with no match are left out of the pushed playlist.
                                        final String uri = "%/" + item.second;
                                        String[] projection = new String[]{"_id"};
                                        String selection = "Location LIKE ?";
                                        String[] selectionArgs = new String[]{uri};
                                        mediaIdCursor = sqlite.query("Media", projection, selection, selectionArgs, null, null, null);
                                        if (mediaIdCursor != null) {
                                            if (mediaIdCursor.moveToNext()) {
                                                airSyncMediaIds.add(mediaIdCursor.getLong(0));
                                            }
                                        }
                                    } catch (Exception exc) {
                                        log.error("scanAirSyncDatabase: error looking up mediaId", exc);
                                    } finally {
                                        MiscUtils.closeCursor(mediaIdCursor);
                                    }
                                }

                                if (airSyncMediaIds.size() > 0) {

                                    // find playlist in airsync db by name

                                    Cursor playlistCursor = null;
                                    long collectionId = -1;
                                    try {
                                        // The playlist is matched by name only. The first row with
                                        // that name is used, and when none exists a new collection
                                        // is created below.
                                        playlistCursor = sqlite.query("MediaCollections", new String[]{"_id"}, "Name=?", new String[]{folder.name}, null, null, null);
                                        if (playlistCursor != null) {
                                            if (playlistCursor.moveToNext()) {
                                                collectionId = playlistCursor.getLong(0);
                                            }
                                        }
                                    } catch (Exception exc) {
                                        log.error("scanAirSyncDatabase: error looking up collectionId", exc);
                                    } finally {
                                        MiscUtils.closeCursor(playlistCursor);
                                    }

                                    // insert/replace songs

                                    ContentValues values = null;
                                    // Old members are deleted and new ones inserted in one
                                    // transaction, so the AirSync playlist is either fully
                                    // replaced or left as it was.
                                    sqlite.beginTransaction();
                                    try {
                                        boolean createNew = collectionId == -1;
                                        // An existing collection keeps its row; only its members
                                        // and ModificationDate change.
                                        if (createNew) {
                                            values = new ContentValues();
                                            values.put("Signature", UUID.randomUUID().toString());
                                            // A new collection gets a fresh random Signature and a
                                            // Location built from its name, e.g. "music/Road
                                            // Trip.m3u".
                                            values.put("Location", "music/" + folder.name + ".m3u");
                                            values.put("Name", folder.name);
                                            values.put("ModificationDate", CollectionUtils2.formatTimestamp(folder.dateModified));
                                            values.put("ImportDate", CollectionUtils2.nowTimestamp());
                                            values.put("MediaCollectionType", 0);
                                            collectionId = sqlite.insert("MediaCollections", null, values);
                                        } else {
                                            sqlite.delete("MediaCollection_Media", "MediaCollectionId=?", new String[]{String.valueOf(collectionId)});
                                        }
                                        // One ContentValues serves every member. MediaCollectionId
                                        // stays fixed while MediaId and PlayOrder are overwritten
                                        // each pass, giving PlayOrder 0, 1, 2 in the cloud
                                        // folder's order.
                                        values = new ContentValues(3);
                                        values.put("MediaCollectionId", collectionId);
                                        int i = 0;

                                        for (long mediaId : airSyncMediaIds) {
                                            values.put("MediaId", mediaId);
                                            values.put("PlayOrder", i++);
                                            sqlite.insert("MediaCollection_Media", null, values);
                                        }
                                        // A new collection already got its ModificationDate in the
                                        // insert above.
                                        if (!createNew) {
                                            values = new ContentValues(1);
                                            values.put("ModificationDate", CollectionUtils2.formatTimestamp(folder.dateModified));
                                            sqlite.update("MediaCollections", values, "_id=?", new String[]{String.valueOf(collectionId)});
                                        }
                                        sqlite.setTransactionSuccessful();
                                        playlist_update_lvl = 1;
                                        log.info("updated AirSync playlist with latest members");
                                    } finally {
                                        sqlite.endTransaction();
                                    }
                                } else {
                                    log.info("unable to find playlist media in AirSync db");
                                }
                            }
                        }
                    }
                } catch (Exception exc) {
                    log.error("scanAirSyncDatabase: error pushing update to AirSync db", exc);
                } finally {
                    // The flags are read in finally, so a change already written still counts when
                    // a later step throws.
                    if (media_update_lvl > 0) {
                        success = true;
                    }
                    if (playlist_update_lvl > 0) {
                        success = true;
                    }
                }
            }
        } finally {
            // This runs on every exit once the db is open, including the early return for an empty
            // Media table.
            MiscUtils.closeQuietly(sqlite);
            CollectionUtils2.markDatabaseDone(context, db3);
        }

        // Only the single-item push can set success. A full import never resets the sync start
        // time.
        if (success) {
            SyncService.resetStartTime();
        }
    }
}
