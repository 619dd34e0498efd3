package com.valreVel.cloudPlayer;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.media.MediaMetadataCompat;
import android.util.Pair;
import com.valreVel.providers.NGMediaStore;
import com.google.firebase.auth.FirebaseAuth;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import unnamed.CollectionUtils2;
import unnamed.ContentUtils;
import unnamed.StorageUtils;
import unnamed.MiscUtils;
import unnamed.PathInfo;
import unnamed.Prefs;
import unnamed.SqliteUtils;
import unnamed.CompletionListener;
import unnamed.TaskResult;
import unnamed.TaskUtils;
import unnamed.CloudUser;
import unnamed.DownloadTask;
import unnamed.CloudStorage;
import unnamed.FileUpload;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import unnamed.PremiumUtils;
import unnamed.AppSettings;

public class MediaLibraryService extends Service implements Handler.Callback {

	private static final Logger log = LoggerFactory.getLogger("MediaLibraryService");

	private static final String[] AUDIO_EXTENSIONS = { "m4a", "mp3", "flac", "ogg", "opus", "wav", "aac", "wma", "m4b", "dsf", };
	private static final String[] VIDEO_EXTENSIONS = { "mp4", "m4v", "mkv", };
	private static final String[] PLAYLIST_EXTENSIONS = { "m3u", "m3u8", };

	private static boolean initialized = false;
	private static String MUSIC_SELECTION = "is_music == 1";

	/**
	 * The index comments must match the positional getters in uploadMetadataDatabase.
	 */
	private static final String[] MEDIA_COLUMNS = {
			"SourceType", // 0
			"RemoteId", // 1
			"LocalPath", // 2
			"RemotePath", // 3
			"Type", // 4
			"MimeType", // 5
			"AudioCodec", // 6
			"Title", // 7
			"ArtistName", // 8
			"ComposerName", // 9
			"AlbumName", // 10
			"AlbumArtistName", // 11
			"GenreName", // 12
			"TrackNumber", // 13
			"Duration", // 14
			"Year", // 15
			"UserRating", // 16
	};

	private SQLiteDatabase database = null;
	private List<String> audioExtensionList = null;
	private List<String> cachedNames = null;
	private List<String> bannedFolders = null;
	private PowerManager.WakeLock wakeLock = null;
	private HandlerThread handlerThread = null;
	private Handler handler = null;
	private Handler handler2 = null;
	/**
	 * Written on the worker thread and reset on the main thread, so it is volatile.
	 */
	private volatile int lastStartId = -1;

	static class MediaRecord {
		protected long id;
		protected String name;
		protected String path;

		private MediaRecord() {}
	}

	static class MediaItem {
		public Pair<Uri, Map<String, String>> source;
		public String name;
		public long size;
		public String mimeType;
		public MediaMetadataCompat metadata;
		public byte[] artwork;
		public String remoteId;
		public String album;
		public boolean cached;

		public MediaItem(File file) {
			this.source = new Pair<Uri, Map<String, String>>(Uri.fromFile(file), null);
			this.name = file.getName();
			this.size = file.length();
		}

		public MediaItem(Pair<Uri, Map<String, String>> source, String name, long size, String mimeType, MediaMetadataCompat metadata, String remoteId, String album) {
			this.source = source;
			this.name = name;
			this.size = size;
			this.mimeType = mimeType;
			this.metadata = metadata;
			this.remoteId = remoteId;
			this.album = album;
		}
	}

	@Override public void onCreate() {
		super.onCreate();
		// Set in onCreate and cleared in onDestroy, so it is true only while a service instance
		// exists.
		initialized = true;
		log.debug("onCreate");
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MediaLibraryService");
		// Held for the service's whole lifetime and released only in onDestroy.
		wakeLock.acquire();
		handlerThread = new HandlerThread("MediaLibraryService");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper(), this);
		// This handler runs on the thread that creates the service and delivers scan notifications
		// (1033). The handler above runs intents (1032) on the worker thread.
		handler2 = new Handler(this);
		audioExtensionList = Arrays.asList(AUDIO_EXTENSIONS);
		// Holds the audio extensions plus the video extensions, and is used only when video is
		// enabled.
		cachedNames = new ArrayList<String>(audioExtensionList);
		cachedNames.addAll(Arrays.asList(VIDEO_EXTENSIONS));
		// Holds the playlist extensions (m3u, m3u8).
		bannedFolders = Arrays.asList(PLAYLIST_EXTENSIONS);
	}

	@Override public void onDestroy() {
		// Pending notifications are dropped before the worker thread quits and the handlers are
		// cleared.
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
					// handler2 may already be null if onDestroy ran while this intent was being
					// handled on the worker thread.
					if (handler2 != null) handler2.removeMessages(1033);
					lastStartId = message.arg1;
					// stopSelfResult stops the service only if this is the newest startId, so a
					// start that arrives while an intent is being handled keeps the service
					// running.
					stopSelfResult(lastStartId); // stop for the delivered startId
				}
				break;
			case 1033:
				showScanNotification(getApplicationContext(), (NGMediaStore.SourceType) message.obj, message.arg1, message.arg2);
				break;
		}
		return true;
	}

	@Override public int onStartCommand(Intent intent, int flags, int startId) {
		log.debug("onStartCommand: startId=" + startId + " intent=" + intent);
		// Each start is handed to the worker thread with its startId in arg1. START_STICKY lets
		// the system restart the service with a null intent, and handleMessage skips that case.
		handler.sendMessage(handler.obtainMessage(1032, startId, 0, intent));
		return START_STICKY;
	}

	public static class IdParcel implements Parcelable {
		public static final Creator<IdParcel> CREATOR =
			new Creator<IdParcel>() {
				@Override public IdParcel createFromParcel(Parcel in) { return new IdParcel(in); }
				@Override public IdParcel[] newArray(int size) { return new IdParcel[size]; }
			};

		public long id;

		public IdParcel(long id) { this.id = id; }

		/**
		 * Must read the fields in the same order writeToParcel writes them.
		 */
		private IdParcel(Parcel source) { this.id = source.readLong(); }

		@Override public int describeContents() { return 0; }
		@Override public void writeToParcel(Parcel dest, int flags) { dest.writeLong(id); }
	}

	public static class ContentEntry implements Parcelable {
		public static final Creator<ContentEntry> CREATOR =
			new Creator<ContentEntry>() {
				@Override public ContentEntry createFromParcel(Parcel in) { return new ContentEntry(in); }
				@Override public ContentEntry[] newArray(int size) { return new ContentEntry[size]; }
			};

		public long id;
		public ContentValues values;

		public ContentEntry(long id, ContentValues values) { this.id = id; this.values = values; }
		/**
		 * Reads id and then values, matching writeToParcel. ContentValues is a framework class, so
		 * the default class loader is enough.
		 */
		private ContentEntry(Parcel source) { this.id = source.readLong(); this.values = source.readParcelable(null); }

		@Override public int describeContents() { return 0; }
		@Override public void writeToParcel(Parcel dest, int flags) { dest.writeLong(id); dest.writeParcelable(values, 0); }
	}

	public static class Event {}

	static class ImportState {
		public long sourceId;
		public NGMediaStore.SourceType sourceType;
		public ArrayList<String> pendingPaths;
		public ArrayList<String> existingNames;

		private ImportState() {
			this.sourceId = -1;
			this.sourceType = null;
			this.pendingPaths = null;
			this.existingNames = null;
		}
	}

	/**
	 * Returns null if the source id is -1 or either signature list cannot be loaded. A non-null
	 * result has all three fields set.
	 */
	private ImportState buildSnapshot(Context context, NGMediaStore.SourceType sourceType, String sourceName) {
		ImportState state = new ImportState();
		state.sourceType = sourceType;
		state.sourceId = getOrCreateSourceId(context, sourceType, sourceName);
		if (state.sourceId == -1) {
			log.error("error getting " + sourceType + " sourceId");
			return null;
		}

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

	private List<String> getSupportedExtensions() {
		return AppSettings.isVideoEnabled(getApplicationContext()) ? cachedNames : audioExtensionList;
	}

	/**
	 * Audio rows are limited to music and sorted by album, then artist. Video rows are added only
	 * when video is enabled. Each cursor is closed in its own finally block.
	 */
	private void importMediaStore(Context context) {
		if (!AppSettings.isMediaStoreImportEnabled(context)) {
			return;
		}

		long localSourceId = getOrCreateSourceId(context, NGMediaStore.SourceType.Local, null);
		if (localSourceId == -1) {
			log.error("error getting local sourceId, aborting media import");
			return;
		}

		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Audio.Media.DATA },
					MUSIC_SELECTION,
					null,
					MediaStore.Audio.Media.ALBUM + "," + MediaStore.Audio.Media.ARTIST);
			if (cursor != null) {
				bulkInsertValues(context, importLocalPaths(context, cursor, localSourceId));
			} else {
				log.error("google audio query returned null");
			}
		} finally {
			MiscUtils.closeCursor(cursor);
		}

		if (!AppSettings.isVideoEnabled(context)) {
			return;
		}

		try {
			cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Video.Media.DATA },
					null,
					null,
					MediaStore.Video.Media.TITLE);
			if (cursor != null) {
				bulkInsertValues(context, importLocalPaths(context, cursor, localSourceId));
			} else {
				log.error("google video query returned null");
			}
		} finally {
			MiscUtils.closeCursor(cursor);
		}
	}

	private void importPlaylist(Context context, File file) {
		ArrayList tracks = CollectionUtils2.parsePlaylist(context, file);
		// Null means the playlist could not be parsed, and an empty list means none of its tracks
		// were found. Both cases save nothing.
		if (tracks == null) {
			log.error("error parsing m3u playlist: " + file.getPath());
			return;
		}

		if (tracks.size() == 0) {
			log.error("m3u playlist is empty or tracks not found: " + file.getPath());
			return;
		}

		// The playlist is named after the file without its extension and keeps the file's
		// modification time.
		CollectionUtils2.savePlaylist(context, PathInfo.stripExtension(file.getName()), tracks, file.lastModified());
	}

	private boolean isPlaylistFile(String path) {
		path = PathInfo.getFileExtension(path);
		// A path without an extension is never treated as a playlist.
		if (path == null) return false;
		return bannedFolders.contains(path);
	}

	/**
	 * Maps playlist id to Name, for Normal playlists only.
	 */
	private static HashMap<Long, String> loadNamesByType(Context context) {
		return ContentUtils.queryIdMap(context, NGMediaStore.Playlists.CONTENT_URI, "Name",
				"Type=?",
				new String[] { String.valueOf(NGMediaStore.PlaylistType.Normal.getValue()) },
				null);
	}

	/**
	 * Media extensions for the current video setting, followed by the playlist extensions.
	 */
	private List<String> getAllExtensions() {
		List<String> ret = new ArrayList<String>(getSupportedExtensions());
		ret.addAll(bannedFolders);
		return ret;
	}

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
				// Below API 11 the marker file must exist, and a failure to create it moves on to
				// the next candidate. From API 11 both marker files are removed.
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

	private static void uploadMetadataDatabase(final Context context) {
		if (!PremiumUtils.hasTwistPassMonthly(context)) return;
		CloudUser user = FirebaseAuth.getInstance().b();
		if (user == null) return;
		String file = String.valueOf(NGMediaStore.SourceType.Local.getValue());
		final int mediaCount = ContentUtils.queryCount(context, NGMediaStore.Media.CONTENT_URI, "SourceType!=?", new String[] { file });
		int lastCount = Prefs.getCachedInt(context, "LastMetadataCount", 0);
		// Upload only when there is non-local media and it has either never been uploaded or grown
		// by at least 50 since the last successful upload. For example, with a last count of 200,
		// a count of 249 is skipped and 250 uploads. A shrinking count is also skipped.
		if (mediaCount == 0 || (lastCount != 0 && mediaCount - lastCount < 50)) return;
		File dbFile = new File(StorageUtils.getPrivateDir(context), "metadata.sqlite3");
		SQLiteDatabase database = null;
		try {
			// The file is rebuilt from scratch each time, so the table check below always finds an
			// empty database.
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
			cursor = context.getContentResolver().query(NGMediaStore.Media.CONTENT_URI, MEDIA_COLUMNS,
					"SourceType!=?",
					new String[] { file }, NGMediaStore.Media.SORT_TITLE_ALIAS);
			if (cursor != null && cursor.getCount() != 0) {
				ContentValues values = new ContentValues();
				database.beginTransaction();
				try {
					while (cursor.moveToNext()) {
						values.clear();
						values.put("SourceType", cursor.getInt(0));
						values.put("RemoteId", cursor.getString(1));
						// Null source columns are left out, so they stay NULL in the copy.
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
						// The "<unknown>" placeholders are stored as NULL rather than as text.
						if (!"<unknown>".equals(artistName)) values.put("ArtistName", artistName);
						if (!"<unknown>".equals(composerName)) values.put("ComposerName", composerName);
						if (!"<unknown>".equals(albumName)) values.put("AlbumName", albumName);
						if (!"<unknown>".equals(albumArtistName)) values.put("AlbumArtistName", albumArtistName);
						if (!"<unknown>".equals(genreName)) values.put("GenreName", genreName);
						if (!cursor.isNull(13)) values.put("TrackNumber", cursor.getInt(13));
						if (!cursor.isNull(14)) values.put("Duration", cursor.getLong(14));
						if (!cursor.isNull(15)) values.put("Year", cursor.getInt(15));
						if (!cursor.isNull(16)) values.put("UserRating", cursor.getInt(16));
						// LocalPath is UNIQUE, so a duplicate path throws here. The transaction
						// then rolls back and the catch below skips the upload.
						database.insertOrThrow("Media", null, values);
					}
					database.setTransactionSuccessful();
				} finally { database.endTransaction(); }
				// The index is built after the bulk insert rather than kept up to date row by row.
				database.execSQL("CREATE INDEX IF NOT EXISTS MediaRemoteIdIndex ON Media (RemoteId, SourceType);");
			} else {
				// A null or empty cursor means there is nothing to upload.
				return;
			}
		} catch (Exception e) {
			log.error("error generating database", e);
			return;
		} finally {
			// The database is closed before the file is handed to the upload below.
			MiscUtils.closeQuietly(database);
			MiscUtils.closeCursor(cursor);
		}
		CloudStorage.getInstance().getReference(user.getUid()).child("metadata.sqlite3").putFile(Uri.fromFile(dbFile)).addCompleteListener(new CompletionListener<FileUpload.Snapshot>() {
			@Override public void onComplete(TaskResult<FileUpload.Snapshot> task) {
				if (task.isSuccessful()) {
					// The count is recorded only after a successful upload, so a failed upload is
					// retried on the next call.
					Prefs.putInt(context, "LastMetadataCount", mediaCount);
				} else {
					log.error("error uploading cloud metadata", task.getError());
				}
			}
		});
	}

	private void downloadCloudDatabase(Context context) {
		if (!PremiumUtils.hasTwistPassMonthly(context)) return;
		// The cloud database is opened at most once per service instance. If opening fails, it
		// stays null and the next call tries again.
		if (database != null) return;
		File dbFile = new File(StorageUtils.getPrivateDir(context), "metadata.sqlite3");
		// A readable local copy is reused and not downloaded again. uploadMetadataDatabase writes
		// to the same path.
		if (!PathInfo.isReadableFile(dbFile.getPath())) {
			CloudUser user = FirebaseAuth.getInstance().b();
			if (user == null) return;
			DownloadTask task = CloudStorage.getInstance().getReference(user.getUid()).child("metadata.sqlite3").getFile(dbFile);
			try {
				// Blocks the calling thread for up to 30 seconds. A timeout or failure skips
				// opening the database.
				TaskUtils.await(task, 30L, TimeUnit.SECONDS);
			} catch (Exception e) {
				log.error("error downloading cloud metadata", e);
				return;
			}
		}

		try {
			database = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
			log.error("error opening cloud metadata", e);
		}
	}

}
