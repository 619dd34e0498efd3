package com.valreVel.cloudPlayer;

import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.media.MediaMetadataCompat;
import android.util.Pair;
import com.valreVel.providers.NGMediaStore;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import unnamed.AppSettings;
import unnamed.CollectionUtils2;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import unnamed.MiscUtils;
import unnamed.Prefs;
import unnamed.StorageUtils;

// Service that imports local and cloud media into the media library and keeps playlists in sync.
public class MediaLibraryService extends Service implements Handler.Callback {
    private static final String[] AUDIO_EXTENSIONS = {"m4a", "mp3", "flac", "ogg", "opus", "wav", "aac", "wma", "m4b", "dsf"};
    private static final Logger log = LoggerFactory.getLogger("MediaLibraryService");
    private static final String[] VIDEO_EXTENSIONS = {"mp4", "m4v", "mkv"};
    private static Object lock = new Object();
    private List<String> cachedNames = null;
    private PowerManager.WakeLock wakeLock = null;

    static class ImportState {
        public ArrayList<String> existingNames = null;
        public ArrayList<String> pendingPaths = null;
        /**
         * -1 marks a source id that has not been set.
         */
        public long sourceId = -1;
        public NGMediaStore.SourceType sourceType = null;

        private ImportState() {
        }
    }

    static class MediaItem {
        public boolean cached;
        public byte[] artwork;
        public MediaMetadataCompat metadata;
        public String mimeType;
        public String name;
        public Pair<Uri, Map<String, String>> source;
        public long size;
        public String remoteId;
        public String revision;

        public MediaItem(Pair<Uri, Map<String, String>> fileSource, String fileName, long fileSize, String fileMime, MediaMetadataCompat fileMetadata,
                String remoteId, String revision) {
            this.source = fileSource;
            this.name = fileName;
            this.size = fileSize;
            this.mimeType = fileMime;
            this.metadata = fileMetadata;
            this.remoteId = remoteId;
            this.revision = revision;
        }

        public MediaItem(File file) {
            // This constructor leaves metadata, mimeType and remoteId null. File.length() gives 0
            // for a missing file.
            this.source = new Pair(Uri.fromFile(file), (Map<String, String>) null);
            this.name = file.getName();
            this.size = file.length();
        }
    }

    static class MediaRecord {
        protected long id;
        protected String name;
        protected String path;

        private MediaRecord() {
        }
    }

    public static class MediaUpdate implements Parcelable {
        public static final Parcelable.Creator<MediaUpdate> CREATOR = new Parcelable.Creator<MediaUpdate>() {
            @Override
            public MediaUpdate createFromParcel(Parcel parcel) {
                return new MediaUpdate(parcel);
            }

            @Override
            public MediaUpdate[] newArray(int size) {
                return new MediaUpdate[size];
            }
        };
        public long mediaId;
        public ContentValues values;

        public MediaUpdate(long mediaId, ContentValues values) {
            this.mediaId = mediaId;
            this.values = values;
        }

        private MediaUpdate(Parcel parcel) {
            mediaId = parcel.readLong();
            // Fields are read in the order writeToParcel writes them, mediaId then values; the two
            // methods must change together.
            values = (ContentValues) parcel.readParcelable(null);
        }

        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeLong(mediaId);
            parcel.writeParcelable(values, 0);
        }
    }

    public static class MediaDeletion implements Parcelable {
        public static final Parcelable.Creator<MediaDeletion> CREATOR = new Parcelable.Creator<MediaDeletion>() {
            @Override
            public MediaDeletion createFromParcel(Parcel parcel) {
                return new MediaDeletion(parcel);
            }

            @Override
            public MediaDeletion[] newArray(int size) {
                return new MediaDeletion[size];
            }
        };
        public long mediaId;

        public MediaDeletion(long mediaId) {
            this.mediaId = mediaId;
        }

        private MediaDeletion(Parcel parcel) {
            mediaId = parcel.readLong();
        }

        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeLong(mediaId);
        }
    }

    public static class MediaChanged {
    }

    private long findMediaIdByRemoteId(Context context, long sourceId, String remoteId) {
        ContentResolver cr = context.getContentResolver();
        // RemoteId is compared with LIKE rather than "=", so wildcard characters in remoteId take
        // effect. Returns -1 when there is no row, the cursor is null, or the query throws.
        Cursor c = cr.query(NGMediaStore.MediaColumns.CONTENT_URI, new String[]{"_id"}, "SourceId=? AND RemoteId LIKE ?",
                new String[]{String.valueOf(sourceId), String.valueOf(remoteId)}, null);
        try {
            if (c != null && c.moveToNext()) {
                return c.getLong(0);
            }
            return -1;
        } catch (Exception ex) {
            log.error("getMediaId error", ex);
            return -1;
        } finally {
            MiscUtils.closeQuietly(c);
        }
    }

    private static long findMediaIdByLocalPath(Context context, String localPath) {
        ContentResolver cr = context.getContentResolver();
        Cursor c = null;
        try {
            Uri uri = NGMediaStore.MediaColumns.CONTENT_URI;
            // A relative path becomes a suffix pattern: "Music/a.mp3" turns into "%/Music/a.mp3"
            // and matches any stored absolute path ending that way, with the first row winning.
            // Any % or _ in the path also acts as a LIKE wildcard.
            if (!localPath.startsWith("/")) {
                localPath = "%/" + localPath;
            }
            c = cr.query(uri, new String[]{"_id"}, "LocalPath LIKE ?", new String[]{localPath}, null, null);
            if (c != null && c.moveToNext()) {
                return c.getLong(0);
            }
            return -1;
        } finally {
            MiscUtils.closeQuietly(c);
        }
    }

    /**
     * Returns null both when no row has this id and when the query fails.
     */
    private static String getLocalPathById(Context context, long id) {
        ContentResolver cr = context.getContentResolver();
        Cursor c = null;
        try {
            c = cr.query(NGMediaStore.MediaColumns.CONTENT_URI, new String[]{"LocalPath"}, "_id=?",
                    new String[]{String.valueOf(id)}, null);
            if (c != null && c.moveToNext()) {
                return c.getString(0);
            }
            return null;
        } catch (Exception e) {
            log.error("error looking up local media path", e);
            return null;
        } finally {
            MiscUtils.closeQuietly(c);
        }
    }

    public static void prepareAirSyncDatabase(Context context) {
        // Everything below runs under the class-wide static lock, so two callers never swap or
        // seed the database at the same time.
        synchronized (lock) {
            File root = StorageUtils.getValreVelDir(context);
            log.info("sync dir: " + root.getPath());
            File androidDataDir = new File(root, "valreVel");
            File dbFile = new File(androidDataDir, "MediaDatabase.sqlite3");
            File dbNewFile = new File(androidDataDir, "MediaDatabase.sqlite3.new");
            File dbNewFileValid = new File(androidDataDir, "MediaDatabase.sqlite3.valid");
            // The .new database replaces the current one only when the .valid marker also exists,
            // so an unfinished .new file is left alone. The marker is deleted only after a
            // successful rename, so a failed rename is tried again on the next call.
            if (dbNewFile.exists() && dbNewFileValid.exists()) {
                if (dbFile.exists()) {
                    // The old file is removed first because File.renameTo can fail when the target
                    // already exists on some file systems.
                    dbFile.delete();
                }
                if (!dbNewFile.renameTo(dbFile)) {
                    log.error("prepAirSyncDatabase: error renaming .new database file");
                } else {
                    log.info("prepAirSyncDatabase: renamed .new database file");
                    dbNewFileValid.delete();
                }
            }
            if (!dbFile.exists()) {
                // mkdir creates a single level, so if the sync root itself is missing this fails
                // and the copy below runs anyway and logs its own error.
                if (!androidDataDir.exists() && !androidDataDir.mkdir()) {
                    log.error("prepAirSyncDatabase: cannot create dir: " + androidDataDir.getPath());
                }
                InputStream iis = null;
                try {
                    iis = context.getAssets().open("sql/AirSync.sqlite3");
                    if (!StorageUtils.copyToFile(iis, dbFile)) {
                        log.error("prepAirSyncDatabase: error seeding " + dbFile.getPath());
                    }
                } catch (Exception e) {
                    log.error("prepAirSyncDatabase: error seeding AirSync db file", e);
                } finally {
                    MiscUtils.closeQuietly(iis);
                }
            }

            // This is a one-time cleanup gated by the PrunedMtpEntries preference. The flag is set
            // even when a volume's delete threw, so that volume is not retried. MediaStore.Files
            // needs API 11.
            if (Build.VERSION.SDK_INT >= 11 && !Prefs.getBoolean(context, "PrunedMtpEntries", false)) {
                File[] sdcardPaths = StorageUtils.getStorageRoots(context);
                for (File sdcard : sdcardPaths) {
                    try {
                        context.getContentResolver().delete(MediaStore.Files.getContentUri("external"), "_data LIKE ?",
                                new String[]{sdcard.getPath() + File.separator + "valreVel%"});
                    } catch (Exception e) {
                        log.error("prepAirSyncDatabase: error pruning MTP entries", e);
                    }
                }
                Prefs.putBoolean(context, "PrunedMtpEntries", true);
            }
            for (File volumeDir : getHiddenVolumeDirs(context)) {
                CollectionUtils2.scanPath(context, volumeDir);
            }
            try {
                File playerMarker = new File(androidDataDir, "androidPlayer");
                if (!playerMarker.exists()) {
                    playerMarker.createNewFile();
                } else {
                    // grow and shrink the marker file so its modification time changes
                    RandomAccessFile raf = new RandomAccessFile(playerMarker, "rw");
                    long len = raf.length();
                    raf.setLength(len + 1);
                    raf.setLength(len);
                    raf.close();
                }
            } catch (Exception e2) {
                log.error("prepAirSyncDatabase: error creating androidPlayer file", e2);
            }
            CollectionUtils2.scanPath(context, androidDataDir);
        }
    }

    /**
     * Only file: URIs are handled. A directory is imported as a folder; a single file only when
     * its name passes the audio or playlist check, and any other file is ignored.
     */
    private void scanUri(Context context, Uri uri) {
        String str = "file";
        String scheme = uri.getScheme();
        if (str.equals(scheme)) {
            File item = new File(uri.getPath());
            if (item.isDirectory()) {
                importMediaFromFolder(context, item);
            } else if (isAudioFile(item.getName())) {
                importMediaFile(context, item);
            } else if (isPlaylistFile(item.getName())) {
                importPlaylist(context, item);
            }
            return;
        }
        log.info("scanUri: unsupported scheme=" + scheme);
    }

    /**
     * The flags are a bit set: 1 forces the import, 2 imports with credentials, and 4 downloads
     * the cloud database first. For example, flags=5 is a forced import preceded by the database
     * download.
     */
    private void importMediaFromCloudStorage(Context context, NGMediaStore.SourceType sourceType, int flags) {
        log.info("importMediaFromCloudStorage: " + sourceType + " flags=" + flags);
        boolean useCredential = (flags & 2) != 0;
        boolean force = (flags & 1) != 0;
        // Unforced runs stop here when AppSettings.isArtworkEnabled is false, so nothing is
        // locked, imported or uploaded.
        if (!force && !AppSettings.isArtworkEnabled(context)) {
            log.info("aborting auto-import, cellular data use is disabled");
            return;
        }
        if ((flags & 4) != 0) {
            downloadCloudDatabase(context);
        }
        WifiManager.WifiLock wifiLock = null;
        int numImported = 0;
        int uid = android.os.Process.myUid();
        // TrafficStats returns -1 when per-uid counting is unsupported; the byte delta is logged
        // only when both start values are valid.
        long startTx = TrafficStats.getUidTxBytes(uid);
        long startRx = TrafficStats.getUidRxBytes(uid);
        try {
            WifiManager wm = (WifiManager) context.getSystemService("wifi");
            if (wm != null) {
                // Mode 3 is WIFI_MODE_FULL_HIGH_PERF. The lock is released in the finally block
                // even if an import throws.
                wifiLock = wm.createWifiLock(3, "CloudPlayerImport");
                if (wifiLock != null) {
                    wifiLock.acquire();
                }
            }

            // A null sourceType imports from all three providers, in the order Dropbox, OneDrive,
            // then Google Drive.
            if (sourceType == null || sourceType == NGMediaStore.SourceType.Dropbox) {
                // With credentials and a saved cursor or change token, a non-credential import
                // runs first and the credentialed one follows; counts from both calls are summed.
                if (useCredential) {
                    String accountId = AppSettings.getDropboxAccountId(context);
                    if (accountId != null && AppSettings.getDropboxCursor(context, accountId) != null) {
                        numImported += importDropbox(context, false, force);
                    }
                }
                numImported += importDropbox(context, useCredential, force);
            }
            if (sourceType == null || sourceType == NGMediaStore.SourceType.OneDrive) {
                if (useCredential) {
                    String accountId = AppSettings.getOneDriveAccountId(context);
                    if (accountId != null && AppSettings.getOneDriveCursor(context, accountId) != null) {
                        numImported += importOneDrive(context, false, force);
                    }
                }
                numImported += importOneDrive(context, useCredential, force);
            }
            if (sourceType == null || sourceType == NGMediaStore.SourceType.GoogleDrive) {
                if (useCredential) {
                    String accountId = AppSettings.getGoogleDriveAccountId(context);
                    if (accountId != null && AppSettings.getGoogleDriveChangeToken(context, accountId) != null) {
                        numImported += importGoogleDrive(context, false, force);
                    }
                }
                numImported += importGoogleDrive(context, useCredential, force);
            }
        } finally {
            if (wifiLock != null) {
                wifiLock.release();
            }
        }
        if (startTx == -1 || startRx == -1) {
            log.info("TrafficStats not supported");
        } else {
            long newTx = TrafficStats.getUidTxBytes(uid);
            long newRx = TrafficStats.getUidRxBytes(uid);
            log.info("importMediaFromCloudStorage tx=" + (newTx - startTx) + ", rx=" + (newRx - startRx));
        }
        // The offline cache starts only when at least one item was imported in this run.
        if (AppSettings.isCloudLinked(context)) {
            if (numImported > 0) {
                DownloadService.startOfflineCache(context);
            }
            if (force || AppSettings.isArtworkEnabled(context)) {
                uploadMetadataDatabase(context);
            }
        }
    }

    private void deleteSource(Context context, NGMediaStore.SourceType sourceType, String path) {
        long sourceId = getOrCreateSourceId(context, sourceType, path);
        if (sourceId == -1) {
            log.error("deleteSource failed to get sourceId");
            return;
        }
        context.getContentResolver().delete(NGMediaStore.SourceColumns.getSourceUri(sourceId), null, null);
    }

    /**
     * The single file is imported only when its lowercased path is not already in the local
     * source's LocalPath list.
     */
    private void importMediaFile(Context context, File file) {
        String filePath = file.getPath();
        log.info("importMediaFile: " + filePath);
        long sourceId = getOrCreateSourceId(context, NGMediaStore.SourceType.Local, null);
        if (sourceId == -1) {
            log.error("error getting local sourceId, aborting media import");
            return;
        }
        ArrayList<String> localMediaPaths = querySignaturesBySource(context, "LocalPath", sourceId);
        if (localMediaPaths == null) {
            log.error("error getting local paths");
            return;
        }
        if (!localMediaPaths.contains(filePath.toLowerCase())) {
            ArrayList<String> paths = new ArrayList<>();
            paths.add(filePath);
            finishScan(context, importFiles(context, paths, sourceId));
        }
    }

    /**
     * SystemClock.sleep blocks the calling thread for one second, so this must not run on the main
     * thread.
     */
    public static void syncPlaylists(Context context, boolean allowNew) {
        if (!AppSettings.isLocalMediaImportEnabled(context)) {
            return;
        }
        SystemClock.sleep(1000);
        HashMap<Long, String> localPlaylistNames = loadNamesByType(context);
        if (localPlaylistNames == null) {
            return;
        }
        ArrayList blacklist = null;
        // When allowNew is set, the app's own playlist directory is passed to findPlaylists as a
        // blacklist.
        if (allowNew) {
            blacklist = new ArrayList<>();
            blacklist.add(CollectionUtils2.getPlaylistDirectory(context));
        }
        HashMap<String, ArrayList<String>> playlistDefinitions = CollectionUtils2.findPlaylists(context, blacklist);
        if (playlistDefinitions == null) {
            return;
        }
        boolean updateExisting = AppSettings.isPlaylistAutoImport(context);
        // With auto-import off, definitions whose names match existing playlists are dropped, so
        // only new names are created.
        if (!updateExisting) {
            for (String name : localPlaylistNames.values()) {
                playlistDefinitions.remove(name);
            }
        }
        if (playlistDefinitions.size() == 0) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        for (String name : playlistDefinitions.keySet()) {
            Uri collectionUri = null;
            Uri existingCollectionUri = null;
            if (updateExisting) {
                // The first existing playlist whose name equals the definition name is the one
                // updated.
                for (Long id : localPlaylistNames.keySet()) {
                    if (name.equals(localPlaylistNames.get(id))) {
                        collectionUri = NGMediaStore.CollectionColumns.CollectionMemberColumns.getCollectionMembersUri(id.longValue());
                        existingCollectionUri = NGMediaStore.CollectionColumns.getCollectionUri(id.longValue());
                        break;
                    }
                }
            }
            String dateAdded = CollectionUtils2.getTimestamp();
            ContentValues values = new ContentValues();
            values.put("DateModified", dateAdded);
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            if (existingCollectionUri == null) {
                values.put("Name", name);
                values.put("SortName", name);
                values.put("Type", Integer.valueOf(NGMediaStore.PlaylistType.Normal.getValue()));
                values.put("DateAdded", dateAdded);
                Uri newCollection = resolver.insert(NGMediaStore.CollectionColumns.CONTENT_URI, values);
                if (newCollection == null) {
                    log.error("error inserting playlist: " + name);
                    continue;
                }
                log.info("created new playlist: " + name);
                // The new id is path segment 1 of the returned URI; for example, a path of
                // "/collections/42" yields 42.
                collectionUri = NGMediaStore.CollectionColumns.CollectionMemberColumns.getCollectionMembersUri(
                        Long.parseLong((String) newCollection.getPathSegments().get(1)));
            } else {
                log.info("updating datetime on existing playlist: " + name);
                // The delete comes before the member inserts in the same batch, so an existing
                // playlist's members are replaced, not merged.
                operations.add(ContentProviderOperation.newDelete(collectionUri).build());
                operations.add(ContentProviderOperation.newUpdate(existingCollectionUri).withValues(values).build());
            }
            // PlayOrder starts at 0 and follows the order of the signatures in the definition.
            int order = 0;
            for (String signature : playlistDefinitions.get(name)) {
                ContentValues values2 = new ContentValues();
                values2.put("Signature", signature);
                values2.put("PlayOrder", Integer.valueOf(order));
                operations.add(ContentProviderOperation.newInsert(collectionUri).withValues(values2).build());
                order++;
            }
            // The list is empty only for a new playlist with no signatures, and that playlist row
            // was already inserted above.
            if (operations.size() > 0) {
                try {
                    resolver.applyBatch(NGMediaStore.authority, operations);
                } catch (Exception e) {
                    // A failed batch is logged and the loop moves on, so a newly inserted playlist
                    // row stays in place.
                    log.error("error importing playlist: " + name, e);
                }
            }
        }
    }
}
