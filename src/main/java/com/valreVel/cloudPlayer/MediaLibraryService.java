package com.valreVel.cloudPlayer;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.PowerManager;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;
import android.util.Pair;
import com.valreVel.providers.NGMediaStore;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import unnamed.CollectionUtils2;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import unnamed.MiscUtils;
import unnamed.OneDriveClient;
import unnamed.PathInfo;
import unnamed.AppSettings;

public class MediaLibraryService extends Service implements Handler.Callback {
    public static class ContentEntry implements Parcelable {

        public long id;
        public ContentValues values;

        public ContentEntry(long id, ContentValues values) {
            this.id = id;
            this.values = values;
        }

        public static final Creator<ContentEntry> CREATOR = new Creator<ContentEntry>() {

            @Override
            public ContentEntry createFromParcel(Parcel in) {
                return new ContentEntry(in);
            }

            @Override
            public ContentEntry[] newArray(int size) {
                return new ContentEntry[size];
            }
        };

        /**
         * Fields must be read in the order writeToParcel writes them: id, then values.
         */
        private ContentEntry(Parcel in) {
            this.id = in.readLong();
            this.values = in.readParcelable(null);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order must stay id then values to match the Parcel constructor.
            dest.writeLong(this.id);
            dest.writeParcelable(this.values, 0);
        }
    }

    public static class IdParcel implements Parcelable {

        public long id;

        public IdParcel(long id) {
            this.id = id;
        }

        public static final Creator<IdParcel> CREATOR = new Creator<IdParcel>() {

            @Override
            public IdParcel createFromParcel(Parcel in) {
                return new IdParcel(in);
            }

            @Override
            public IdParcel[] newArray(int size) {
                return new IdParcel[size];
            }
        };

        private IdParcel(Parcel in) {
            this.id = in.readLong();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.id);
        }
    }

    public static class LibraryEvent {}

    private static final Logger log = LoggerFactory.getLogger("MediaLibraryService");

    private static final String[] AUDIO_EXTENSIONS = {
            "m4a", "mp3", "flac", "ogg", "opus", "wav", "aac", "wma", "m4b", "dsf"
    };
    private static final String[] VIDEO_EXTENSIONS = {"mp4", "m4v", "mkv"};
    private static final String[] PLAYLIST_EXTENSIONS = {"m3u", "m3u8"};
    private static boolean sInitialized = false;
    private static String sMusicSelection = "is_music == 1";
    private static Object sLock = new Object();

    private SQLiteDatabase database = null;
    private List<String> folderList = null;
    private List<String> nameList = null;
    private List<String> pathList = null;
    private PowerManager.WakeLock wakeLock = null;
    private HandlerThread handlerThread = null;
    private Handler workerHandler = null;
    private Handler mainHandler = null;
    /**
     * volatile so a change made on one thread is seen by reads on another. -1 is the starting
     * value.
     */
    private volatile int scanState = -1;

    static class ImportState {
        public long sourceId = -1;
        public NGMediaStore.SourceType sourceType = null;
        public ArrayList<String> pendingPaths = null;
        public ArrayList<String> existingNames = null;

        private ImportState() {}
    }

    /**
     * Reads paths from column 0, starting at the cursor's current position. The cursor is left
     * open for the caller.
     */
    private int importLocalPaths(Context context, Cursor paths, final long sourceId) {
        ArrayList<String> existingNames = querySignaturesBySource(context, "LocalPath", sourceId);

        if (existingNames == null) {
            log.error("error getting local paths");
            return -1;
        }

        ArrayList<String> pendingPaths = new ArrayList<>();

        while (paths.moveToNext()) {
            String localPath = paths.getString(0);

            // The duplicate check ignores case, so paths that differ only in case are imported
            // once.
            String lowercase = localPath.toLowerCase();
            if (existingNames.contains(lowercase))
                continue;

            if (!PathInfo.isReadableFile(localPath))
                continue;

            // Recording the path here skips repeats within the same cursor.
            existingNames.add(lowercase);
            pendingPaths.add(localPath);
        }

        // Returns -1 when the existing paths cannot be read, otherwise the number of rows
        // inserted.
        return importFiles(context, pendingPaths, sourceId);
    }

    private static int bulkInsertValues(Context context, ArrayList<ContentValues> values) {
        ContentResolver cr = context.getContentResolver();
        int rowsInserted = cr.bulkInsert(NGMediaStore.MediaColumns.CONTENT_URI,
                values.toArray(new ContentValues[values.size()]));

        // A short insert is only logged. The real count is returned and added to the totals.
        if (rowsInserted != values.size())
            log.error("unexpected rowsInserted=" + rowsInserted);
        return rowsInserted;
    }

    private int importFiles(Context context, List<String> files, final long sourceId) {
        // An empty list returns 0 before any signature query is made.
        if (files.size() == 0)
            return 0;

        // get all signatures for duplicate check
        ArrayList<String> signatures = querySignaturesByType(context, NGMediaStore.MediaType.Audio);
        // -1 signals that the signature query failed, as opposed to 0 for nothing imported.
        if (signatures == null) {
            log.error("error getting signatures");
            return -1;
        }

        int totalInserted = 0;

        int totalFiles = files.size();
        ArrayList<ContentValues> valuesQueue = new ArrayList<>();

        for (int itemsProcessed = 0; itemsProcessed < totalFiles; itemsProcessed++) {
            final String file = files.get(itemsProcessed);
            try {
                final File f = new File(file);

                final String folderPath = PathInfo.getPathRelativeToExternal(context, f.getParent());
                if (CollectionUtils2.isBannedFolder(context, folderPath)) {
                    log.info("skipping banned folder: " + f.getPath());
                    continue;
                }

                MediaItem item = new MediaItem(f);
                ContentValues values = buildValues(context, item);
                if (values == null) {
                    continue;
                }

                String signature = values.getAsString("Signature");

                // if it already exists locally...
                if (signatures.contains(signature)) {
                    // A signature can match a library entry whose file no longer exists. In that
                    // case the entry is pointed at this file instead of a new row being added. If
                    // the entry's path is still readable, or no record or path is found, the file
                    // is skipped.
                    MediaRecord mi = queryMediaInfoBySignature(context, signature);
                    // skip item if the existing path is not missing
                    if (mi != null && mi.path != null) {
                        if (!PathInfo.isReadableFile(mi.path)) {
                            // existing entry was orphaned, update localPath
                            updateLocalPath(context, mi.id, file, folderPath);
                            log.info("updated localPath on orphaned entry: signature=" + signature + ", path=" + file);
                            continue;
                        }
                    }
                    log.info("skipping local duplicate: signature=" + signature + ", path=" + file);
                    continue;
                }

                // add signature to set
                signatures.add(signature);

                if (item.artwork != null) {
                    MetadataService.storeArtwork(context, signature, item.artwork);
                }

                values.put("SourceId", sourceId);
                values.put("LocalPath", file);
                if (folderPath != null) {
                    values.put("FolderPath", folderPath);
                }

                valuesQueue.add(values);
            } catch (Exception e) {
                log.error("error importing audio file: " + file, e);
                continue;
            }

            // Reached only for files that were queued. Skipped and failed files do not advance the
            // notification.
            showScanNotification(context, NGMediaStore.SourceType.Local, itemsProcessed + 1, totalFiles);

            // Flushes in batches of four: the queue is inserted as soon as it holds more than
            // three rows.
            if (valuesQueue.size() > 3) {
                final int rowsInserted = bulkInsertValues(context, valuesQueue);
                totalInserted += rowsInserted;
                valuesQueue.clear();
            }
        }

        if (valuesQueue.size() != 0) {
            final int rowsInserted = bulkInsertValues(context, valuesQueue);
            totalInserted += rowsInserted;
            valuesQueue.clear();
        }

        return totalInserted;
    }

    private int importOneDrive(Context context, boolean isCloudImport, final boolean isSyncScan) {

        final NGMediaStore.SourceType type = NGMediaStore.SourceType.OneDrive;

        // check to see if signed in
        String currentUserId = AppSettings.getOneDriveUserId(context);
        OneDriveClient client = AppSettings.getOneDriveAccount(context);
        // Signed out: the stored cursor and user id are cleared, and that user's source is
        // deleted. Nothing is imported.
        if (client == null) {
            if(currentUserId != null) {
                AppSettings.setOneDriveCursor(context, currentUserId, null);
                AppSettings.setOneDriveUserId(context, null);
                deleteSource(context, type, currentUserId);
            }
            return 0;
        }

        // The user id is fetched from the API only when none is stored yet. An empty id aborts the
        // import.
        if (currentUserId == null) {
            OneDriveClient.DriveInfo driveInfo = client.getDriveInfo();
            if (driveInfo == null) {
                log.error("error getting " + type + " info");
                return 0;
            }
            currentUserId = driveInfo.userId;
            if(TextUtils.isEmpty(currentUserId)) {
                log.error(type + " driveInfo has empty userId");
                return 0;
            }
            // if we just fetched the userId from the API, store it
            AppSettings.setOneDriveUserId(context, currentUserId);
        }

        ImportState state = buildSnapshot(context, type, currentUserId);
        if (state == null)
            return 0;

        // Progress starts at 0 of 0 before any page is fetched.
        sendDelayedProgress(type, 0, 0);

        final String prevToken = AppSettings.getOneDriveCursor(context, currentUserId);
        if (prevToken == null) {
            if (!isCloudImport) {
                log.info(type + " first time import");
            }
        }

        // query cloud files and insert into media database
        int totalInserted = 0;
        long lastProgressTime = 0;

        ArrayList<OneDriveClient.DriveItem> pendingPlaylistFiles = null;

        ArrayList<ContentValues> valuesQueue = new ArrayList<>();
        OneDriveClient.ItemPathResolver resolver = new OneDriveClient.ItemPathResolver();

        // cloud imports start without the stored delta token and so scan everything
        resolver.deltaToken = isCloudImport ? null : prevToken;

        do {
            if(!client.getChanges(resolver, getKnownNames(), state.existingNames)) {
                // error getting query result
                break;
            }

            // Trashed items on this page are deleted before the page's new items are queued.
            deleteMissingItems(context, state, resolver.trashedIds);

            for (OneDriveClient.DriveItem item : resolver.items) {

                // Playlist files are held back and imported only after all media rows are inserted
                // and finishScan has run.
                if(isPlaylistFile(item.name)) {
                    if(pendingPlaylistFiles == null) {
                        pendingPlaylistFiles = new ArrayList<>();
                    }
                    pendingPlaylistFiles.add(item);
                    continue;
                }

                final String itemId = item.id.toLowerCase();

                // skip if cloud file is in the local list
                if (state.existingNames.contains(itemId))
                    continue;

                // skip a file if one with the same name and size is already in the library
                if (isDuplicateFile(context, item.name, item.size)) {
                    log.info("skipping duplicate from " + type + ": " + item.name);
                    continue;
                }

                // get latest reference to use in the loop
                if ((client = AppSettings.getOneDriveAccount(context)) == null) {
                    break;
                }

                // abort if we need Internet but don't have it available
                if (!isSyncScan && !AppSettings.isArtworkEnabled(context)) {
                    log.info("aborting " + type + " import because !canUseData");
                    client = null;
                    break;
                }

                final String parentPath = resolver.getPath(item.parentId);

                MediaItem artwork = new MediaItem(null, item.name, item.size, item.mimeType, item.metadata, item.id, parentPath);
                // without metadata, fall back to the content uri unless the metadata can be loaded another way
                if (item.metadata == null && !loadCloudMetadata(state.sourceType, artwork)) {
                    artwork.source = item.getContent();
                    if (artwork.source == null) {
                        log.error("error getting " + type + " uri: " + item.name);
                        continue;
                    }
                }

                // build the row; skip the item if that fails
                ContentValues values = buildMediaValues(context, state, artwork);
                if (values == null) {
                    continue;
                }

                valuesQueue.add(values);
                state.existingNames.add(itemId);
                // The count includes queued rows that are not yet inserted. A total of 0 is passed
                // because the overall size is not known while paging.
                showScanNotification(context, type, totalInserted + valuesQueue.size(), 0);

                // Rows are flushed only when more than three are queued and more than 250 ms have
                // passed since the last flush. Otherwise the queue keeps growing, and whatever is
                // left is inserted after the page loop.
                if (valuesQueue.size() > 3 && (System.currentTimeMillis() - lastProgressTime > 250)) {
                    final int rowsInserted = bulkInsertValues(context, valuesQueue);
                    totalInserted += rowsInserted;
                    lastProgressTime = System.currentTimeMillis();
                    valuesQueue.clear();
                }
            }

            // A null client means the scan stopped early (signed out, or no data allowed). The
            // delta token is then not saved, so the next scan starts again from the last stored
            // token.
            if(client != null) {
                // keep the stored delta token, except on a cloud import after an earlier one
                if (!isCloudImport || prevToken == null) {
                    AppSettings.setOneDriveCursor(context, currentUserId, resolver.deltaToken);
                }
            }
        } while(client != null && resolver.hasMorePages());

        if (valuesQueue.size() != 0) {
            final int rowsInserted = bulkInsertValues(context, valuesQueue);
            totalInserted += rowsInserted;
            valuesQueue.clear();
        }

        if(client != null) {
            log.info(type + " imported " + totalInserted + " new items (" + (isCloudImport || prevToken == null ? "full scan" : "changes only") + ")");
        }

        // finishScan runs even when the import was aborted.
        finishScan(context, totalInserted);

        // process pending playlist files
        if(client != null && pendingPlaylistFiles != null) {
            HashMap<Long, String> existingNames = loadNamesByType(context);
            if (existingNames == null) {
                return totalInserted;
            }

            for (OneDriveClient.DriveItem item : pendingPlaylistFiles) {

                String name = PathInfo.stripExtension(item.name);
                // Playlists are matched by file name without its extension, against the names
                // loadNamesByType returns.
                if(existingNames.containsValue(name)) {
                    // skip playlists we've already imported
                    continue;
                }
                Pair<Uri, Map<String,String>> content = item.getContent();
                if(content == null) {
                    log.error("error getting " + type + " uri: " + item.name);
                    continue;
                }
                importPlaylist(context, name, content.first, content.second);
            }
        }

        return totalInserted;
    }
    /**
     * With info null, sources are matched by type alone. When several rows match, the first one's
     * id is used.
     */
    private static long getOrCreateSourceId(Context context, NGMediaStore.SourceType type, String info) {
        long sourceId = -1;
        Cursor c = null;
        try {
            ContentResolver cr = context.getContentResolver();
            String selection = info != null ? "Type=? AND Info=?" : "Type=?";
            String typeValue = String.valueOf(type.getValue());
            String[] selectionArgs = info != null ? new String[]{typeValue, info} : new String[]{typeValue};

            c = cr.query(NGMediaStore.SourceColumns.CONTENT_URI,
                    new String[]{"_id"}, selection, selectionArgs, null);

            if (c == null) {
                log.error("null cursor when querying source");
                // -1 is returned when the query gives no cursor.
                return sourceId;
            }

            if (c.getCount() == 0) {
                ContentValues values = new ContentValues();
                values.put("Type", type.getValue());
                if (info != null) {
                    values.put("Info", info);
                }
                final Uri uri = cr.insert(NGMediaStore.SourceColumns.CONTENT_URI, values);
                // get source ID from returned URI
                sourceId = Long.parseLong(uri.getPathSegments().get(1));
            } else if (c.moveToNext()) {
                sourceId = c.getLong(0);
            }
        } finally {
            if (c != null)
                c.close();
        }
        return sourceId;
    }

    /**
     * Looks for an exact Location match first, then for any Location ending in "/" plus the file
     * name. Returns the first id found, or -1.
     */
    private long findMediaId(SQLiteDatabase mediaDb, String mediaPath) {
        // Try an exact path match first
        Cursor c = null;
        try {
            c = mediaDb.query("Media", new String[]{"_id"}, "Location=?",
                    new String[]{mediaPath}, null, null, null);
            if (c != null && c.moveToNext()) return c.getLong(0);
        } catch (Exception e) {
            log.error("scanAirSyncDatabase: error looking up mediaId", e);
        } finally {
            MiscUtils.closeCursor(c);
        }

        // Fallback: match on the file name alone
        c = null;
        try {
            // For "/a/b/song.mp3" the pattern becomes "%/song.mp3".
            String filename = new File(mediaPath).getName();
            c = mediaDb.query("Media", new String[]{"_id"},
                    "Location LIKE ?", new String[]{"%/" + filename}, null, null, null);
            if (c != null && c.moveToNext()) return c.getLong(0);
        } catch (Exception e) {
            log.error("scanAirSyncDatabase: error looking up mediaId", e);
        } finally {
            MiscUtils.closeCursor(c);
        }

        return -1;
    }

    private static final String[] MEDIA_COLUMNS = {
        "SourceType",
        "RemoteId",
        "LocalPath",
        "RemotePath",
        "Type",
        "MimeType",
        "AudioCodec",
        "Title",
        "ArtistName",
        "ComposerName",
        "AlbumName",
        "AlbumArtistName",
        "GenreName",
        "TrackNumber",
        "Duration",
        "Year",
        "UserRating",
    };

    static class MediaRecord {
        protected long id;
        protected String name;
        protected String path;

        private MediaRecord() {}
    }

    static class MediaItem {
        public Pair<Uri, Map<String, String>> source;
        public String remoteId;
        public String name;
        public String album;
        public long size;
        public String mimeType;
        public MediaMetadataCompat metadata;
        public boolean cached;
        public byte[] artwork;

        // cloud import
        public MediaItem(Pair<Uri, Map<String, String>> mediaUri, String name, long size, String mimeType, MediaMetadataCompat metadata, String id, String album) {
            this.source = mediaUri;
            this.name = name;
            this.size = size;
            this.mimeType = mimeType;
            this.metadata = metadata;
            this.remoteId = id;
            this.album = album;
        }

        // import from local file
        public MediaItem(File file) {
            // The header map is null for local files, because no request headers are needed.
            this.source = new Pair<>(Uri.fromFile(file), null);
            this.name = file.getName();
            this.size = file.length();
        }
    }
}
