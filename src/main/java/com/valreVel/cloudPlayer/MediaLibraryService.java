/*
 * Keeps the app's media library in step with local storage, Dropbox, OneDrive and Google Drive,
 * and in the AirSync edition with a separate SQLite database. Callers start it through the static
 * start* helpers. onStartCommand posts each Intent to a worker HandlerThread, handleIntent runs
 * the matching scan, and handleMessage then stops the service for that startId. Each importer
 * feeds items through one pipeline. Metadata comes from the file itself (loadMetadata) or from a
 * downloaded metadata database (loadCloudMetadata). buildValues turns it into ContentValues keyed
 * by a hashed signature, duplicates are dropped by signature, remote id or file name plus size,
 * and rows are bulk inserted in small batches before finishScan starts the artwork work. Scan
 * progress is shown as a foreground notification, and the extension lists and the optional
 * metadata database are instance state set up in onCreate and downloadCloudDatabase and shared by
 * all importers.
 */
package com.valreVel.cloudPlayer;

import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;
import android.text.TextUtils;
import android.util.Pair;
import com.dropbox.core.BadRequestException;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DeletedMetadata;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.GetTemporaryLinkResult;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;
import com.valreVel.media.DTMediaMetadataRetriever;
import com.valreVel.providers.NGMediaStore;
import com.valreVel.storage.DropboxActivity;
import com.valreVel.sync.SyncService;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.greenrobot.eventbus.EventBus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import unnamed.AppSettings;
import unnamed.CloudFolder;
import unnamed.CollectionUtils2;
import unnamed.ContentUtils;
import unnamed.CryptoUtils;
import unnamed.DeviceUtils;
import unnamed.GoogleDriveClient;
import unnamed.HttpRequest2;
import unnamed.HttpRequest2.HttpResponse2;
import unnamed.ImageUtils;
import unnamed.MetadataUtils;
import unnamed.MiscUtils;
import unnamed.OneDriveClient;
import unnamed.PathInfo;
import unnamed.PremiumUtils;
import unnamed.Prefs;
import unnamed.SqliteUtils;
import unnamed.StorageUtils;
import unnamed.StringPair;
import unnamed.StringUtils2;

/**
 * Implements Handler.Callback so the worker-thread handler and the main-looper handler both
 * deliver into handleMessage: what 1032 carries a start Intent, and what 1033 carries a delayed
 * progress update.
 */
public class MediaLibraryService extends Service implements Handler.Callback {
    /**
     * Parcelable pair of a library row id and a set of changed column values; scanAirSyncDatabase
     * takes it as a request to copy those values onto the matching track in the AirSync database.
     */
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
         * Must read fields in the order writeToParcel writes them, the long id first and the
         * ContentValues second, or the unparcelled entry gets swapped or corrupt data.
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
            dest.writeLong(this.id);
            dest.writeParcelable(this.values, 0);
        }
    }

    /**
     * Parcelable wrapper for one collection id; scanAirSyncDatabase takes it as a request to
     * rewrite that playlist's members in the AirSync database.
     */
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

    /**
     * Empty marker posted on the default EventBus after storage and cloud scans so listeners can
     * reload library views.
     */
    public static class LibraryEvent {}

    private static final Logger log = LoggerFactory.getLogger("MediaLibraryService");

    /**
     * Extensions are matched with List.contains against the value PathInfo.getFileExtension
     * returns, so only these exact spellings count as audio.
     */
    private static final String[] AUDIO_EXTENSIONS = {
            "m4a", "mp3", "flac", "ogg", "opus", "wav", "aac", "wma", "m4b", "dsf"
    };
    /**
     * Added to the audio list only when AppSettings.isVideosEnabled is true, through
     * getSupportedExtensions.
     */
    private static final String[] VIDEO_EXTENSIONS = {"mp4", "m4v", "mkv"};
    /**
     * Source of the playlist extension list used by isPlaylistFile and appended to the cloud
     * extension filter by getAllExtensions.
     */
    private static final String[] PLAYLIST_EXTENSIONS = {"m3u", "m3u8"};
    /**
     * Set true in onCreate and false in onDestroy, so isScanning reports whether the service
     * instance is alive, not whether an import is running at that moment.
     */
    private static boolean initialized = false;
    /**
     * MediaStore selection used by importMediaStore so only audio rows flagged as music are
     * imported.
     */
    private static String MUSIC_SELECTION = "is_music == 1";
    /**
     * Monitor for prepareAirSyncDatabase, so two callers cannot rename, seed or touch the AirSync
     * database files at the same time.
     */
    private static Object lock = new Object();

    /**
     * Metadata database opened by downloadCloudDatabase; while it is non-null, loadCloudMetadata
     * reads tags from it instead of fetching file content. It is closed and cleared in onDestroy.
     */
    private SQLiteDatabase database = null;
    /**
     * Holds AUDIO_EXTENSIONS as a list; getSupportedExtensions returns it when videos are
     * disabled.
     */
    private List<String> audioExtensionList = null;
    /**
     * Despite its name this holds PLAYLIST_EXTENSIONS (set in onCreate); isPlaylistFile and
     * getAllExtensions read it.
     */
    private List<String> bannedFolders = null;
    /**
     * Holds the audio extensions followed by the video extensions; getSupportedExtensions returns
     * it when videos are enabled.
     */
    private List<String> cachedNames = null;
    /**
     * Partial wake lock acquired in onCreate and released in onDestroy, keeping the CPU running
     * for the whole life of the service.
     */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Worker thread whose looper runs every queued start request one at a time, so scans never
     * overlap.
     */
    private HandlerThread handlerThread = null;
    /**
     * Bound to the worker thread; onStartCommand posts Intents here as what 1032.
     */
    private Handler handler = null;
    /**
     * Created in onCreate without an explicit looper, so it runs on the main looper; it carries
     * the delayed 1033 progress messages from sendDelayedProgress.
     */
    private Handler handler2 = null;
    /**
     * startId of the last request handled, passed to stopSelfResult; reset to -1 in onDestroy.
     */
    private volatile int lastStartId = -1;

    /**
     * Per-source state built by buildSnapshot and carried through one cloud import. Both lists
     * grow as items are queued, so later pages of the same import also see earlier additions.
     */
    static class ImportState {
        public long sourceId = -1;
        public NGMediaStore.SourceType sourceType = null;
        /**
         * Holds signatures, not paths: every audio row's Signature at snapshot time plus each one
         * buildMediaValues accepts, used to drop items whose tags hash to a known signature.
         */
        public ArrayList<String> pendingPaths = null;
        /**
         * Lowercased RemoteId values already stored for this source; importers skip any remote
         * item whose lowercased id is in here and add ids as they queue rows.
         */
        public ArrayList<String> existingNames = null;

        private ImportState() {}
    }

    /**
     * Reads paths from column 0 of a MediaStore cursor. It keeps only files not yet stored for the
     * Local source and readable now, and returns importFiles' count, or -1 if the stored paths
     * cannot be queried. The cursor is owned and closed by the caller.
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

            // Stored paths come back lowercased from querySignaturesBySource, so both sides are
            // compared in lower case; "/Music/A.mp3" and "/music/a.mp3" count as the same file.
            String lowercase = localPath.toLowerCase();
            if (existingNames.contains(lowercase))
                continue;

            if (!PathInfo.isReadableFile(localPath))
                continue;

            // Adding the path to the known list as well as the pending list also drops a repeat of
            // the same path later in this cursor.
            existingNames.add(lowercase);
            pendingPaths.add(localPath);
        }

        return importFiles(context, pendingPaths, sourceId);
    }

    /**
     * Inserts the queued rows in one provider call and returns the provider's count. A count that
     * differs from the queue size is only logged, and callers add whatever number comes back.
     */
    private static int bulkInsertValues(Context context, ArrayList<ContentValues> values) {
        ContentResolver cr = context.getContentResolver();
        int rowsInserted = cr.bulkInsert(NGMediaStore.MediaColumns.CONTENT_URI,
                values.toArray(new ContentValues[values.size()]));

        if (rowsInserted != values.size())
            log.error("unexpected rowsInserted=" + rowsInserted);
        return rowsInserted;
    }

    /**
     * Imports a list of local file paths for the given source and returns rows inserted, 0 for an
     * empty list, or -1 when the audio signatures cannot be read. Each file passes a banned-folder
     * check, a metadata read, a signature duplicate check and an artwork save, then is queued. Any
     * exception on one file is logged and only that file is skipped.
     */
    private int importFiles(Context context, List<String> files, final long sourceId) {
        if (files.size() == 0)
            return 0;

        // get all signatures for duplicate check
        ArrayList<String> signatures = querySignaturesByType(context, NGMediaStore.MediaType.Audio);
        // Without the signature list no duplicate check is possible, so the import stops before
        // touching any file.
        if (signatures == null) {
            log.error("error getting signatures");
            return -1;
        }

        int totalInserted = 0;

        int totalFiles = files.size();
        ArrayList<ContentValues> valuesQueue = new ArrayList<>();

        // itemsProcessed counts positions in the input list, so the notification below shows
        // progress through the whole list even when files are skipped.
        for (int itemsProcessed = 0; itemsProcessed < totalFiles; itemsProcessed++) {
            final String file = files.get(itemsProcessed);
            try {
                final File f = new File(file);

                // FolderPath is stored relative to external storage; it is also the value checked
                // against the banned-folder list.
                final String folderPath = PathInfo.getPathRelativeToExternal(context, f.getParent());
                if (CollectionUtils2.isBannedFolder(context, folderPath)) {
                    log.info("skipping banned folder: " + f.getPath());
                    continue;
                }

                // The local constructor sets only the file uri, name and length; mime type,
                // metadata and artwork are filled by loadMetadata inside buildValues.
                MediaItem item = new MediaItem(f);
                // A null result means metadata could not be read, the codec is Unknown, or the
                // signature could not be hashed; such files are skipped without counting.
                ContentValues values = buildValues(context, item);
                if (values == null) {
                    continue;
                }

                String signature = values.getAsString("Signature");

                // if it already exists locally...
                if (signatures.contains(signature)) {
                    // A matching signature normally means a duplicate. If the stored row's
                    // LocalPath now points to a file that is not readable, the row is re-pointed
                    // at this file instead. A row with a null LocalPath, such as a cloud row, is
                    // never re-pointed, so the file is simply skipped.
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

                // Embedded artwork is saved under the signature before the row is inserted, so the
                // artwork lookup can find it by signature.
                if (item.artwork != null) {
                    MetadataService.saveEmbeddedPicture(context, signature, item.artwork);
                }

                // SourceId, LocalPath and FolderPath are added only here, after buildValues,
                // because buildValues is shared with cloud imports that store RemoteId and
                // RemotePath instead.
                values.put("SourceId", sourceId);
                values.put("LocalPath", file);
                if (folderPath != null) {
                    values.put("FolderPath", folderPath);
                }

                // Queued rows are written only at flush time; if the service dies before a flush,
                // at most the last few queued rows are lost.
                valuesQueue.add(values);
            } catch (Exception e) {
                log.error("error importing audio file: " + file, e);
                continue;
            }

            // Reached only for files that were queued, because skipped files continue before this
            // line; with 10 files where file 3 is a duplicate the shown counts jump from 2 to 4.
            showScanNotification(context, NGMediaStore.SourceType.Local, itemsProcessed + 1, totalFiles);

            // The queue is flushed once it holds 4 rows: with 10 valid files the inserts run after
            // files 4 and 8, and the final 2 go in the flush after the loop.
            if (valuesQueue.size() > 3) {
                final int rowsInserted = bulkInsertValues(context, valuesQueue);
                totalInserted += rowsInserted;
                valuesQueue.clear();
            }
        }

        // Rows left under the flush threshold are written here; without this the last 1 to 3 files
        // of every import would be dropped.
        if (valuesQueue.size() != 0) {
            final int rowsInserted = bulkInsertValues(context, valuesQueue);
            totalInserted += rowsInserted;
            valuesQueue.clear();
        }

        return totalInserted;
    }

    /**
     * Imports OneDrive audio and playlists for the signed-in account and returns rows inserted.
     * isCloudImport starts the change listing from no token, which is a full scan. isSyncScan lets
     * the import go on when AppSettings.isArtworkEnabled is false. Playlist files are gathered
     * while paging and imported only after the media rows and finishScan.
     */
    private int importOneDrive(Context context, boolean isCloudImport, final boolean isSyncScan) {

        final NGMediaStore.SourceType type = NGMediaStore.SourceType.OneDrive;

        // check to see if signed in
        String currentUserId = AppSettings.getOneDriveUserId(context);
        // A null client while a user id is still stored is treated as a sign-out: the delta cursor
        // and user id are cleared and that account's source is deleted, and nothing is imported.
        OneDriveClient client = AppSettings.getOneDriveAccount(context);
        if (client == null) {
            if(currentUserId != null) {
                AppSettings.setOneDriveCursor(context, currentUserId, null);
                AppSettings.setOneDriveUserId(context, null);
                deleteSource(context, type, currentUserId);
            }
            return 0;
        }

        // Only the first run after sign-in asks the API for the user id; it is stored so later
        // runs reuse it as the source's Info and as the cursor key.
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

        // The snapshot holds the source id, all audio signatures and this source's lowercased
        // remote ids; if any of these queries fail, the import returns 0 before any network
        // paging.
        ImportState state = buildSnapshot(context, type, currentUserId);
        if (state == null)
            return 0;

        // Queues a progress notification that appears after 3 seconds unless a real per-item
        // notification replaces it first, so a run that finds nothing new still shows it is
        // working.
        sendDelayedProgress(type, 0, 0);

        // The stored delta token is read per user id; a null value means no earlier import for
        // this account finished a page.
        final String prevToken = AppSettings.getOneDriveCursor(context, currentUserId);
        if (prevToken == null) {
            if (!isCloudImport) {
                log.info(type + " first time import");
            }
        }

        // query cloud files and insert into media database
        int totalInserted = 0;
        // Starts at 0 so the first flush can happen as soon as 4 rows are queued.
        long lastProgressTime = 0;

        // Playlist files are only collected during paging; they are handled after the media loop,
        // once the client is known to be still valid.
        ArrayList<OneDriveClient.DriveItem> pendingPlaylistFiles = null;

        ArrayList<ContentValues> valuesQueue = new ArrayList<>();
        // The resolver carries paging state between getChanges calls: the page's items and trashed
        // ids, the largest change id as the next token, and what getPath needs to rebuild parent
        // folders.
        OneDriveClient.ItemPathResolver resolver = new OneDriveClient.ItemPathResolver();

        // cloud imports start without the stored delta token and so scan everything
        resolver.largestChangeId = isCloudImport ? null : prevToken;

        do {
            // A false result ends paging at once; rows already queued are still inserted below and
            // finishScan still runs. The known remote ids are passed in as well.
            if(!client.getChanges(resolver, getAllExtensions(), state.existingNames)) {
                // error getting query result
                break;
            }

            // Deletions reported on each page are applied before that page's new items are queued;
            // trashed ids are matched to rows of this source only.
            deleteMissingItems(context, state, resolver.trashedIds);

            for (OneDriveClient.DriveItem item : resolver.items) {

                // Playlist entries skip every media check below, including the remote id and
                // duplicate checks; they are filtered by existing playlist name later.
                if(isPlaylistFile(item.name)) {
                    if(pendingPlaylistFiles == null) {
                        pendingPlaylistFiles = new ArrayList<>();
                    }
                    pendingPlaylistFiles.add(item);
                    continue;
                }

                // Lowercased to match the lowercased RemoteId values loaded into existingNames,
                // and added in the same form after queuing.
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
                    // The account is re-read for every item, so signing out during a long import
                    // stops at the next item; client stays null, so the token is not saved and
                    // playlists are not imported.
                    break;
                }

                // abort if we need Internet but don't have it available
                if (!isSyncScan && !AppSettings.isArtworkEnabled(context)) {
                    // Setting client to null here ends the do-while loop and also blocks the token
                    // save and the playlist pass, while the rows already queued are still flushed.
                    log.info("aborting " + type + " import because !canUseData");
                    client = null;
                    break;
                }

                // The parent path is rebuilt by the resolver from parent ids; it ends up as
                // FolderPath and as the folder part of RemotePath.
                final String parentPath = resolver.getPath(item.parentId);

                // The item's parent path goes into the constructor's album slot; buildMediaValues
                // reads that field as the folder for banned-folder checks, FolderPath and
                // RemotePath.
                MediaItem artwork = new MediaItem(null, item.name, item.size, item.mimeType, item.metadata, item.id, parentPath);
                // without metadata, fall back to the content uri unless the metadata can be loaded another way
                if (item.metadata == null && !loadCloudMetadata(state.sourceType, artwork)) {
                    // With no stored metadata, the content uri and any headers become the source
                    // that loadMetadata opens, which reads the remote file over the network.
                    artwork.source = item.getContent();
                    if (artwork.source == null) {
                        log.error("error getting " + type + " uri: " + item.name);
                        continue;
                    }
                }

                // build the row; skip the item if that fails
                ContentValues values = buildMediaValues(context, state, artwork);
                // A null row means a banned folder, unreadable metadata, an Unknown codec or a
                // duplicate signature; existingNames is not updated, so the item is tried again on
                // a later scan.
                if (values == null) {
                    continue;
                }

                valuesQueue.add(values);
                // Recorded right away so the same id showing up again on a later page of this run
                // is skipped.
                state.existingNames.add(itemId);
                // Passes 0 as the total, which picks the running-count wording for cloud sources
                // in showScanNotification.
                showScanNotification(context, type, totalInserted + valuesQueue.size(), 0);

                // Flushes need both more than 3 queued rows and 250 ms since the last flush; in a
                // fast loop the queue may grow past 4 until the time check passes.
                if (valuesQueue.size() > 3 && (System.currentTimeMillis() - lastProgressTime > 250)) {
                    final int rowsInserted = bulkInsertValues(context, valuesQueue);
                    totalInserted += rowsInserted;
                    lastProgressTime = System.currentTimeMillis();
                    valuesQueue.clear();
                }
            }

            if(client != null) {
                // keep the stored delta token, except on a cloud import after an earlier one
                if (!isCloudImport || prevToken == null) {
                    // The token is saved after each page, so an interrupted import resumes from
                    // the last finished page. A cloud import that started from no token while a
                    // token already exists leaves the stored one alone; for example isCloudImport
                    // true and prevToken "x" saves nothing.
                    AppSettings.setOneDriveCursor(context, currentUserId, resolver.largestChangeId);
                }
            }
        } while(client != null && resolver.hasNextLink());

        // Rows left under the threshold are written here; this also runs after a break caused by
        // sign-out or the data check.
        if (valuesQueue.size() != 0) {
            final int rowsInserted = bulkInsertValues(context, valuesQueue);
            totalInserted += rowsInserted;
            valuesQueue.clear();
        }

        // Skipped when the loop ended because the client went away or the data check failed.
        if(client != null) {
            log.info(type + " imported " + totalInserted + " new items (" + (isCloudImport || prevToken == null ? "full scan" : "changes only") + ")");
        }

        // Runs whatever the outcome; with 0 inserted it only starts the artwork services and
        // leaves the collection date alone.
        finishScan(context, totalInserted);

        // process pending playlist files
        if(client != null && pendingPlaylistFiles != null) {
            // Maps ids to names of Normal playlists; if that query fails the playlist pass is
            // skipped and the media count is still returned.
            HashMap<Long, String> existingNames = loadNamesByType(context);
            if (existingNames == null) {
                return totalInserted;
            }

            for (OneDriveClient.DriveItem item : pendingPlaylistFiles) {

                // Playlists are matched by file name without extension, so "Road Trip.m3u" is
                // skipped when a playlist named "Road Trip" exists, whatever its contents.
                String name = PathInfo.stripExtension(item.name);
                if(existingNames.containsValue(name)) {
                    // skip playlists we've already imported
                    continue;
                }
                // Content is fetched only here, for playlists not already in the library, and its
                // headers are passed along to the HTTP request.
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
     * Returns the _id of the Source row with this Type (and Info when given), inserting one when
     * none exists; -1 means the query returned a null cursor. With info null only Type is
     * compared, so any row of that type matches. The new id is read from path segment 1 of the
     * inserted uri, e.g. ".../source/17" gives 17.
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
                // When more than one row matches, the first row returned is used.
                sourceId = c.getLong(0);
            }
        } finally {
            if (c != null)
                c.close();
        }
        return sourceId;
    }

    /**
     * Maps a file path to a Media._id in the AirSync database: an exact Location match first, then
     * any Location ending in "/" plus the file name. Returns -1 when neither matches; query errors
     * are logged and treated as no match.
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
            String filename = new File(mediaPath).getName();
            // The fallback matches by file name alone, so with "/a/song.mp3" and "/b/song.mp3"
            // both present, whichever row the query returns first is used.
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

    /**
     * Column order is a contract: loadCloudMetadata and uploadMetadataDatabase read these by
     * index, for example 4 is Type, 7 is Title, 13 is TrackNumber and 16 is UserRating. Reordering
     * here shifts every read.
     */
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

    /**
     * Minimal row view returned by queryMediaInfo: name holds the Signature column and path the
     * LocalPath column.
     */
    static class MediaRecord {
        protected long id;
        protected String name;
        protected String path;

        private MediaRecord() {}
    }

    /**
     * One file on its way into the library. The constructors set where it comes from; loadMetadata
     * or loadCloudMetadata fill metadata, mime type, artwork and the cached flag, which
     * buildValues reads to decide the Video type and the signature scheme.
     */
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
        public String folderPath;
        public String revision;

        // cloud import
        public MediaItem(Pair<Uri, Map<String, String>> mediaUri, String name, long size, String mimeType, MediaMetadataCompat metadata, String id, String album) {
            // source may be null here; loadCloudMetadata or the caller sets it when metadata has
            // to be read from the file.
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
            // A file uri with no headers; loadMetadata sees the "file" scheme and takes the
            // local-file path.
            this.source = new Pair<>(Uri.fromFile(file), null);
            this.name = file.getName();
            this.size = file.length();
        }
    }

	/**
	 * Intent extra keys; handleIntent and startPlaylistExport read and write the same keys as
	 * string literals, so a rename must change both.
	 */
	private static final String EXTRA_SOURCE_TYPE = "SourceType";
	private static final String EXTRA_FLAGS = "Flags";
	private static final String EXTRA_PARCELABLE = "Parcelable";

	/**
	 * Fixed notification id, so every showScanNotification call replaces the same foreground
	 * notification.
	 */
	private static final int NOTIFY_SCANNING			= 1378379300;
	/**
	 * Same value as the literal 1033 in sendDelayedProgress, handleMessage and onDestroy.
	 */
	private static final int MSG_UPDATE_SCANNING_STATUS	= 1033;

	/**
	 * Builds the library row for one item. It loads metadata if missing (null when that fails),
	 * resolves the codec, cleans and defaults the tags, then hashes a signature. Video items hash
	 * their source uri, folder and name, or remote id; audio hashes its lowercased title, artist,
	 * album and track. The result has no source or location columns; callers add those.
	 */
	private static ContentValues buildValues(Context context, MediaItem source)
	{
		// skip any files we can't read metadata for
		if (source.metadata == null) {
			if (!loadMetadata(context, source)) {
				return null;
			}
		}

		String title = source.metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
		String artist = source.metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);

		String album = source.metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM);
		String albumArtist = source.metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST);

		String genre = source.metadata.getString(MediaMetadataCompat.METADATA_KEY_GENRE);
		String composer = source.metadata.getString(MediaMetadataCompat.METADATA_KEY_COMPOSER);

		long trackNumber = source.metadata.getLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER);
		long diskNumber = source.metadata.getLong(MediaMetadataCompat.METADATA_KEY_DISC_NUMBER);

		long duration = source.metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
		RatingCompat rating = source.metadata.getRating(MediaMetadataCompat.METADATA_KEY_USER_RATING);
		long year = source.metadata.getLong(MediaMetadataCompat.METADATA_KEY_YEAR);

		NGMediaStore.AudioCodec audioCodec = null;

		// The stored codec key wins over any guess from the mime type or extension; it is present
		// when metadata came from loadMetadata or loadCloudMetadata.
		if (source.metadata.containsKey("android.media.metadata.CODEC_AUDIO")) {
			long codecOrdinal = source.metadata.getLong("android.media.metadata.CODEC_AUDIO");
			audioCodec = NGMediaStore.AudioCodec.values()[(int) codecOrdinal];
		}
		else {
			// Keyed by both MIME type and file extension, and the MIME type is tried first:
			// mimeType "audio/flac" gives Flac, while mimeType null and name "song.m4b" fall back
			// to extension "m4b" and give Aac.
			HashMap<String, NGMediaStore.AudioCodec> sCodecMap = new HashMap<>();
			sCodecMap.put("audio/mpeg", NGMediaStore.AudioCodec.Mp3);
			sCodecMap.put("mp3", NGMediaStore.AudioCodec.Mp3);
			sCodecMap.put("audio/aac", NGMediaStore.AudioCodec.Aac);
			sCodecMap.put("audio/mp4", NGMediaStore.AudioCodec.Aac);
			sCodecMap.put("m4a", NGMediaStore.AudioCodec.Aac);
			sCodecMap.put("m4b", NGMediaStore.AudioCodec.Aac);
			sCodecMap.put("audio/wav", NGMediaStore.AudioCodec.Pcm);
			sCodecMap.put("wav", NGMediaStore.AudioCodec.Pcm);
			sCodecMap.put("audio/ogg", NGMediaStore.AudioCodec.Vorbis);
			sCodecMap.put("ogg", NGMediaStore.AudioCodec.Vorbis);
			sCodecMap.put("opus", NGMediaStore.AudioCodec.Opus);
			sCodecMap.put("audio/flac", NGMediaStore.AudioCodec.Flac);
			sCodecMap.put("flac", NGMediaStore.AudioCodec.Flac);
			sCodecMap.put("audio/x-ms-wma", NGMediaStore.AudioCodec.WmaV2);
			sCodecMap.put("wma", NGMediaStore.AudioCodec.WmaV2);

			// try to get codec from MIME type
			if (source.mimeType != null) {
				audioCodec = sCodecMap.get(source.mimeType);
			}

			// no codec from MIME type so
			if (audioCodec == null) {
				// try to get codec from file extension
				String fileExt = PathInfo.getFileExtension(source.name);
				if (fileExt != null) {
					audioCodec = sCodecMap.get(fileExt);
				}
			}
		}

		// Unknown is stored as a codec value rather than rejecting the row; only loadMetadata
		// refuses files with an Unknown codec.
		if (audioCodec == null) {
			audioCodec = NGMediaStore.AudioCodec.Unknown;
		}

		if (!TextUtils.isEmpty(title)) {
			title = cleanTag(title);
		}
		if (!TextUtils.isEmpty(artist)) {
			artist = cleanTag(artist);
		}
		if (!TextUtils.isEmpty(album)) {
			album = cleanTag(album);
		}
		if (!TextUtils.isEmpty(albumArtist)) {
			albumArtist = cleanTag(albumArtist);
		}
		if (!TextUtils.isEmpty(genre)) {
			genre = cleanTag(genre);
		}
		if (!TextUtils.isEmpty(composer)) {
			composer = cleanTag(composer);
		}

		// Only logs; a missing artist still gets "<unknown>" in the signature below and a null
		// ArtistName in the row.
		if (TextUtils.isEmpty(artist)) {
			if (TextUtils.isEmpty(title)) log.info("neither title nor artist tag found: " + source.name);
			else log.info("no artist tag found: " + source.name);
		}

		// use filename (without extension) if title tag not found
		if (TextUtils.isEmpty(title)) {
			// For example "Track 01.mp3" becomes "Track 01"; a name without a dot is used whole,
			// and "a.b.mp3" loses only ".mp3".
			title = source.name;
			int extPos = title.lastIndexOf('.');
			if (extPos != -1) title = title.substring(0, extPos);
		}

		if (!TextUtils.isEmpty(genre)) {
			genre = CollectionUtils2.normalizeGenre(genre);
		}

		String signature;
		StringBuilder sigBuilder = new StringBuilder();

		// Video signatures are based on where the file is, not on its tags. The source uri comes
		// first, then folder/name, then the remote id, and last a random UUID, which never matches
		// any other row and so is never treated as a duplicate.
		if (source.cached) {
			sigBuilder.append("V|");
			if (source.source != null) {
				sigBuilder.append(source.source.first.toString());
			}
			else if (source.name != null && source.album != null) {
				sigBuilder.append(source.album).append("/").append(source.name);
			}
			else if (source.remoteId != null) {
				sigBuilder.append(source.remoteId);
			}
			else {
				sigBuilder.append(UUID.randomUUID().toString());
			}
		}
		else {
			// Audio signatures use lowercased tags. For title "Song", no artist, album "Hits",
			// track 3 the input is "A|song|<unknown>|hits|3"; a missing track gives 0. Two copies
			// of the same tagged track in different folders therefore share one signature.
			sigBuilder.append("A|");
			sigBuilder.append(title.toLowerCase()).append("|");
			sigBuilder.append(TextUtils.isEmpty(artist) ? "<unknown>" : artist.toLowerCase()).append("|");
			sigBuilder.append(TextUtils.isEmpty(album) ? "<unknown>" : album.toLowerCase()).append("|");
			sigBuilder.append(String.valueOf(trackNumber));
		}

		try {
			byte[] bytes = sigBuilder.toString().getBytes("UTF-8");
			// Only the hash is stored, so the same input always gives the same signature and
			// duplicate checks compare hashes.
			signature = CryptoUtils.hashBytes(bytes);
		}
		catch (Exception e) {
			log.error("encoding error", e);
			return null;
		}

		ContentValues values = new ContentValues();
		values.put("Signature", signature);
		// DateAdded is set when the row is built, not when it is inserted.
		values.put("DateAdded", CollectionUtils2.now());

		// Size is left out when unknown; loadMetadata sets -1 when the retriever gives no size.
		if (source.size > 0) values.put("Size", source.size);

		int mediaType = source.cached ? NGMediaStore.MediaType.Video.getValue() : NGMediaStore.MediaType.Audio.getValue();
		values.put("Type", mediaType);
		values.put("MimeType", source.mimeType);
		values.put("AudioCodec", audioCodec.getValue());
		
		values.put("Title", title);
		values.put("SortTitle", StringUtils2.toSortTitle(title));
		values.put("ArtistName", artist);
		values.put("ComposerName", composer);
		values.put("AlbumName", album);
		values.put("AlbumArtistName", albumArtist);
		values.put("GenreName", genre);

		if (trackNumber > 0) {
			// Disc and track share one column as disc * 1000 + track: disc 2, track 5 gives 2005,
			// and no disc tag gives 0 * 1000 + 5 = 5. loadCloudMetadata splits it back with % 1000
			// and / 1000. Nothing is stored when the track is 0 or missing.
			values.put("TrackNumber", diskNumber * 1000 + trackNumber);
		}

		if (duration > 0) {
			values.put("Duration", duration);
		}

		if (year > 0) {
			values.put("Year", year);
		}

		if (rating != null && rating.getRatingStyle() == RatingCompat.RATING_5_STARS) {
			// Only 5-star ratings are kept, with the star value cut to an int; other rating styles
			// are dropped.
			values.put("UserRating", (int)rating.getStarRating());
		}

		return values;
	}

	/**
	 * Cloud version of buildValues. It rejects banned folders, then items whose signature is
	 * already in importState.pendingPaths (every audio row at snapshot time plus each one accepted
	 * this run), and adds the source and remote columns. It returns null on any rejection or
	 * exception.
	 */
	private ContentValues buildMediaValues(Context context, ImportState importState, MediaItem source)
	{
		try {
			if (source.album != null && CollectionUtils2.isBannedFolder(context, source.album)) {
				log.info("skipping banned folder from " + importState.sourceType + ": " + source.album + "/" + source.name);
				return null;
			}

			ContentValues values = buildValues(context, source);
			if (values == null) {
				return null;
			}

			String signature = values.getAsString("Signature");
			// Comparing against the signatures gathered so far means the same tagged track held by
			// two cloud accounts, or by local storage and the cloud, is imported only once.
			if (importState.pendingPaths.contains(signature)) {
				log.info("skipping duplicate from " + importState.sourceType + ": signature=" + signature + ", fileName=" + source.name);
				return null;
			}

			// Recorded before returning, so a later item in the same import with the same tags is
			// rejected even though its row has not been inserted yet.
			importState.pendingPaths.add(signature);

			if (source.artwork != null) {
				MetadataService.saveEmbeddedPicture(context, signature, source.artwork);
			}

			values.put("SourceId", importState.sourceId);
			values.put("SourceType", importState.sourceType.getValue());

			values.put("RemoteId", source.remoteId);
			// The stored path always starts with "/": folder "Music/Rock" and "a.mp3" give
			// "/Music/Rock/a.mp3", and a null folder gives "/a.mp3".
			values.put("RemotePath", joinPath(source.album, source.name));

			if (source.album != null) {
				values.put("FolderPath", source.album);
			}

			return values;
		}
		catch (Exception e) {
			log.error("error importing media file from " + importState.sourceType + ": " + source.name, e);
		}

		return null;
	}

	/**
	 * Looks up one row by Signature when one is given, otherwise by _id, and returns the first
	 * match. null means no row, a null cursor or a query error.
	 */
	private static MediaRecord queryMediaInfo(Context context, long id, String signature)
	{
		Cursor cursor = context.getContentResolver().query(NGMediaStore.MediaColumns.CONTENT_URI,
				new String[] {
						"_id",
						"Signature",
						"LocalPath"
				},
				(signature != null ? "Signature" : "_id") + "=?",
				new String[] { signature != null ? signature : String.valueOf(id) }, null);

		if (cursor != null) {
			try {
				if (cursor.moveToNext()) {
					MediaRecord record = new MediaRecord();
					record.id = cursor.getLong(0);
					record.name = cursor.getString(1);
					record.path = cursor.getString(2);
					return record;
				}
			}
			catch (Exception e) {
				log.error("getMediaInfo error", e);
			}
			finally {
				MiscUtils.closeCursor(cursor);
			}
		}

		return null;
	}

	private static MediaRecord queryMediaInfoBySignature(Context context, String signature)
	{
		return queryMediaInfo(context, -1, signature);
	}

	/**
	 * Trims and normalizes a tag, then collapses a value repeated around the first ';'.
	 * "Queen;Queen" and "Queen;Queen;Bowie" both become "Queen"; "Queen;Bowie" is unchanged. A ';'
	 * at position 0 is left alone.
	 */
	private static String cleanTag(String tag)
	{
		tag = tag.trim();

		String cleaned = StringUtils2.cleanText(tag);

		// collapse tags that repeat the same value on both sides of a ';'
		int semicolonPos = cleaned.indexOf(';');
		if (semicolonPos > 0) {
			String[] tagParts = cleaned.split(";");
			if (tagParts.length > 1 && tagParts[0].equals(tagParts[1])) {
				cleaned = cleaned.substring(0, semicolonPos);
			}
		}

		return cleaned;
	}

	private static String joinPath(String folderPath, String fileName)
	{
		// Makes the folder start and end with "/": null gives "/", "Music" gives "/Music/", and
		// "/Music/" is kept as it is, before the name is appended.
		if (folderPath == null) folderPath = "/";
		if (!folderPath.startsWith("/")) folderPath = "/" + folderPath;
		if (!folderPath.endsWith("/")) folderPath += "/";
		return folderPath + fileName;
	}

	/**
	 * Returns every Signature of the given media Type, or null when the query returns a null
	 * cursor. The list is searched with contains, so each lookup scans it from the start.
	 */
	private static ArrayList<String> querySignaturesByType(Context context, NGMediaStore.MediaType mediaType)
	{
		ArrayList<String> signatures = new ArrayList<String>();

		int mediaTypeValue = mediaType.getValue();

		Cursor cursor = context.getContentResolver().query(NGMediaStore.MediaColumns.CONTENT_URI, new String[] {
				"Signature" },
				"Type=?",
				new String[] { String.valueOf(mediaTypeValue) }, null);

		if (cursor == null) return null;

		try {
			while (cursor.moveToNext()) {
				signatures.add(cursor.getString(0));
			}
		}
		finally {
			cursor.close();
		}

		return signatures;
	}

	/**
	 * Returns the given column for every row of one source, lowercased so callers can compare in
	 * lower case; null when the query returns a null cursor.
	 */
	private static ArrayList<String> querySignaturesBySource(Context context, String columnName,
			long sourceId)
	{
		ArrayList<String> remoteIds = new ArrayList<String>();

		Cursor cursor = context.getContentResolver().query(NGMediaStore.MediaColumns.CONTENT_URI, new String[] {
				columnName },
				"SourceId=?",
				new String[] { String.valueOf(sourceId) }, null);

		if (cursor == null) return null;

		try {
			while (cursor.moveToNext()) {
				remoteIds.add(cursor.getString(0).toLowerCase());
			}
		}
		finally {
			cursor.close();
		}

		return remoteIds;
	}

	/**
	 * Like the other start helpers, only sends an Intent; the work runs later on the service's
	 * worker thread, in the order requests arrive.
	 */
	public static void startLocalScan(Context context)
	{
		Intent intent = new Intent(context, MediaLibraryService.class);
		intent.setAction("com.valreVel.action.SCAN_LOCAL_STORAGE");
		context.startService(intent);
	}

	/**
	 * Touches DateModified of collection -2 only when something was imported. The three artwork
	 * services are started on every call, even with 0 or -1 imported.
	 */
	private static void finishScan(Context context, int importedCount)
	{
		if (importedCount > 0) {
			ContentValues values = new ContentValues();
			values.put("DateModified", CollectionUtils2.now());
			Uri collectionUri = NGMediaStore.CollectionColumns.getCollectionUri(-2L);
			context.getContentResolver().update(collectionUri, values, null, null);
		}

		MetadataService.startMediaArtwork(context);
		MetadataService.startAlbumArtworkDownload(context);
		MetadataService.startCollectionArtwork(context);
	}

	/**
	 * Writes each Normal playlist, or only the one whose id is given when it is not -1, as an .m3u
	 * in the export folder. A file holds "#EXTM3U", "#name=<playlist name>", then per member a
	 * "#filesig=<signature>" line and its LocalPath line, which is empty for rows with no local
	 * file. Playlists with no members are skipped, and a failing playlist is logged without
	 * stopping the rest.
	 */
	private static void exportPlaylists(Context context, long collectionId)
	{
		File folder = CollectionUtils2.getPlaylistExportFolder(context);
		ContentResolver resolver = context.getContentResolver();

		String whereClause = "Type=?";
		ArrayList<String> whereArgs = new ArrayList<String>();
		whereArgs.add(String.valueOf(NGMediaStore.PlaylistType.Normal.ordinal()));

		if (collectionId != -1L) {
			whereClause += " AND _id=?";
			whereArgs.add(String.valueOf(collectionId));
		}

		Cursor queryCursor = resolver.query(NGMediaStore.CollectionColumns.CONTENT_URI, new String[] {
				"_id",
				"Name" },
				whereClause, whereArgs.toArray(new String[0]), null);

		if (queryCursor == null) {
			log.error("exportPlaylists null cursor");
			return;
		}

		Cursor playlistCursor;

		try {
			while (queryCursor.moveToNext()) {
				BufferedWriter writer = null;
				// The parameter is reused as the loop variable; from here on it holds the id of
				// the playlist being written.
				collectionId = queryCursor.getLong(0);
				String collectionName = queryCursor.getString(1);

				Uri collectionMembersUri = NGMediaStore.CollectionColumns.CollectionMemberColumns.getCollectionMembersUri(collectionId);
				playlistCursor = resolver.query(collectionMembersUri,
						new String[] { "MediaInfo.Signature",
								"LocalPath" },
						null, null,
						"PlayOrder");

				if (playlistCursor == null) {
					log.error("exportPlaylists error getting items for collection " + collectionId);
					continue;
				}

				try {
					int itemCount = playlistCursor.getCount();
					// The continue still runs the finally below, which closes the member cursor;
					// the writer is still null at this point.
					if (itemCount == 0) continue;

					// The file name is the playlist name with unsafe characters removed; an older
					// export with that name is deleted and rewritten.
					File playlistFile = new File(folder, StorageUtils.stripUnsafeChars(collectionName) + ".m3u");
					if (playlistFile.exists()) {
						playlistFile.delete();
					}

					writer = new BufferedWriter(new FileWriter(playlistFile));

					writer.write("#EXTM3U");
					writer.newLine();
					writer.write("#name=" + collectionName);
					writer.newLine();

					while (playlistCursor.moveToNext()) {
						String signature = playlistCursor.getString(0);
						String localPath = playlistCursor.getString(1);

						if (localPath == null) localPath = "";

						writer.write("#filesig=" + signature);
						writer.newLine();
						writer.write(localPath);
						writer.newLine();
					}

					log.info("exportPlaylists exported " + itemCount + " items to: " + playlistFile.getPath());
				}
				catch (Exception e) {
					log.error("exportPlaylists error processing items for collection " + collectionId, e);
				}
				finally {
					MiscUtils.closeCursor(playlistCursor);
					MiscUtils.closeQuietly(writer);
				}
			}
		}
		catch (Exception e) {
			log.error("exportPlaylists error", e);
		}
		finally {
			MiscUtils.closeCursor(queryCursor);
		}

		log.info("exportPlaylists completed");
	}

	/**
	 * Points an existing row at a new local file, and at its folder when known; an update count
	 * other than 1 is only logged.
	 */
	private static void updateLocalPath(Context context, long id, String localPath, String folderPath)
	{
		ContentValues values = new ContentValues(2);
		values.put("LocalPath", localPath);

		if (folderPath != null) {
			values.put("FolderPath", folderPath);
		}

		if (context.getContentResolver().update(NGMediaStore.MediaColumns.getMediaUri(id), values, null, null) != 1) {
			log.error("error updating mediaId=" + id + " with localPath=" + localPath);
		}
	}

	public static void startUriScan(Context context, Uri uri)
	{
		Intent intent = new Intent(context, MediaLibraryService.class);
		intent.setAction("com.valreVel.action.SCAN_URI");
		intent.setData(uri);
		context.startService(intent);
	}

	/**
	 * config is a ContentEntry or an IdParcel for a single push; with no config
	 * scanAirSyncDatabase runs the full two-way import.
	 */
	public static void startAirSyncScan(Context context, Parcelable config)
	{
		Intent intent = new Intent(context, MediaLibraryService.class);
		intent.setAction("com.valreVel.action.SCAN_AIRSYNC");
		if (config != null) intent.putExtra(EXTRA_PARCELABLE, config);
		context.startService(intent);
	}

	/**
	 * Maps each remote id reported as deleted to a row of this source, comparing without ASCII
	 * case, and deletes the rows one at a time through the provider. Ids with no row are ignored,
	 * and an empty or null list returns at once.
	 */
	private void deleteMissingItems(Context context, ImportState importState, List<String> remoteIds)
	{
		if (remoteIds == null || remoteIds.size() == 0) return;

		ArrayList<Long> pendingDeletions = new ArrayList<Long>();

		// fetch id of all items to delete

		for (String remoteId : remoteIds) {
			long id = findMediaIdByRemoteId(context, importState.sourceId, remoteId);
			if (id != -1) {
				pendingDeletions.add(id);
			}
		}

		if (pendingDeletions.size() == 0) return;

		// delete items

		int deletionsCount = 0;

		for (long mediaId : pendingDeletions) {
			int rowsAffected = context.getContentResolver().delete(
					NGMediaStore.MediaColumns.getMediaUri(mediaId), null, null);
			deletionsCount += rowsAffected;
		}

		log.info("handled " + deletionsCount + " " + importState.sourceType + " deletions");
	}

	/**
	 * Flag bits as read by importMediaFromCloudStorage: 1 allows the import when
	 * AppSettings.isArtworkEnabled is false, 2 asks for full listings, and 4 downloads the
	 * metadata database first. A null source type imports from all three providers.
	 */
	public static void startCloudScan(Context context, NGMediaStore.SourceType sourceType, int flags)
	{
		Intent intent = new Intent(context, MediaLibraryService.class);
		intent.setAction("com.valreVel.action.SCAN_CLOUD_STORAGE");
		if (sourceType != null) intent.putExtra(EXTRA_SOURCE_TYPE, sourceType.getValue());
		if (flags != 0) intent.putExtra(EXTRA_FLAGS, flags);
		context.startService(intent);
	}

	/**
	 * Cancels any pending delayed-progress message, then posts the ongoing foreground
	 * notification. Local scans show "count of total"; cloud scans with count 0 show the importing
	 * text, and otherwise the running count. It runs on the worker thread and also from
	 * handleMessage on the main looper.
	 */
	private void showScanNotification(Context context, NGMediaStore.SourceType sourceType, int itemCount, int itemTotal)
	{
		handler2.removeMessages(MSG_UPDATE_SCANNING_STATUS);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "general");

		if (sourceType == NGMediaStore.SourceType.Local) {
			builder.setContentText(context.getString(R.string.service_notification_importing_local_items_text, itemCount, itemTotal));
		}
		else if (itemCount == 0) {
			builder.setContentText(context.getString(R.string.service_notification_importing_bulk_items_text, sourceType));
		}
		else {
			builder.setContentText(context.getString(R.string.service_notification_import_bulk_items_text, sourceType, itemCount));
		}

		builder.setPriority(1)
			.setSmallIcon(R.drawable.ic_action_action_get_app)
			.setShowWhen(false).setOngoing(true);

		// Each call reuses NOTIFY_SCANNING, so the notification is updated in place; handleIntent
		// removes it with stopForeground when the request finishes.
		startForeground(NOTIFY_SCANNING, builder.build());
	}

    /**
     * Imports every new audio file under a folder tree for the Local source, then any .m3u/.m3u8
     * files in it whose name without extension is not yet a Normal playlist. Returns early,
     * without touching the artwork services, when the source id or stored paths cannot be read.
     */
    private void importMediaFromFolder(Context context, File folder) {
        log.debug("importMediaFromFolder: " + folder.getPath());
        long sourceId = getOrCreateSourceId(context, NGMediaStore.SourceType.Local, null);
        if (sourceId == -1) {
            log.error("error getting local sourceId, aborting media import");
            return;
        }
        ArrayList<String> paths = querySignaturesBySource(context, "LocalPath", sourceId);
        if (paths == null) {
            log.error("error getting local paths");
            return;
        }

        ArrayList<String> files = new ArrayList();
        ArrayList<String> playlists = new ArrayList();

        // Fills files with audio paths not yet stored (compared in lower case) and playlists with
        // every playlist path found, whether or not already imported.
        collectMediaFiles(context, folder, paths, files, playlists);

        log.debug("importMediaFromFolder: found " + files.size() + " new files");

        int added = importFiles(context, files, sourceId);

        // importFiles may return -1; finishScan then skips the collection update but still starts
        // the artwork services.
        finishScan(context, added);

        if (playlists.size() > 0) {
            HashMap<Long, String> map = loadNamesByType(context);
            if (map != null) {
                for (String path : playlists) {
                    File file = new File(path);
                    String name = PathInfo.stripExtension(file.getName());
                    if (!map.containsValue(name))
                        importPlaylist(context, file);
                }
            }
        }

    }

    // Recursively walks the folder, skipping trees marked with .nomedia; new audio files and playlist files are collected separately
    private void collectMediaFiles(Context context, File folder,
                                     ArrayList<String> paths, ArrayList<String> mediaFiles, ArrayList<String> playlistFiles) {
        try {
            if (!folder.exists()) return;
            if (new File(folder, ".nomedia").exists()) return;
            // If listFiles returns null, the for-each throws and the catch below logs it; because
            // each recursive call has its own catch, only this folder's walk ends and the parent
            // goes on with its next entry.
            File[] files = folder.listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                    collectMediaFiles(context, file, paths, mediaFiles, playlistFiles);
                } else {
                    String mediaName = file.getName();
                    // isAudioFile uses getSupportedExtensions, so video files are collected here
                    // too when videos are enabled.
                    if (isAudioFile(mediaName)) {
                        String mediaPath = file.getPath();
                        if (!paths.contains(mediaPath.toLowerCase()))
                            mediaFiles.add(mediaPath);
                    } else if (isPlaylistFile(mediaName)) {
                        playlistFiles.add(file.getPath());
                    } else {
                        log.debug("skipping file with invalid extension: " + file.getPath());
                    }
                }
            }

        } catch (Exception e) {
            log.error("folder traverse error", e);
        }
    }

    /**
     * A null id means no extra, which handleIntent reads as -1, and exportPlaylists then writes
     * every Normal playlist.
     */
    public static void startPlaylistExport(Context context, Long playlistId) {
        Intent intent = new Intent(context, MediaLibraryService.class);
        intent.setAction("com.valreVel.action.EXPORT_PLAYLISTS");
        if (playlistId != null)
            intent.putExtra("PlaylistId", playlistId.longValue());
        context.startService(intent);
    }

    /**
     * Syncs with the AirSync database at valreVel/MediaDatabase.sqlite3 after
     * prepareAirSyncDatabase has readied it. With a null key it runs the full pass: fix and import
     * media paths, swap ratings and play counts both ways, then pull playlists. With a
     * ContentEntry or IdParcel it pushes one track's changes or one playlist into that database.
     * The database is always closed and marked done, and a successful push resets SyncService's
     * start time.
     */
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
            // Opened read-write because both modes write back to this file: fixed Locations,
            // pushed ratings, deleted rows and playlist members.
            sqlite = SQLiteDatabase.openDatabase(db3.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        } catch (Exception exc) {
            log.error("scanAirSyncDatabase: error opening " + db3.getPath(), exc);
            return;
        }

        log.info("scanAirSyncDatabase: " + db3.getPath());

        boolean success = false;

        try {
            if (context_key == null) {
                // importing all database songs and settings

                Cursor mediaCursor = null;
                final ArrayList<String> pathsToImport = new ArrayList<String>();
                final HashMap<Long, String> newPaths = new HashMap<Long, String>();

                // import all media to cloud player updating Location on the way and gathering paths to import

                try {
                    // Only rows of Type 2 are queued for import, but rows of every type go through
                    // the path checks and can be deleted when their file cannot be found.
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
                                // Absolute locations are matched against every storage root by
                                // PathInfo.resolveExistingPath; a resolved path is saved back to
                                // the database below, while relative locations that resolve are
                                // only imported and keep their relative Location.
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
                            // All rows that could not be found go in one DELETE; when idInClause
                            // returns null nothing is deleted.
                            String where = ContentUtils.idInClause(deleteIds);
                            if (where != null) {
                                int rows = sqlite.delete("Media", where, null);
                                log.info("scanAirSyncDatabase: deleted " + rows + " orphan items");
                            }
                        }
                    } else if (mediaCursor != null) {
                        log.info("scanAirSyncDatabase: no media in db");
                        // an empty AirSync db has nothing more to import
                        return;
                    }
                } catch (Exception exc) {
                    log.error("scanAirSyncDatabase: error querying media", exc);
                } finally {
                    MiscUtils.closeCursor(mediaCursor);
                }

                // All Location fixes are written in one transaction; a row count other than 1 is
                // only logged and does not roll back the other updates.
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
                    // Resolved Type 2 files go through the normal local import, so they get
                    // signatures and duplicate checks like any scanned file.
                    importLocalFiles(context, pathsToImport);
                }

                String nowTS;
                // 0 means no full pass has recorded a modification date yet; handleIntent removes
                // this pref on a forced scan, which makes the next pass act as a first run.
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
                                    // The cursor returns 0 for NULL columns, so a row with a
                                    // rating but no play count writes only Rating; stars are
                                    // scaled by 20, so 4 stars is stored as 80.
                                    if (user_rating != 0 || play_count != 0) {
                                        // find path in sqlite
                                        final long mediaId = findMediaId(sqlite, local_path);
                                        if (mediaId != -1) {
                                            ContentValues values = new ContentValues();
                                            if (user_rating > 0) {
                                                values.put("Rating", user_rating * 20);
                                            }
                                            if (play_count > 0) {
                                                values.put("PlayCount", play_count);
                                            }
                                            // Every pushed row gets the current timestamp, so the
                                            // MAX(ModificationDate) read next includes this push
                                            // and the pull below starts from it.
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
                    // The newest modification date in the AirSync database decides whether
                    // anything changed since lastModDate; a parse failure or an empty table leaves
                    // it 0, which skips the pull.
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
                    // Rows of Type 2 with a rating or play count; after the first run only rows
                    // changed after lastModDate are read.
                    String metaWhere = "Type=2 AND (Rating>0 OR PlayCount>0)";
                    if (lastModDate != 0) {
                        metaWhere += String.format(Locale.US, " AND (ModificationDate > %d)", lastModDate);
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
                                // Ratings are turned back into stars by integer division, so 80
                                // gives 4 and 30 gives 1; anything below 20 counts as no rating.
                                if (rating < 20) rating = 0;
                                if (rating != 0 || playCount != 0) {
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
                        // Zero values are not written, so a row with rating 0 and play count 5
                        // updates only PlayCount and keeps the app's rating. Locations that match
                        // no library row are logged and skipped.
                        for (String localPath : metaMap.keySet()) {
                            // Relative AirSync Locations are matched as "%/" plus the location,
                            // that is, any LocalPath ending in it.
                            long mediaId = findMediaIdByLocalPath(context, localPath);
                            if (mediaId == -1) {
                                log.info("error looking up mediaId: " + localPath);
                            } else {
                                Pair<Integer, Integer> meta = metaMap.get(localPath);
                                ContentValues values = new ContentValues(1);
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
                            resolver.applyBatch(NGMediaStore.authority, ops);
                        } catch (Exception exc) {
                            log.error("error applying metadata from old database", exc);
                        }
                    }
                    // The new date is stored even when some rows could not be matched or the batch
                    // failed, so those rows are not pulled again until they change in the AirSync
                    // database.
                    Prefs.putLong(context, "AirSyncLastModificationDate2", newLastModDate);
                }

                try {
                    String[] columns = {"_id", "Name", "ModificationDate"};
                    // Only collections with MediaCollectionType 0 are pulled. Each is matched to
                    // the first app collection with the same name and skipped when the app's copy
                    // is as new or newer. Otherwise its members replace the app collection's
                    // items, or a new collection is saved.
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
                            // Joins collection links to Media rows, so members whose Media row is
                            // gone are left out; PlayOrder keeps the AirSync order.
                            query.appendWhere("MediaCollectionId=" + mediaCollectionId);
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
                                        items.add(new StringPair(null, location));
                                    }
                                }
                            } catch (Exception exc) {
                                log.error("scanAirSyncDatabase: error querying items", exc);
                                // A playlist whose members cannot be read is skipped without being
                                // saved, so a partial member list never replaces the app's copy.
                                continue;
                            } finally {
                                MiscUtils.closeCursor(itemsCursor);
                            }
                            // Items carry only the AirSync Location; the collection helpers turn
                            // them into app members.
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
                        // The app row's LocalPath is the only link between the two databases; a
                        // row with no local file is skipped without logging.
                        String localPath = getLocalPathById(context, contentEntry.id);
                        if (localPath != null) {
                            long mediaId = findMediaId(sqlite, localPath);
                            if (mediaId != -1) {
                                StringBuilder sb = new StringBuilder();
                                // deep copy values
                                final String nowTS = CollectionUtils2.nowTimestamp();
                                // Works on a copy so the caller's ContentEntry is not changed.
                                // Every key in it is written to the AirSync Media row under the
                                // same column name, apart from UserRating.
                                final ContentValues values = new ContentValues(contentEntry.values);
                                for (String key : values.keySet())
                                    sb.append(key + "=" + (values.get(key) != null ? values.get(key).toString() : "null") + " ");
                                if (values.containsKey("UserRating")) {
                                    int UserRating = values.getAsInteger("UserRating");
                                    values.remove("UserRating");
                                    // UserRating becomes Rating on a 0 to 100 scale: 3 stars
                                    // becomes 60.
                                    values.put("Rating", UserRating * 20);
                                }
                                values.put("ModificationDate", nowTS);
                                final int rows = sqlite.update("Media", values, "_id=?", new String[]{String.valueOf(mediaId)});
                                if (rows != 1) {
                                    log.error("scanAirSyncDatabase: error updating track metadata in AirSync db");
                                } else {
                                    log.info("scanAirSyncDatabase: updated media item with " + sb.toString());
                                    // Storing the same timestamp as the last sync date means the
                                    // next full pass, which reads rows newer than that date, does
                                    // not pull this change back into the app.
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
                                        final String uri = "%/" + item.f;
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
                                        // The AirSync playlist is found by its name; with no match
                                        // a new MediaCollections row is created below.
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
                                    sqlite.beginTransaction();
                                    try {
                                        // A new playlist gets a random Signature, a Location under
                                        // "music/" named after the playlist, and the app
                                        // playlist's modification date. An existing one has all
                                        // its links deleted first, so the member list is fully
                                        // replaced, not merged.
                                        boolean createNew = collectionId == -1;
                                        if (createNew) {
                                            values = new ContentValues();
                                            values.put("Signature", UUID.randomUUID().toString());
                                            values.put("Location", "music/" + folder.name + ".m3u");
                                            values.put("Name", folder.name);
                                            values.put("ModificationDate", CollectionUtils2.formatTimestamp(folder.dateModified));
                                            values.put("ImportDate", CollectionUtils2.nowTimestamp());
                                            values.put("MediaCollectionType", 0);
                                            collectionId = sqlite.insert("MediaCollections", null, values);
                                        } else {
                                            sqlite.delete("MediaCollection_Media", "MediaCollectionId=?", new String[]{String.valueOf(collectionId)});
                                        }
                                        // One ContentValues is reused for every link:
                                        // MediaCollectionId stays while MediaId and PlayOrder (0,
                                        // 1, 2, ...) are overwritten on each insert.
                                        values = new ContentValues(3);
                                        values.put("MediaCollectionId", collectionId);
                                        int i = 0;

                                        for (long mediaId : airSyncMediaIds) {
                                            values.put("MediaId", mediaId);
                                            values.put("PlayOrder", i++);
                                            sqlite.insert("MediaCollection_Media", null, values);
                                        }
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
                    if (media_update_lvl > 0) {
                        success = true;
                    }
                    if (playlist_update_lvl > 0) {
                        success = true;
                    }
                }
            }
        } finally {
            // Runs on every path once the database is open, including the early return when it
            // holds no media.
            MiscUtils.closeQuietly(sqlite);
            CollectionUtils2.markDatabaseDone(context, db3);
        }

        if (success) {
            SyncService.resetStartTime();
        }
    }

	/**
	 * Downloads a remote m3u, with any headers the cloud client supplied, parses it and saves it
	 * as a playlist dated now. A failed request, a parse failure and an empty result are each
	 * logged, and nothing is saved.
	 */
	private void importPlaylist(Context context, String name, Uri uri, Map<String, String> headers) {
		HttpRequest2 client = new HttpRequest2(context, uri.toString());

		if (headers != null) {
			for (String header : headers.keySet())
				client.addHeader(header, headers.get(header));
		}

		HttpResponse2 response = client.execute();

		if ((response != null) && response.isSuccessful()) {
			ArrayList<String> items = CollectionUtils2.parseM3u(context, response.getBody());
			if (items == null) {
				log.error("error parsing m3u playlist: " + name);
				return;
			}

			if (items.size() == 0) {
				log.error("m3u playlist is empty or tracks not found: " + name);
				return;
			}

			CollectionUtils2.savePlaylist(context, name, items, System.currentTimeMillis());
		} else
			log.error("get " + name + " error" + (response != null ? (" " + response.statusCode) : ""));
	}

	/**
	 * Imports a list of local paths for the Local source, skipping ones already stored (compared
	 * in lower case), then runs finishScan; it returns early, with no finishScan, when the source
	 * or stored paths cannot be read.
	 */
	private void importLocalFiles(Context context, List<String> pendingPaths) {
		long sourceId = getOrCreateSourceId(context, NGMediaStore.SourceType.Local, null);
		if (sourceId == -1) {
			log.error("error getting local sourceId, aborting media import");
			return;
		}

		ArrayList<String> signatures = querySignaturesBySource(context, "LocalPath", sourceId);
		if (signatures == null) {
			log.error("error getting local paths");
			return;
		}

		ArrayList<String> newPaths = new ArrayList<String>();
		for (String path : pendingPaths) {
			if (!signatures.contains(path.toLowerCase())) {
				newPaths.add(path);
			}
		}

		int numImported = importFiles(context, newPaths, sourceId);
		finishScan(context, numImported);
	}

	public static void startScan(Context context, boolean force) {
		Intent intent = new Intent(context, MediaLibraryService.class);
		intent.setAction("com.valreVel.action.SCAN_STORAGE");
		// Flags 6 sets bits 2 and 4. In handleIntent bit 4 turns on the forced path. In
		// importMediaFromCloudStorage bit 2 asks for full listings and bit 4 downloads the
		// metadata database, while bit 1 stays clear, so the AppSettings.isArtworkEnabled check
		// still applies.
		if (force)
			intent.putExtra("Flags", 6);
		context.startService(intent);
	}

	/**
	 * With local import on: the MediaStore's audio and the audio files under each storage root come
	 * in, then the local rows whose files are gone (and were not found elsewhere) go.
	 */
	private void scanLocalStorage(Context context) {
		if (!AppSettings.isLocalMediaImportEnabled(context))
			return;
		importMediaStore(context);
		for (File root : StorageUtils.getStorageRoots(context))
			importMediaFromFolder(context, root);

		// The cleanup pass covers every row of the Local source, including ones found outside the
		// roots just walked; any file not readable at this moment, such as one on storage that is
		// not available, has its row deleted.
		long sourceId = getOrCreateSourceId(context, NGMediaStore.SourceType.Local, null);
		Cursor cursor = context.getContentResolver().query(NGMediaStore.MediaColumns.CONTENT_URI,
				new String[] { "_id", "LocalPath" }, "SourceId=?", new String[] { String.valueOf(sourceId) }, null);
		try {
			// A null cursor skips the cleanup; closeCursor in the finally receives that null.
			while (cursor != null && cursor.moveToNext()) {
				if (!PathInfo.isReadableFile(cursor.getString(1)))
					context.getContentResolver().delete(NGMediaStore.MediaColumns.getMediaUri(cursor.getLong(0)), null, null);
			}
		} finally {
			MiscUtils.closeCursor(cursor);
		}
	}

	/**
	 * Runs on the worker thread, one Intent at a time; every branch ends at stopForeground, which
	 * removes the scan notification once the request is done.
	 */
	private void handleIntent(Intent intent) {
		String action = intent.getAction();
		Context context = getApplicationContext();

		if ("com.valreVel.action.SCAN_STORAGE".equals(action)) {
			boolean hasPermission = DeviceUtils.hasStoragePermission(context);
			int flags = intent.getIntExtra("Flags", 0);
			// flag bit 4 requests a full rescan
			boolean force = (flags & 4) != 0;

			// Local scanning needs storage permission; the cloud import that follows does not, so
			// it still runs without it.
			if (hasPermission)
				scanLocalStorage(context);

			if (!App.airSyncEdition && AppSettings.isCloudLinked(context))
				importMediaFromCloudStorage(context, null, flags);

			// Posted after the local and cloud steps but before the AirSync pass and playlist
			// sync, so listeners refresh before those later steps finish.
			EventBus.getDefault().post(new LibraryEvent());

			if (hasPermission) {
				if (App.airSyncEdition) {
					if (force)
						Prefs.removePref(context, "AirSyncLastModificationDate2");
					scanAirSyncDatabase(context, null);
				}

				if ((force || AppSettings.isPlaylistAutoImport(context)) && !PremiumUtils.isRestricted(context))
					syncPlaylists(context, force);
			}

			// Playlists are exported only on normal AirSync scans; a forced scan skips the export.
			if (App.airSyncEdition && !force)
				exportPlaylists(context, -1);
		} else if ("com.valreVel.action.SCAN_LOCAL_STORAGE".equals(action)) {
			if (DeviceUtils.hasStoragePermission(context)) {
				scanLocalStorage(context);
				EventBus.getDefault().post(new LibraryEvent());
			} else
				log.info("aborting ACTION_SCAN_LOCAL_STORAGE, !hasStoragePermission");
		} else if ("com.valreVel.action.SCAN_CLOUD_STORAGE".equals(action)) {
			int sourceTypeIndex = intent.getIntExtra("SourceType", -1);
			int flags = intent.getIntExtra("Flags", 0);
			// -1 means no source type was given, and every provider is imported.
			NGMediaStore.SourceType sourceType = (sourceTypeIndex == -1) ? null : NGMediaStore.SourceType.values()[sourceTypeIndex];
			importMediaFromCloudStorage(context, sourceType, flags);
			EventBus.getDefault().post(new LibraryEvent());
		} else if ("com.valreVel.action.SCAN_URI".equals(action)) {
			Uri data = intent.getData();
			if (data != null)
				scanUri(context, data);
		} else if ("com.valreVel.action.EXPORT_PLAYLISTS".equals(action)) {
			// -1 exports every Normal playlist; any other value exports only that playlist.
			exportPlaylists(context, intent.getLongExtra("PlaylistId", -1L));
		} else if ("com.valreVel.action.SCAN_AIRSYNC".equals(action)) {
			scanAirSyncDatabase(context, intent.getParcelableExtra("Parcelable"));
		}

		stopForeground(true);
	}

	/**
	 * Delivered to the main-looper handler after 3000 ms as what 1033 with the two counts and the
	 * source type; showScanNotification, a finished request and onDestroy each remove it, so it
	 * appears only when nothing else has updated the notification.
	 */
	private void sendDelayedProgress(NGMediaStore.SourceType sourceType, int importedItems, int totalItems1) {
		handler2.sendMessageDelayed(handler2.obtainMessage(1033, importedItems, totalItems1, sourceType), 3000);
	}

	public static boolean isScanning() {
		return initialized;
	}

	/**
	 * Fills an item from a row of the downloaded metadata database instead of reading the file.
	 * The row is matched by RemoteId and SourceType, or by LocalPath for Local items with no
	 * remote id. Returns false when no database is open, nothing matches or the query fails, and
	 * the caller then fetches the file.
	 */
	private boolean loadCloudMetadata(NGMediaStore.SourceType sourceType, MediaItem item) {
		SQLiteDatabase database = this.database;
		if (database == null)
			return false;

		String[] params = new String[] { null, String.valueOf(sourceType.getValue()) };
		String selection;

		if (item.remoteId != null) {
			selection = "RemoteId=?";
			params[0] = item.remoteId;
		} else if (sourceType == NGMediaStore.SourceType.Local) {
			selection = "LocalPath=?";
			params[0] = ((Uri)item.source.first).getPath();
		} else
			return false;

		selection += " AND SourceType=?";

		Cursor cursor = null;

		try {
			cursor = database.query("Media", MEDIA_COLUMNS, selection, params, null, null, null);
			if ((cursor != null) && cursor.moveToNext()) {
				MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();

				// The codec integer is copied into the same key buildValues checks first, so an
				// item filled here skips the MIME and extension guesses.
				MetadataUtils.putInt(builder, "android.media.metadata.CODEC_AUDIO", cursor.getInt(6));
				builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, cursor.getString(7));

				if (!cursor.isNull(8))
					builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, cursor.getString(8));

				if (!cursor.isNull(9))
					builder.putString(MediaMetadataCompat.METADATA_KEY_COMPOSER, cursor.getString(9));

				if (!cursor.isNull(10))
					builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, cursor.getString(10));

				if (!cursor.isNull(11))
					builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, cursor.getString(11));

				if (!cursor.isNull(12))
					builder.putString(MediaMetadataCompat.METADATA_KEY_GENRE, cursor.getString(12));

				if (!cursor.isNull(13)) {
					// stored as disc * 1000 + track
					int trackNumber = cursor.getInt(13);
					// Splits the packed value: 2005 gives track 5 on disc 2, and 7 gives track 7
					// on disc 0.
					builder.putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, trackNumber % 1000);
					builder.putLong(MediaMetadataCompat.METADATA_KEY_DISC_NUMBER, trackNumber / 1000);
				}

				if (!cursor.isNull(14))
					builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, cursor.getLong(14));

				if (!cursor.isNull(15))
					builder.putLong(MediaMetadataCompat.METADATA_KEY_YEAR, cursor.getInt(15));

				if (!cursor.isNull(16))
					builder.putRating(MediaMetadataCompat.METADATA_KEY_USER_RATING, RatingCompat.newStarRating(RatingCompat.RATING_5_STARS, cursor.getInt(16)));

				if (!cursor.isNull(5))
					item.mimeType = cursor.getString(5);

				// Type equal to Video marks the item as cached, which makes buildValues store it
				// as Video with a location-based signature.
				item.cached = (cursor.getInt(4) == NGMediaStore.MediaType.Video.getValue()) ? true : false;
				item.metadata = builder.build();
				return true;
			}
		} catch (Exception e) {
			log.error("error querying cloud metadata", e);
		} finally {
			MiscUtils.closeQuietly(cursor);
		}

		return false;
	}

	/**
	 * Imports Dropbox audio and playlists for the linked account and returns rows inserted.
	 * moveResume lists the whole tree from the root even when a cursor is stored. coverSize lets
	 * the import go on when AppSettings.isArtworkEnabled is false. Each item's lowercased path
	 * serves as both its RemoteId and the key in existingNames.
	 */
	private int importDropbox(Context context, boolean moveResume, boolean coverSize) {
		NGMediaStore.SourceType sourceType = NGMediaStore.SourceType.Dropbox;

		DbxClientV2 account = AppSettings.getDropboxAccount(context);
		String uid = AppSettings.getDropboxUserId(context);
		// A missing client while a user id is stored is treated as an unlink: the cursor and id
		// are cleared and that account's source is deleted.
		if (account == null) {
			if (uid != null) {
				AppSettings.setDropboxCursor(context, uid, null);
				AppSettings.setDropboxUserId(context, null);

				deleteSource(context, sourceType, uid);
			}

			return 0;
		}

		if (uid == null) {
			try {
				// Only the first run after linking asks the API for the account id; it becomes the
				// source's Info and the cursor key.
				uid = account.users().getCurrentAccount().getAccountId();
			} catch (Exception e) {
				log.error("error getting " + sourceType + " account info", e);
				return 0;
			}

			if (TextUtils.isEmpty(uid)) {
				log.error(sourceType + " accountInfo has empty uid");
				return 0;
			}

			AppSettings.setDropboxUserId(context, uid);
		}

		ImportState snapshot = buildSnapshot(context, sourceType, uid);
		if (snapshot == null)
			return 0;

		String lastReceivedCursor = AppSettings.getDropboxCursor(context, uid);
		if ((lastReceivedCursor == null) && !moveResume)
			log.info(sourceType + " first time import");

		sendDelayedProgress(sourceType, 0, 0);

		int importedCount = 0;

		ArrayList<FileMetadata> linkedItems = null;
		ArrayList<ContentValues> contentValuesList = new ArrayList<ContentValues>();
		ArrayList<String> deletedPaths = new ArrayList<String>();

		ListFolderResult apiResponse = null;

		while (true) {
			try {
				// Later pages continue from the previous response's cursor. The first page starts
				// a recursive listing, which includes deleted entries, for full scans and first
				// runs, and otherwise continues from the stored cursor, returning only changes.
				if (apiResponse != null)
					apiResponse = account.files().listFolderContinue(apiResponse.getCursor());
				else if (moveResume || (lastReceivedCursor == null))
					apiResponse = account.files().listFolderBuilder("").withRecursive(true).withIncludeDeleted(Boolean.valueOf(true)).start();
				else
					apiResponse = account.files().listFolderContinue(lastReceivedCursor);

				if (apiResponse == null) {
					log.error(sourceType + " listFolder null result");
					break;
				}

				for (Metadata item : apiResponse.getEntries()) {
					String signature = item.getPathLower();
					// Deleted entries are collected only for audio names and applied after the
					// page, matched to RemoteId as the lowercased path; deleted playlists are
					// ignored.
					if (item instanceof DeletedMetadata) {
						if (isAudioFile(signature))
							deletedPaths.add(signature);
					} else if (item instanceof FileMetadata) {
						FileMetadata fileItem = (FileMetadata) item;
						if (isPlaylistFile(signature)) {
							if (linkedItems == null)
								linkedItems = new ArrayList<FileMetadata>();
							linkedItems.add(fileItem);
						} else if (isAudioFile(signature)) {
							// Known paths are skipped before any network or metadata work; they
							// were lowercased on load and getPathLower is already lower case.
							if (snapshot.existingNames.contains(signature))
								continue;

							String name = fileItem.getName();

							if (isDuplicateFile(context, name, fileItem.getSize())) {
								log.info("skipping duplicate from " + sourceType + ": " + signature);
								continue;
							}

							// the account may have been unlinked while importing
							account = AppSettings.getDropboxAccount(context);
							if (account == null) {
								// Nulling the response ends the entry loop and then the page loop
								// after pending deletions run; no cursor is saved, and the log and
								// playlist pass below are skipped.
								apiResponse = null;
								break;
							}

							if (!(coverSize || AppSettings.isArtworkEnabled(context))) {
								log.info("aborting " + sourceType + " import because !canUseData");
								apiResponse = null;
								break;
							}

							// The leading "/" is removed so the folder path has none, matching
							// local FolderPath values; joinPath adds one back for RemotePath.
							String fileName = fileItem.getPathDisplay();
							if (fileName.startsWith("/"))
								fileName = fileName.substring(1);
							String folderName = PathInfo.getParentPath(fileName);

							MediaItem media = new MediaItem(null, name, fileItem.getSize(), null, null, signature, folderName);

							if (!loadCloudMetadata(snapshot.sourceType, media)) {
								try {
									// A temporary link is fetched only when the metadata database
									// has no row; loadMetadata then reads the tags over that link.
									media.source = new Pair<Uri, Map<String, String>>(Uri.parse(account.files().getTemporaryLink(signature).getLink()), null);
								} catch (Exception e) {
									log.error("error getting " + sourceType + " uri: " + name, e);
									continue;
								}
							}

							ContentValues contentValues = buildMediaValues(context, snapshot, media);
							if (contentValues == null)
								continue;

							contentValuesList.add(contentValues);
							snapshot.existingNames.add(signature);

							showScanNotification(context, sourceType, contentValuesList.size() + importedCount, 0);

							// Unlike the OneDrive import there is no time throttle: every 4 queued
							// rows are written at once.
							if (contentValuesList.size() > 3) {
								importedCount = bulkInsertValues(context, contentValuesList) + importedCount;
								contentValuesList.clear();
							}
						}
					}
				}

				if (deletedPaths.size() > 0) {
					deleteMissingItems(context, snapshot, deletedPaths);
					deletedPaths.clear();
				}

				if (apiResponse == null)
					break;

				// The cursor is saved after each page. The only case left alone is a full listing
				// while a cursor was already stored, so that cursor keeps serving later
				// change-only runs; for example moveResume true with a stored cursor saves
				// nothing.
				if (!moveResume || (lastReceivedCursor == null))
					AppSettings.setDropboxCursor(context, uid, apiResponse.getCursor());

				if (!apiResponse.getHasMore())
					break;
			} catch (Exception e) {
				log.error(sourceType + " listFolder error", e);

				// Token failures, and bad requests whose message mentions the access token or API
				// v2, show DropboxActivity's notification. Every exception ends paging. If the
				// failing call was a continue, apiResponse still holds the last good page, so the
				// log and the playlist pass below still run.
				boolean importedItemsNull = (e instanceof InvalidAccessTokenException);
				if (e instanceof BadRequestException) {
					String e2 = e.getMessage();
					if (e2 != null)
						importedItemsNull = e2.contains("access token") || e2.contains("allowed to use API v2");
				}

				if (importedItemsNull)
					DropboxActivity.showNotification(context);

				break;
			}
		}

		if (contentValuesList.size() != 0) {
			importedCount += bulkInsertValues(context, contentValuesList);
			contentValuesList.clear();
		}

		// Skipped when no page was read or the import was stopped by an unlink or the data check.
		if (apiResponse != null)
			log.info(sourceType + " imported " + importedCount + " new items (" + ((moveResume || (lastReceivedCursor == null)) ? "full scan" : "changes only") + ")");

		finishScan(context, importedCount);

		if ((apiResponse == null) || (linkedItems == null))
			return importedCount;

		// Playlist files already present under the same name without extension are skipped; a
		// failed name query skips the whole playlist pass.
		HashMap<Long, String> names = loadNamesByType(context);
		if (names == null)
			return importedCount;

		for (FileMetadata fileItem : linkedItems) {
			String fileItemName = fileItem.getName();
			String itemName = PathInfo.stripExtension(fileItemName);
			if (names.containsValue(itemName))
				continue;

			Uri uri;
			try {
				// Each new playlist gets its own temporary link; a null result or an exception
				// skips only that playlist.
				GetTemporaryLinkResult url = account.files().getTemporaryLink(fileItem.getPathLower());
				if (url == null)
					continue;

				uri = Uri.parse(url.getLink());
			} catch (Exception e) {
				log.error("error getting " + sourceType + " uri: " + fileItemName, e);
				continue;
			}

			importPlaylist(context, itemName, uri, null);
		}

		return importedCount;
	}

    /**
     * Matches only within one source, so a row with the same remote id under another account's
     * source is never returned.
     */
    private long findMediaIdByRemoteId(Context context, long sourceId, String remoteId) {
        ContentResolver cr = context.getContentResolver();
        // RemoteId is compared exactly, ignoring ASCII case. Returns -1 when there is no row, the
        // cursor is null, or the query throws.
        Cursor c = cr.query(NGMediaStore.MediaColumns.CONTENT_URI, new String[]{"_id"}, "SourceId=? AND RemoteId=? COLLATE NOCASE",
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

    /**
     * Returns the first row whose LocalPath matches a LIKE pattern: a relative path becomes "%/"
     * plus the path, a suffix match, and an absolute path is used as the pattern unchanged. There
     * is no catch here, so query errors propagate to the caller.
     */
    private static long findMediaIdByLocalPath(Context context, String localPath) {
        ContentResolver cr = context.getContentResolver();
        Cursor c = null;
        try {
            Uri uri = NGMediaStore.MediaColumns.CONTENT_URI;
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
     * Returns the LocalPath of the row with this id, or null when there is no such row, the value
     * is null, or the query fails.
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

    /**
     * Readies the AirSync folder under the lock. It promotes a .new database when a .valid marker
     * sits beside it, seeds the database from the bundled asset when none exists, and once per
     * install deletes MediaStore file rows under valreVel folders on each storage root. It then
     * scans the hidden volume folders, touches the androidPlayer marker and scans the data folder.
     */
    public static void prepareAirSyncDatabase(Context context) {
        synchronized (lock) {
            File root = StorageUtils.getValreVelDir(context);
            log.info("sync dir: " + root.getPath());
            File androidDataDir = new File(root, "valreVel");
            File dbFile = new File(androidDataDir, "MediaDatabase.sqlite3");
            File dbNewFile = new File(androidDataDir, "MediaDatabase.sqlite3.new");
            File dbNewFileValid = new File(androidDataDir, "MediaDatabase.sqlite3.valid");
            // Both files must exist. The .valid marker is deleted only after a successful rename,
            // so a failed rename is tried again on the next call.
            if (dbNewFile.exists() && dbNewFileValid.exists()) {
                if (dbFile.exists()) {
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

            // The PrunedMtpEntries pref is set even if some deletes failed, so the pruning is
            // tried only once.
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
                    // Growing and then shrinking by one byte leaves the contents unchanged.
                    raf.setLength(len + 1);
                    raf.setLength(len);
                    raf.close();
                }
            } catch (Exception e2) {
                log.error("prepAirSyncDatabase: error creating androidPlayer file", e2);
            }
            // Runs on every call, after the marker update, so the folder is rescanned each time.
            CollectionUtils2.scanPath(context, androidDataDir);
        }
    }

    /**
     * Only "file" uris are handled: a directory is imported as a folder tree, an audio file on its
     * own, and a playlist file as a local m3u. Other files are ignored without a log, and other
     * schemes are only logged.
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
     * Runs the cloud importers under one Wi-Fi lock and logs the bytes the app sent and received.
     * Flag bit 1 lets the import run when AppSettings.isArtworkEnabled is false and is passed to
     * each importer. Bit 2 asks for full listings, and bit 4 downloads the metadata database
     * first. Afterwards it starts the offline cache when anything was imported, then tries to
     * upload the metadata database.
     */
    private void importMediaFromCloudStorage(Context context, NGMediaStore.SourceType sourceType, int flags) {
        log.info("importMediaFromCloudStorage: " + sourceType + " flags=" + flags);
        boolean useCredential = (flags & 2) != 0;
        boolean force = (flags & 1) != 0;
        // This check runs before the metadata download, so without bit 1 and with
        // AppSettings.isArtworkEnabled false even a requested download is skipped.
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
        long startTx = TrafficStats.getUidTxBytes(uid);
        long startRx = TrafficStats.getUidRxBytes(uid);
        try {
            WifiManager wm = (WifiManager) context.getSystemService("wifi");
            if (wm != null) {
                // Wi-Fi lock mode 3, held until the finally below so it is released even when an
                // importer throws.
                wifiLock = wm.createWifiLock(3, "CloudPlayerImport");
                if (wifiLock != null) {
                    wifiLock.acquire();
                }
            }

            if (sourceType == null || sourceType == NGMediaStore.SourceType.Dropbox) {
                if (useCredential) {
                    String accountId = AppSettings.getDropboxUserId(context);
                    // With bit 2 set and a cursor already stored, a change-only run comes first
                    // and then the full run, so the two runs add up.
                    if (accountId != null && AppSettings.getDropboxCursor(context, accountId) != null) {
                        numImported += importDropbox(context, false, force);
                    }
                }
                numImported += importDropbox(context, useCredential, force);
            }
            if (sourceType == null || sourceType == NGMediaStore.SourceType.OneDrive) {
                if (useCredential) {
                    String accountId = AppSettings.getOneDriveUserId(context);
                    if (accountId != null && AppSettings.getOneDriveCursor(context, accountId) != null) {
                        numImported += importOneDrive(context, false, force);
                    }
                }
                numImported += importOneDrive(context, useCredential, force);
            }
            if (sourceType == null || sourceType == NGMediaStore.SourceType.GoogleDrive) {
                if (useCredential) {
                    String accountId = AppSettings.getGoogleDriveUserId(context);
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
        // TrafficStats returns -1 when per-uid counters are not supported, and the deltas would
        // then be meaningless.
        if (startTx == -1 || startRx == -1) {
            log.info("TrafficStats not supported");
        } else {
            long newTx = TrafficStats.getUidTxBytes(uid);
            long newRx = TrafficStats.getUidRxBytes(uid);
            log.info("importMediaFromCloudStorage tx=" + (newTx - startTx) + ", rx=" + (newRx - startRx));
        }
        if (AppSettings.isCloudLinked(context)) {
            if (numImported > 0) {
                DownloadService.startOfflineCache(context);
            }
            if (force || AppSettings.isArtworkEnabled(context)) {
                // Tried after every cloud import while a cloud account is linked;
                // uploadMetadataDatabase applies its own checks for premium, signed-in user and
                // row count.
                uploadMetadataDatabase(context);
            }
        }
    }

    /**
     * Deletes the Source row for this type and account id through the provider; when none exists,
     * getOrCreateSourceId first inserts one, which is then deleted.
     */
    private void deleteSource(Context context, NGMediaStore.SourceType sourceType, String path) {
        long sourceId = getOrCreateSourceId(context, sourceType, path);
        if (sourceId == -1) {
            log.error("deleteSource failed to get sourceId");
            return;
        }
        context.getContentResolver().delete(NGMediaStore.SourceColumns.getSourceUri(sourceId), null, null);
    }

    /**
     * Imports one local file unless its path is already stored (compared in lower case);
     * finishScan runs only when an import was attempted.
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
     * Creates or refreshes Normal playlists from the playlist files found by
     * CollectionUtils2.findPlaylists, given as name to member signatures. When auto-import is off,
     * names that already exist are dropped, so only new playlists are created. When it is on, a
     * same-named playlist has its members deleted and re-inserted, with DateModified updated, in
     * one batch.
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
        if (allowNew) {
            blacklist = new ArrayList<>();
            // With allowNew set, the app's own playlist directory is passed as the blacklist
            // argument to findPlaylists.
            blacklist.add(CollectionUtils2.getPlaylistDirectory(context));
        }
        HashMap<String, ArrayList<String>> playlistDefinitions = CollectionUtils2.findPlaylists(context, blacklist);
        if (playlistDefinitions == null) {
            return;
        }
        boolean updateExisting = AppSettings.isPlaylistAutoImport(context);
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
                // Takes the first existing playlist whose name equals the file's name; a name with
                // no match is created as a new playlist.
                for (Long id : localPlaylistNames.keySet()) {
                    if (name.equals(localPlaylistNames.get(id))) {
                        collectionUri = NGMediaStore.CollectionColumns.CollectionMemberColumns.getCollectionMembersUri(id.longValue());
                        existingCollectionUri = NGMediaStore.CollectionColumns.getCollectionUri(id.longValue());
                        break;
                    }
                }
            }
            String dateAdded = CollectionUtils2.now();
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
                // The new collection's id is read from path segment 1 of the inserted uri, and
                // members are inserted under that collection's members uri.
                collectionUri = NGMediaStore.CollectionColumns.CollectionMemberColumns.getCollectionMembersUri(
                        Long.parseLong((String) newCollection.getPathSegments().get(1)));
            } else {
                log.info("updating datetime on existing playlist: " + name);
                operations.add(ContentProviderOperation.newDelete(collectionUri).build());
                operations.add(ContentProviderOperation.newUpdate(existingCollectionUri).withValues(values).build());
            }
            int order = 0;
            // PlayOrder follows the order of the signatures in the definition, starting at 0.
            for (String signature : playlistDefinitions.get(name)) {
                ContentValues values2 = new ContentValues();
                values2.put("Signature", signature);
                values2.put("PlayOrder", Integer.valueOf(order));
                operations.add(ContentProviderOperation.newInsert(collectionUri).withValues(values2).build());
                order++;
            }
            if (operations.size() > 0) {
                try {
                    // All operations for one playlist run in one batch; a failure is logged and
                    // the loop moves on to the next playlist.
                    resolver.applyBatch(NGMediaStore.authority, operations);
                } catch (Exception e) {
                    log.error("error importing playlist: " + name, e);
                }
            }
        }
    }

	/**
	 * Opens the item's uri (with headers for remote files) in the retriever and reads tags, codec,
	 * size, mime type, rating and artwork, using a video frame when there is no picture. Returns
	 * false when reading throws or the codec is Unknown, and leaves the item unchanged in that
	 * case. On success it sets size, mime type, cached (has video), metadata and artwork on the
	 * item.
	 */
	private static boolean loadMetadata(Context context, MediaItem mi) {
		String codecAudio;
		NGMediaStore.AudioCodec codec = NGMediaStore.AudioCodec.Unknown;

		byte[] embeddedPicture;
		byte[] adjusted = null;

		String album;
		String albumArtist;
		String duration;
		String dateTaken;
		String trackNumber;
		String discNumber;
		String compilation;
		String mimeType;
		boolean hasVideo;
		long fileSize = -1;

		MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
		boolean isLocalFile = "file".equals(mi.source.first.getScheme());
		String fileName;
		if (!isLocalFile) {
			fileName = mi.name;
		} else {
			fileName = new File((mi.source.first).getPath()).getName();
		}

		DTMediaMetadataRetriever retriever = new DTMediaMetadataRetriever();

		try {
			long start = System.currentTimeMillis();
			retriever.setDataSource(context, mi.source.first, mi.source.second);
			log.info("setDataSource took " + (System.currentTimeMillis() - start) + "ms for " + mi.name);
			try {
				// Error is caught here, which the outer catch (Exception) would not, so a failed
				// picture read does not lose the other tags.
				embeddedPicture = retriever.getEmbeddedPicture();
			} catch (Error e) {
				log.warn("getEmbeddedPicture error", e);
				embeddedPicture = null;
			}

			String title = retriever.extractMetadata("title");
			if (!TextUtils.isEmpty(title)) {
				builder.putText("android.media.metadata.TITLE", title);
			}

			String artist = retriever.extractMetadata("artist");
			if (!TextUtils.isEmpty(artist)) {
				builder.putText("android.media.metadata.ARTIST", artist);
			}

			album = retriever.extractMetadata("album");
			albumArtist = retriever.extractMetadata("album_artist");

			String genre = retriever.extractMetadata("genre");
			if (!TextUtils.isEmpty(genre)) {
				builder.putText("android.media.metadata.GENRE", genre);
			}

			String composer = retriever.extractMetadata("composer");
			if (!TextUtils.isEmpty(composer)) {
				builder.putText("android.media.metadata.COMPOSER", composer);
			}

			duration = retriever.extractMetadata("duration");
			dateTaken = retriever.extractMetadata("date");

			trackNumber = retriever.extractMetadata("track");
			discNumber = retriever.extractMetadata("disc");
			compilation = retriever.extractMetadata("compilation");

			mimeType = retriever.extractMetadata("mimetype");

			hasVideo = "1".equals(retriever.extractMetadata("has_video"));
			String audioCodec = retriever.extractMetadata("codec_audio");
			if (audioCodec != null) {
				// The codec name decides whether the file is accepted at all: if it maps to
				// Unknown, the method returns false after reading every tag.
				codec = NGMediaStore.AudioCodec.fromCodecName(audioCodec);
			}
			codecAudio = audioCodec;

			String sizeString = retriever.extractMetadata("size");

			if (sizeString != null) {
				try {
					// A missing or unparsable size leaves -1, which replaces the size the item
					// had; buildValues then stores no Size.
					fileSize = Long.parseLong(sizeString);
				} catch (Exception e) {}
			}

			String ratingString = retriever.extractMetadata("star_rating");
			if (ratingString != null) {
				try {
					int rating = Integer.parseInt(ratingString);
					// Only ratings 1 to 5 are kept; 0, values out of range and non-numbers are
					// dropped without a log.
					if (rating > 0 && rating <= 5) {
						RatingCompat userRating = RatingCompat.newStarRating(RatingCompat.RATING_5_STARS, rating);
						builder.putRating(MediaMetadataCompat.METADATA_KEY_USER_RATING, userRating);
					}
				} catch (Exception e) {}
			}

			// An .m4a reported with a video track is treated as audio; endsWith is case-sensitive,
			// so ".M4A" does not match.
			if (hasVideo && mi.name.endsWith(".m4a")) {
				hasVideo = false;
			}

			adjusted = embeddedPicture;
			if (embeddedPicture == null && hasVideo) {
				// Asks for the frame at -1 for local files and at 0 otherwise.
				long frameTime = isLocalFile ? -1 : 0;
				byte[] frame;
				try {
					frame = retriever.getFrameAtTime(frameTime);
				} catch (Error e) {
					frame = null;
					log.warn("getFrameAtTime error", e);
				}
				if (frame == null) {
					log.info("failed to get frame from video: " + fileName);
				} else {
					String rotateString = retriever.extractMetadata("rotate");
					if (!TextUtils.isEmpty(rotateString)) {
						try {
							// The frame is rotated by the video's rotate degrees; if rotation
							// returns null or throws, the unrotated frame is used.
							byte[] embeddedPictureRotated = ImageUtils.rotate(frame, Integer.valueOf(rotateString));
							if (embeddedPictureRotated != null) {
								frame = embeddedPictureRotated;
							}
							adjusted = frame;
						} catch (Exception e) {
							log.warn("error rotating embeddedPicture", e);
							adjusted = frame;
						}
					} else {
						adjusted = frame;
					}
				}
			}
		} catch (Exception e) {
			log.info("error getting metadata: " + fileName, e);
			return false;
		} finally {
			retriever.release();
		}

		// Every file whose codec is not recognized is rejected here, even when all its tags were
		// read.
		if (codec == NGMediaStore.AudioCodec.Unknown) {
			log.info("ignoring file with unsupported codec=" + codecAudio + ", fileName=" + fileName);
			return false;
		}

		if (!TextUtils.isEmpty(album)) {
			album = cleanTag(album);
		}

		if (!TextUtils.isEmpty(albumArtist)) {
			albumArtist = cleanTag(albumArtist);
		}

		if (!TextUtils.isEmpty(duration)) {
			duration = duration.trim();
		}

		if (!TextUtils.isEmpty(dateTaken)) {
			dateTaken = dateTaken.trim();
		}

		if (!TextUtils.isEmpty(trackNumber)) {
			trackNumber = trackNumber.trim();
		}

		if (!TextUtils.isEmpty(discNumber)) {
			discNumber = discNumber.trim();
		}

		if (!TextUtils.isEmpty(duration)) {
			try {
				builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, Long.parseLong(duration));
			} catch (Exception e) {
				log.warn("duration parse error: " + fileName, e);
			}
		}

		if (!TextUtils.isEmpty(dateTaken)) {
			long year = -1;
			// Tries a full timestamp, then a plain date, then a bare number:
			// "2019-05-04T10:00:00Z" and "2019-05-04" give 2019 from the date formats, "2019"
			// fails both and is parsed as 2019, and "May 2019" fails all three and gets no year.
			for (String format : new String[] {"yyyy-MM-dd'T'hh:mm:ss'Z'", "yyyy-MM-dd"}) {
				try {
					SimpleDateFormat dateFormat = new SimpleDateFormat(format);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(dateFormat.parse(dateTaken));
					year = calendar.get(Calendar.YEAR);
					break;
				} catch (Exception e) {}
			}
			if (year == -1) {
				try {
					year = Integer.parseInt(dateTaken);
				} catch (Exception e) {
					log.warn("year parse error: " + fileName, e);
				}
			}
			if (year != -1) {
				builder.putLong(MediaMetadataCompat.METADATA_KEY_YEAR, year);
			}
		}

		long disc = -1;
		long track = -1;

		if (!TextUtils.isEmpty(album)) {
			String albumLowerCase = album.toLowerCase();
			// A disc marker in the album name is taken out: "Greatest (Disc 2)" gives disc 2 and
			// album "Greatest". "(Disk 0)" gives no disc but still shortens the album, and the
			// first number inside the brackets is used.
			int p = albumLowerCase.indexOf("(disc ");
			if (p == -1) {
				p = albumLowerCase.indexOf("(disk ");
			}
			if (p != -1) {
				int p2 = album.indexOf(')', p);
				if (p2 != -1) {
					String discString = album.substring(p, p2);
					try {
						Matcher matcher = Pattern.compile("\\d+").matcher(discString);
						if (matcher.find()) {
							disc = Integer.parseInt(matcher.group());
							if (disc <= 0) {
								disc = -1;
							}
						}
					} catch (Exception e) {
						log.warn("disc from albumName parse error: " + fileName, e);
					}
					album = album.substring(0, p).trim();
				}
			}
		}

		if (!TextUtils.isEmpty(trackNumber)) {
			// The disc tag is read only when a track tag exists, and a positive value overrides
			// the disc from the album name: "1/2" gives 1.
			if (!TextUtils.isEmpty(discNumber)) {
				try {
					int p = discNumber.indexOf("/");
					if (p != -1) {
						discNumber = discNumber.substring(0, p).trim();
					}
					long discFromTag = Integer.parseInt(discNumber);
					if (discFromTag > 0) {
						disc = discFromTag;
					}
				} catch (Exception e) {
					log.warn("disc parse error: " + fileName, e);
				}
			}
			try {
				// "3/12" gives track 3; an unparsable track is logged and left unset.
				int p = trackNumber.indexOf("/");
				if (p != -1) {
					trackNumber = trackNumber.substring(0, p).trim();
				}
				track = Integer.parseInt(trackNumber);
			} catch (Exception e) {
				log.warn("track parse error: " + fileName, e);
			}
		}

		// A disc from the album name is stored even without a track tag; buildValues then stores
		// no TrackNumber, because that needs a track above 0.
		if (disc != -1) {
			builder.putLong(MediaMetadataCompat.METADATA_KEY_DISC_NUMBER, disc);
		}
		if (track != -1) {
			builder.putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, track);
		}

		// compilations get a shared album artist
		if ("1".equals(compilation)) {
			albumArtist = context.getString(R.string.various_artists);
		}

		if (!TextUtils.isEmpty(album)) {
			builder.putText(MediaMetadataCompat.METADATA_KEY_ALBUM, album);
		}
		if (!TextUtils.isEmpty(albumArtist)) {
			builder.putText(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, albumArtist);
		}

		// Stored as the codec's value; buildValues reads this key back instead of guessing from
		// the mime type or extension.
		MetadataUtils.putInt(builder, "android.media.metadata.CODEC_AUDIO", codec.getValue());

		mi.size = fileSize;
		mi.mimeType = mimeType;
		mi.cached = hasVideo;
		mi.metadata = builder.build();
		mi.artwork = adjusted;

		return true;
	}

	/**
	 * Compares the extension against the audio list, or the audio plus video list when videos are
	 * enabled; a name with no extension is never media.
	 */
	private boolean isAudioFile(String name) {
		String extension = PathInfo.getFileExtension(name);
		if (extension == null) {
			return false;
		}

		return getSupportedExtensions().contains(extension);
	}

	/**
	 * Despite the parameter name this takes a file name. It looks for library rows whose LocalPath
	 * ends in "/" plus that name and compares only the first row's Size. For example "a.mp3" of
	 * 5000 bytes matches a row "/sdcard/Music/a.mp3" with Size 5000. A NULL Size reads as 0, and
	 * query errors count as no duplicate.
	 */
	private boolean isDuplicateFile(Context context, String localPath, long fileSize) {
		boolean duplicate = false;

		Cursor cursor = context.getContentResolver().query(
				NGMediaStore.MediaColumns.CONTENT_URI,
				new String[] {"Size"},
				"LocalPath LIKE ?",
				new String[]{ "%/" + localPath},
				null);
		try {
			if (cursor != null) {
				if (cursor.moveToNext()) {
					long match = cursor.getLong(0);
					if (match == fileSize) {
						duplicate = true;
					}
				}
			}
		} catch (Exception e) {
			log.warn("error checking for duplicate via filename+size", e);
		} finally {
			MiscUtils.closeCursor(cursor);
		}

		return duplicate;
	}

	// GOOGLE DRIVE

	private int importGoogleDrive(Context context, boolean fullSync, boolean canUseData) {
		NGMediaStore.SourceType sourceType = NGMediaStore.SourceType.GoogleDrive;

		GoogleDriveClient client = AppSettings.getGoogleDriveAccount(context);
		String userId = AppSettings.getGoogleDriveUserId(context);
		if (client == null) {
			if (userId != null) {
				AppSettings.setGoogleDriveChangeToken(context, userId, (Long) null);
				AppSettings.setGoogleDriveUserId(context, null);
				deleteSource(context, sourceType, userId);
			}
			return 0;
		}

		ImportState importState = buildSnapshot(context, sourceType, userId);
		if (importState == null) {
			return 0;
		}

		int count = 0;
		sendDelayedProgress(sourceType, 0, 0);

		Long changeId = AppSettings.getGoogleDriveChangeToken(context, userId);
		if (changeId == null && !fullSync) {
			log.info(sourceType + " first time import");
		}
		ContentValues values;
		ArrayList<ContentValues> bulkValues = new ArrayList<>();
		ArrayList<GoogleDriveClient.DriveFile> playlists = null;
		GoogleDriveClient.DriveFileTree fileTree = new GoogleDriveClient.DriveFileTree();
		// The stored token is a Long change id; a full sync starts with null, which fetches
		// everything.
		fileTree.largestChangeId = fullSync ? null : changeId;
		do {
			if (!client.fetchChanges(fileTree, getAllExtensions(), importState.existingNames)) {
				break;
			}

			deleteMissingItems(context, importState, fileTree.trashedIds);

			for (GoogleDriveClient.DriveFile driveFile : fileTree.items) {
				if (isPlaylistFile(driveFile.title)) {
					if (playlists == null) {
						playlists = new ArrayList<>();
					}
					playlists.add(driveFile);
					continue;
				}
				// Lowercased to match existingNames, which holds the stored RemoteIds in lower
				// case; the id is added in the same form after queuing.
				if (importState.existingNames.contains(driveFile.fileId.toLowerCase())) {
					continue;
				}
				if (isDuplicateFile(context, driveFile.title, driveFile.fileSize)) {
					log.info("skipping duplicate from " + sourceType + ": " + driveFile.title);
					continue;
				}
				client = AppSettings.getGoogleDriveAccount(context);
				if (client == null) {
					break;
				}
				if (!canUseData && !AppSettings.isArtworkEnabled(context)) {
					client = null;
					log.info("aborting " + sourceType + " import because !canUseData");
					break;
				}
				final MediaItem mi = new MediaItem(
						null,
						driveFile.title,
						driveFile.fileSize,
						null,
						null,
						driveFile.fileId,
						fileTree.getPath(driveFile.parentId));
				// The download uri is fetched only when the metadata database has no row for this
				// file id.
				if (!loadCloudMetadata(importState.sourceType, mi)) {
					mi.source = client.getDownloadUri(driveFile.fileId);
					if (mi.source == null) {
						log.warn("error getting " + sourceType + " uri: " + driveFile.title);
						continue;
					}
				}

				values = buildMediaValues(context, importState, mi);
				if (values == null) {
					continue;
				}

				bulkValues.add(values);
				importState.existingNames.add(driveFile.fileId.toLowerCase());
				showScanNotification(context, sourceType, count + bulkValues.size(), 0);
				// Every 4 queued rows are written at once, without the time throttle the OneDrive
				// import uses.
				if (bulkValues.size() > 3) {
					count += bulkInsertValues(context, bulkValues);
					bulkValues.clear();
				}
			}

			// A null client means the account went away or the data check failed; breaking here
			// skips this page's token save.
			if (client == null) {
				break;
			}

			// The token is saved after each page, except on a full sync while a token already
			// exists, which keeps that token for later change-only runs.
			if (!fullSync || changeId == null) {
				AppSettings.setGoogleDriveChangeToken(context, userId, fileTree.largestChangeId);
			}
		} while (fileTree.hasNextLink());

		if (bulkValues.size() != 0) {
			count += bulkInsertValues(context, bulkValues);
			bulkValues.clear();
		}
		if (client != null) {
			log.info(sourceType + " imported " + count + " new items (" + (fullSync || changeId == null ? "full scan" : "changes only") + ")");
		}

		finishScan(context, count);

		// Playlists run only if the import was not stopped; each one is skipped when a playlist
		// with its name without extension exists, or when no download uri is returned.
		if (client != null && playlists != null) {
			HashMap<Long, String> namesByType = loadNamesByType(context);
			if (namesByType == null) {
				return count;
			}
			for (GoogleDriveClient.DriveFile playlistDriveFile : playlists) {
				String playlistName = PathInfo.stripExtension(playlistDriveFile.title);
				if (namesByType.containsValue(playlistName)) {
					continue;
				}
				final Pair<Uri, Map<String, String>> downloadUri = client.getDownloadUri(playlistDriveFile.fileId);
				if (downloadUri == null) {
					log.warn("error getting " + sourceType + " uri: " + playlistDriveFile.title);
					continue;
				}
				importPlaylist(context, playlistName, downloadUri.first, downloadUri.second);
			}
		}

		return count;
	}

	/**
	 * Sets up everything the request handlers use before onStartCommand can post: the wake lock,
	 * the worker thread with its handler, the main-looper handler, and the extension lists.
	 */
	@Override public void onCreate() {
		super.onCreate();
		initialized = true;
		log.debug("onCreate");
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MediaLibraryService");
		wakeLock.acquire();
		handlerThread = new HandlerThread("MediaLibraryService");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper(), this);
		handler2 = new Handler(this);
		audioExtensionList = Arrays.asList(AUDIO_EXTENSIONS);
		cachedNames = new ArrayList<String>(audioExtensionList);
		cachedNames.addAll(Arrays.asList(VIDEO_EXTENSIONS));
		bannedFolders = Arrays.asList(PLAYLIST_EXTENSIONS);
	}

	/**
	 * Drops pending progress, stops the worker looper, closes the metadata database, removes the
	 * notification and releases the wake lock. HandlerThread.quit discards messages still waiting,
	 * so queued requests that never started are dropped.
	 */
	@Override public void onDestroy() {
		handler2.removeMessages(1033);
		handlerThread.quit();
		handlerThread = null;
		handler = null;
		handler2 = null;
		MiscUtils.closeQuietly(database);
		database = null;
		stopForeground(true);
		try { wakeLock.release(); wakeLock = null; }
			catch (Exception e) { log.error("WakeLock release error", e); }
		lastStartId = -1;
		initialized = false;
		log.debug("onDestroy");
		super.onDestroy();
	}

	@Override public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Case 1032 runs one start request. Its finally cancels pending progress and calls
	 * stopSelfResult with that request's startId, which stops the service only if no newer request
	 * has arrived. Case 1033 shows the delayed progress with the counts carried in the message.
	 */
	@Override public boolean handleMessage(Message message) {
		switch (message.what) {
			default:
				log.debug("handleMessage: unknown what=" + message.what);
				break;
			case 1032: // intent delivered through onStartCommand
				try {
					Intent intent = (Intent) message.obj;
					if (intent != null) handleIntent(intent);
				} catch (Exception e) {
					log.error("error handling intent", e);
				} finally {
					if (handler2 != null) handler2.removeMessages(1033);
					lastStartId = message.arg1;
					stopSelfResult(lastStartId); // stop for the delivered startId
				}
				break;
			case 1033:
				showScanNotification(getApplicationContext(), (NGMediaStore.SourceType) message.obj, message.arg1, message.arg2);
				break;
		}
		return true;
	}

	/**
	 * Hands the Intent and its startId to the worker thread and returns at once. START_STICKY lets
	 * the system restart the service with a null Intent, which handleMessage skips before
	 * stopping.
	 */
	@Override public int onStartCommand(Intent intent, int flags, int startId) {
		log.debug("onStartCommand: startId=" + startId + " intent=" + intent);
		handler.sendMessage(handler.obtainMessage(1032, startId, 0, intent));
		return START_STICKY;
	}

	/**
	 * Returns null when the source id, the audio signatures or the source's remote ids cannot be
	 * read; callers then import nothing from that source.
	 */
	private ImportState buildSnapshot(Context context, NGMediaStore.SourceType sourceType, String sourceName) {
		ImportState state = new ImportState();
		state.sourceType = sourceType;
		state.sourceId = getOrCreateSourceId(context, sourceType, sourceName);
		if (state.sourceId == -1) {
			log.error("error getting " + sourceType + " sourceId");
			return null;
		}

		// Filled with signatures, not paths, despite the field name; buildMediaValues checks new
		// items against it.
		state.pendingPaths = querySignaturesByType(context, NGMediaStore.MediaType.Audio);
		if (state.pendingPaths == null) {
			log.error("error getting signatures");
			return null;
		}

		state.existingNames = querySignaturesBySource(context, "RemoteId", state.sourceId);
		if (state.existingNames == null) {
			log.error("error getting remote ids");
			return null;
		}
		return state;
	}

	/**
	 * Read on every call, so a change to the videos setting applies from the next file checked.
	 */
	private List<String> getSupportedExtensions() {
		return AppSettings.isVideosEnabled(getApplicationContext()) ? cachedNames : audioExtensionList;
	}

	private void importMediaStore(Context context) {
		if (!AppSettings.isLocalMediaImportEnabled(context)) {
			return;
		}

		long localSourceId = getOrCreateSourceId(context, NGMediaStore.SourceType.Local, null);
		if (localSourceId == -1) {
			log.error("error getting local sourceId, aborting media import");
			return;
		}

		// The cursor variable is reused for the video query, and each query is closed in its own
		// finally.
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = null;
		try {
			// Only rows matching MUSIC_SELECTION, ordered by album then artist; importLocalPaths
			// reads the file path from column 0.
			cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Audio.Media.DATA },
					MUSIC_SELECTION,
					null,
					MediaStore.Audio.Media.ALBUM + "," + MediaStore.Audio.Media.ARTIST);
			if (cursor != null) {
				importLocalPaths(context, cursor, localSourceId);
			} else {
				log.error("google audio query returned null");
			}
		} finally {
			MiscUtils.closeCursor(cursor);
		}

		// Video rows are imported only when videos are enabled; MediaStore videos are not filtered
		// by extension here.
		if (!AppSettings.isVideosEnabled(context)) {
			return;
		}

		try {
			cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Video.Media.DATA },
					null,
					null,
					MediaStore.Video.Media.TITLE);
			if (cursor != null) {
				importLocalPaths(context, cursor, localSourceId);
			} else {
				log.error("google video query returned null");
			}
		} finally {
			MiscUtils.closeCursor(cursor);
		}
	}

	/**
	 * Parses a local playlist file and saves it under its name without extension, dated by the
	 * file's modification time; parse failures and empty results are logged and nothing is saved.
	 */
	private void importPlaylist(Context context, File file) {
		ArrayList tracks = CollectionUtils2.parsePlaylist(context, file);
		if (tracks == null) {
			log.error("error parsing m3u playlist: " + file.getPath());
			return;
		}

		if (tracks.size() == 0) {
			log.error("m3u playlist is empty or tracks not found: " + file.getPath());
			return;
		}

		CollectionUtils2.savePlaylist(context, PathInfo.stripExtension(file.getName()), tracks, file.lastModified());
	}

	private boolean isPlaylistFile(String path) {
		path = PathInfo.getFileExtension(path);
		if (path == null) return false;
		// Checks the extension against the m3u/m3u8 list held in bannedFolders.
		return bannedFolders.contains(path);
	}

	/**
	 * Returns id to Name for every Normal playlist, or null when the query fails; callers match
	 * playlist files against the names.
	 */
	private static HashMap<Long, String> loadNamesByType(Context context) {
		return ContentUtils.queryIdMap(context, NGMediaStore.CollectionColumns.CONTENT_URI, "Name",
				"Type=?",
				new String[] { String.valueOf(NGMediaStore.PlaylistType.Normal.getValue()) },
				null);
	}

	private List<String> getAllExtensions() {
		// Media extensions plus playlist extensions, so the cloud change fetchers also return
		// playlist files.
		List<String> ret = new ArrayList<String>(getSupportedExtensions());
		ret.addAll(bannedFolders);
		return ret;
	}

	/**
	 * Returns the valreVel folder on each non-primary volume, creating it when needed. Before API
	 * 11 a hiddenVolume marker is made there; from API 11 on, the hiddenVolume and androidPlayer
	 * markers are deleted.
	 */
	private static File[] getHiddenVolumeDirs(Context context) {
		ArrayList<File> ret = new ArrayList<File>();
		File[] storageDirs = StorageUtils.getAllExternalFilesDirs(context);
		File primaryDir = StorageUtils.getStorageRoot(context);
		String primaryPath = primaryDir.getPath();
		for (File storageDir : storageDirs) {
			File canonicalDir = StorageUtils.getStorageRootForFile(context, storageDir);
			String canonicalPath = canonicalDir.getPath();
			// primary storage gets no hidden volume; remove a leftover marker there
			if (primaryPath.equals(canonicalPath) || primaryPath.equals(storageDir.getPath())) {
				File hiddenVolume = new File(primaryDir, "valreVel/hiddenVolume");
				if (hiddenVolume.exists()) hiddenVolume.delete();
				continue;
			}
			// The canonical path is tried first, then the raw path. The first one whose
			// valreVel folder exists or can be created is used, so each non-primary volume
			// yields at most one directory.
			for (File dir : new File[] { canonicalDir, storageDir }) {
				File dtDir = new File(dir, "valreVel");
				if (!dtDir.exists()) {
					if (!dtDir.mkdir())
						continue;
				}
				File volumeFile = new File(dtDir, "hiddenVolume");
				if (Build.VERSION.SDK_INT < 11) {
					try { if (!volumeFile.exists()) volumeFile.createNewFile(); }
					catch (Exception e) { continue; }
				} else {
					if (volumeFile.exists()) volumeFile.delete();
					volumeFile = new File(dtDir, "androidPlayer");
					if (volumeFile.exists()) volumeFile.delete();
				}
				ret.add(dtDir);
				break;
			}
		}
		return ret.toArray(new File[ret.size()]);
	}

	/**
	 * Builds metadata.sqlite3 from every non-Local library row, in MEDIA_COLUMNS order, and
	 * uploads it to Firebase Storage under the signed-in user's uid. It needs the monthly premium
	 * check and a signed-in user. It runs only when the count grew by 50 or more since the last
	 * good upload; lastCount 0 means never uploaded. For example last 200 and now 240 skips, while
	 * 250 uploads.
	 */
	private static void uploadMetadataDatabase(final Context context) {
		if (!PremiumUtils.hasTwistPassMonthly(context)) return;
		FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
		if (user == null) return;
		String file = String.valueOf(NGMediaStore.SourceType.Local.getValue());
		final int mediaCount = ContentUtils.queryCount(context, NGMediaStore.MediaColumns.CONTENT_URI, "SourceType!=?", new String[] { file });
		int lastCount = Prefs.getCachedInt(context, "LastMetadataCount", 0);
		if (mediaCount == 0 || (lastCount != 0 && mediaCount - lastCount < 50)) return;
		File dbFile = new File(StorageUtils.getPrivateDir(context), "metadata.sqlite3");
		SQLiteDatabase database = null;
		try {
			// The file is deleted and rebuilt from scratch on every upload, so rows removed from
			// the library also disappear from the uploaded copy.
			dbFile.delete();
			database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
			if (!SqliteUtils.tableExists(database, "Media")) {
				database.execSQL("CREATE TABLE IF NOT EXISTS Media (\n" +
						"    _id INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
						"    SourceType INTEGER,\n" +
						"    RemoteId TEXT,\n" +
						"    LocalPath TEXT UNIQUE,\n" +
						"    RemotePath TEXT,\n" +
						"    Type INTEGER NOT NULL,\n" +
						"    MimeType TEXT,\n" +
						"    AudioCodec INTEGER,\n" +
						"    Title TEXT NOT NULL,\n" +
						"    ArtistName TEXT,\n" +
						"    ComposerName TEXT,\n" +
						"    AlbumName TEXT,\n" +
						"    AlbumArtistName TEXT,\n" +
						"    GenreName TEXT,\n" +
						"    TrackNumber INTEGER,\n" +
						"    Duration INTEGER,\n" +
						"    Year INTEGER,\n" +
						"    UserRating INTEGER\n" +
						");");
			}
		} catch (Exception e) {
			log.error("error creating database", e);
			return;
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(NGMediaStore.MediaColumns.CONTENT_URI, MEDIA_COLUMNS,
					"SourceType!=?",
					new String[] { file }, NGMediaStore.MediaColumns.SORT_TITLE_ALIAS);
			if (cursor != null && cursor.getCount() != 0) {
				ContentValues values = new ContentValues();
				database.beginTransaction();
				try {
					while (cursor.moveToNext()) {
						values.clear();
						values.put("SourceType", cursor.getInt(0));
						values.put("RemoteId", cursor.getString(1));
						if (!cursor.isNull(2)) values.put("LocalPath", cursor.getString(2));
						if (!cursor.isNull(3)) values.put("RemotePath", cursor.getString(3));
						values.put("Type", cursor.getInt(4));
						if (!cursor.isNull(5)) values.put("MimeType", cursor.getString(5));
						values.put("AudioCodec", cursor.getInt(6));
						values.put("Title", cursor.getString(7));
						String artistName = cursor.getString(8);
						String composerName = cursor.getString(9);
						String albumName = cursor.getString(10);
						String albumArtistName = cursor.getString(11);
						String genreName = cursor.getString(12);
						// The "<unknown>" placeholder is not copied, so such names are stored as
						// NULL in the uploaded database.
						if (!"<unknown>".equals(artistName)) values.put("ArtistName", artistName);
						if (!"<unknown>".equals(composerName)) values.put("ComposerName", composerName);
						if (!"<unknown>".equals(albumName)) values.put("AlbumName", albumName);
						if (!"<unknown>".equals(albumArtistName)) values.put("AlbumArtistName", albumArtistName);
						if (!"<unknown>".equals(genreName)) values.put("GenreName", genreName);
						if (!cursor.isNull(13)) values.put("TrackNumber", cursor.getInt(13));
						if (!cursor.isNull(14)) values.put("Duration", cursor.getLong(14));
						if (!cursor.isNull(15)) values.put("Year", cursor.getInt(15));
						if (!cursor.isNull(16)) values.put("UserRating", cursor.getInt(16));
						// LocalPath is UNIQUE in this table: a repeated non-null LocalPath makes
						// insertOrThrow throw, the transaction is not marked successful, and the
						// catch below returns without uploading.
						database.insertOrThrow("Media", null, values);
					}
					database.setTransactionSuccessful();
				} finally { database.endTransaction(); }
				database.execSQL("CREATE INDEX IF NOT EXISTS MediaRemoteIdIndex ON Media (RemoteId, SourceType);");
			} else {
				// An empty result returns without uploading; the finally still closes the
				// database.
				return;
			}
		} catch (Exception e) {
			log.error("error generating database", e);
			return;
		} finally {
			MiscUtils.closeQuietly(database);
			MiscUtils.closeCursor(cursor);
		}
		// The upload finishes asynchronously; LastMetadataCount is stored only on success, so a
		// failed upload is tried again on the next cloud import.
		FirebaseStorage.getInstance().getReference(user.getUid()).child("metadata.sqlite3").putFile(Uri.fromFile(dbFile)).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
			@Override public void onComplete(Task<UploadTask.TaskSnapshot> task) {
				if (task.isSuccessful()) {
					Prefs.putInt(context, "LastMetadataCount", mediaCount);
				} else {
					log.error("error uploading cloud metadata", task.getException());
				}
			}
		});
	}

	/**
	 * Makes the metadata database available to loadCloudMetadata. It runs only with the monthly
	 * premium check and when no database is open yet. The file is downloaded only when no readable
	 * local copy exists, waiting up to 30 seconds. It is the same file uploadMetadataDatabase
	 * rebuilds, so after a local upload no download happens.
	 */
	private void downloadCloudDatabase(Context context) {
		if (!PremiumUtils.hasTwistPassMonthly(context)) return;
		if (database != null) return;
		File dbFile = new File(StorageUtils.getPrivateDir(context), "metadata.sqlite3");
		if (!PathInfo.isReadableFile(dbFile.getPath())) {
			FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
			if (user == null) return;
			Task<FileDownloadTask.TaskSnapshot> task = FirebaseStorage.getInstance().getReference(user.getUid()).child("metadata.sqlite3").getFile(dbFile);
			try {
				Tasks.await(task, 30L, TimeUnit.SECONDS);
			} catch (Exception e) {
				log.error("error downloading cloud metadata", e);
				return;
			}
		}

		try {
			// The opened database stays in the field until onDestroy closes it; if opening fails,
			// the field stays null and cloud imports read metadata from each file instead.
			database = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
			log.error("error opening cloud metadata", e);
		}
	}
}
