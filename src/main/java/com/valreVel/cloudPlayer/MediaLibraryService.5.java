package com.valreVel.cloudPlayer;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.PowerManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;
import android.text.TextUtils;
import android.util.Pair;
import com.valreVel.providers.NGMediaStore;
import com.valreVel.storage.DropboxActivity;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import unnamed.CollectionUtils2;
import unnamed.DeviceUtils;
import unnamed.MiscUtils;
import unnamed.PathInfo;
import unnamed.Prefs;
import unnamed.BadRequestException;
import unnamed.AuthException;
import unnamed.DropboxAccount;
import unnamed.DeletedEntry;
import unnamed.FileEntry;
import unnamed.LinkResult;
import unnamed.ApiResponse;
import unnamed.EntryMetadata;
import org.greenrobot.eventbus.EventBus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import unnamed.MetadataUtils;
import unnamed.PremiumUtils;
import unnamed.AppSettings;
import unnamed.ApiClient;
import unnamed.ApiClient.HttpResponse2;

public class MediaLibraryService extends Service implements Handler.Callback {
	private static final Logger log = LoggerFactory.getLogger("MediaLibraryService");

	private static final String[] AUDIO_EXTENSIONS = { "m4a", "mp3", "flac", "ogg", "opus", "wav", "aac", "wma", "m4b", "dsf" };
	private static final String[] VIDEO_EXTENSIONS = { "mp4", "m4v", "mkv" };

	private static boolean initialized = false;

	/**
	 * The reads in loadCloudMetadata use these positions (4 Type, 5 MimeType, 6 AudioCodec through
	 * 16 UserRating), so reordering or inserting a column breaks them.
	 */
	private static final String[] MEDIA_COLUMNS = {
		"SourceType", "RemoteId", "LocalPath", "RemotePath",
		"Type", "MimeType", "AudioCodec", "Title",
		"ArtistName", "ComposerName", "AlbumName", "AlbumArtistName",
		"GenreName", "TrackNumber", "Duration", "Year",
		"UserRating"
	};

	private SQLiteDatabase database = null;
	private List<String> storagePaths = null;
	private PowerManager.WakeLock wakeLock = null;

	static class MediaItem {
		public Pair<Uri, Map<String, String>> source;
		public String name;
		public long size;
		public String mimeType;
		public MediaMetadataCompat metadata;
		public boolean cached;
		public byte[] artwork;
		public String remoteId;
		public String folderPath;

		public MediaItem(Pair<Uri, Map<String, String>> source, String name, long size, String mimeType, MediaMetadataCompat metadata, String remoteId, String folderPath) {
			this.source = source;
			this.name = name;
			this.size = size;
			this.mimeType = mimeType;
			this.metadata = metadata;
			this.remoteId = remoteId;
			this.folderPath = folderPath;
		}

		/**
		 * This constructor leaves mimeType, metadata, remoteId and folderPath null.
		 */
		public MediaItem(File file) {
			this.source = new Pair<Uri, Map<String, String>>(Uri.fromFile(file), null);
			this.name = file.getName();
			this.size = file.length();
		}
	}

	public static class EmptyHolder {
	}

	static class MediaRecord {
		protected long id;
		protected String path;
		protected String name;

		private MediaRecord() {
		}
	}

	public static class ContentEntry implements Parcelable{
		public long id;
		public ContentValues values;

		public ContentEntry(long id, ContentValues values) {
			this.id = id;
			this.values = values;
		}

		/**
		 * The read order must match writeToParcel: the id first, then the values.
		 */
		private ContentEntry(Parcel in) {
			this.id = in.readLong();
			this.values = (ContentValues) in.readParcelable(null);
		}

		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeLong(id);
			out.writeParcelable(values, 0);
		}

		public static final Creator<ContentEntry> CREATOR = new Creator<ContentEntry>() {
			public ContentEntry createFromParcel(Parcel in) {
				return new ContentEntry(in);
			}

			public ContentEntry[] newArray(int size) {
				return new ContentEntry[size];
			}
		};
	}

	public static class IdParcel implements Parcelable {
		public long id;

		public IdParcel(long id) {
			this.id = id;
		}

		private IdParcel(Parcel in) {
			this.id = in.readLong();
		}

		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeLong(id);
		}

		public static final Creator<IdParcel> CREATOR = new Creator<IdParcel>() {
			public IdParcel createFromParcel(Parcel in) {
				return new IdParcel(in);
			}

			public IdParcel[] newArray(int size) {
				return new IdParcel[size];
			}
		};
	}

	/**
	 * A null parse result and an empty list are logged separately. Nothing is saved in either
	 * case.
	 */
	private void importPlaylist(Context context, String name, Uri uri, Map<String, String> headers) {
		ApiClient client = new ApiClient(context, uri.toString());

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

	static class ImportState {
		public long sourceId = -1;
		public NGMediaStore.SourceType sourceType = null;
		public ArrayList<String> pendingPaths = null;
		public ArrayList<String> existingNames = null;

		private ImportState() {
		}
	}

	/**
	 * An early return on a missing source or a failed query skips finishScan.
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
			// Only the lowercased path is looked up, so a path counts as new unless its lowercase
			// form is already in signatures.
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
		if (force)
			intent.putExtra("Flags", 6);
		context.startService(intent);
	}

	private void handleIntent(Intent intent) {
		String action = intent.getAction();
		Context context = getApplicationContext();

		if ("com.valreVel.action.SCAN_STORAGE".equals(action)) {
			boolean hasPermission = DeviceUtils.hasStoragePermission(context);
			int flags = intent.getIntExtra("Flags", 0);
			// flag bit 4 requests a full rescan
			boolean force = (flags & 4) != 0;

			if (hasPermission)
				scanLocalStorage(context);

			if (!App.airSyncEdition && AppSettings.isCloudSyncEnabled(context))
				scanCloudSources(context, null, flags);

			// This is posted after the local and cloud scans but before the AirSync scan and
			// playlist sync.
			EventBus.getDefault().post(new EmptyHolder());

			if (hasPermission) {
				if (App.airSyncEdition) {
					if (force)
						Prefs.removePref(context, "AirSyncLastModificationDate2");
					scanAirSyncDatabase(context, null);
				}

				if ((force || AppSettings.isPlaylistSyncEnabled(context)) && !PremiumUtils.isRestricted(context))
					syncPlaylists(context, force);
			}

			// All playlists (-1) are exported only on non-forced AirSync scans.
			if (App.airSyncEdition && !force)
				exportPlaylists(context, -1);
		} else if ("com.valreVel.action.SCAN_LOCAL_STORAGE".equals(action)) {
			if (DeviceUtils.hasStoragePermission(context)) {
				scanLocalStorage(context);
				EventBus.getDefault().post(new EmptyHolder());
			} else
				log.info("aborting ACTION_SCAN_LOCAL_STORAGE, !hasStoragePermission");
		} else if ("com.valreVel.action.SCAN_CLOUD_STORAGE".equals(action)) {
			int sourceTypeIndex = intent.getIntExtra("SourceType", -1);
			int flags = intent.getIntExtra("Flags", 0);
			// -1, which is also the value when the extra is missing, maps to null. Any other value
			// must be a valid index into values(), or the lookup throws.
			NGMediaStore.SourceType sourceType = (sourceTypeIndex == -1) ? null : NGMediaStore.SourceType.values()[sourceTypeIndex];
			scanCloudSources(context, sourceType, flags);
			EventBus.getDefault().post(new EmptyHolder());
		} else if ("com.valreVel.action.SCAN_URI".equals(action)) {
			Uri data = intent.getData();
			if (data != null)
				scanUri(context, data);
		} else if ("com.valreVel.action.EXPORT_PLAYLISTS".equals(action)) {
			exportPlaylists(context, intent.getLongExtra("PlaylistId", -1L));
		} else if ("com.valreVel.action.SCAN_AIRSYNC".equals(action)) {
			scanAirSyncDatabase(context, intent.getParcelableExtra("Parcelable"));
		}

		// This runs after every action, including an unrecognised one.
		stopForeground(true);
	}

	private Handler handler2 = null;

	private void sendDelayedProgress(NGMediaStore.SourceType sourceType, int importedItems, int totalItems1) {
		// handler2 starts null, so it must be assigned before the first call. Message 1033 carries
		// the imported count in arg1, the total in arg2 and the source type as obj, and is
		// delivered after 3000 ms.
		handler2.sendMessageDelayed(handler2.obtainMessage(1033, importedItems, totalItems1, sourceType), 3000);
	}

	public static boolean isScanning() {
		return initialized;
	}

	/**
	 * Returns true only when a stored row matched. Items without a remoteId are matched by
	 * LocalPath for the Local source only; for any other source they return false. Query errors
	 * are logged and return false.
	 */
	private boolean loadCloudMetadata(NGMediaStore.SourceType sourceType, MediaItem item) {
		SQLiteDatabase database = this.database;
		if (database == null)
			return false;

		String[] params = new String[] { null, String.valueOf(sourceType.value()) };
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
			// Only the first matching row is used.
			if ((cursor != null) && cursor.moveToNext()) {
				MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();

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
					// Example: a stored 2005 gives track 5 on disc 2.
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

				// cached is set true only when the stored Type is Video.
				item.cached = (cursor.getInt(4) == NGMediaStore.MediaType.Video.value()) ? true : false;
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

	private int importDropbox(Context context, boolean moveResume, boolean coverSize) {
		NGMediaStore.SourceType sourceType = NGMediaStore.SourceType.Dropbox;

		DropboxAccount account = AppSettings.getDropboxClient(context);
		String uid = AppSettings.getDropboxUid(context);
		// When the account is gone but a uid is still stored, the cursor and uid are cleared and
		// that uid's source is removed before returning 0.
		if (account == null) {
			if (uid != null) {
				AppSettings.setDropboxCursor(context, uid, null);
				AppSettings.setDropboxUid(context, null);

				removeSource(context, sourceType, uid);
			}

			return 0;
		}

		// The uid is fetched once and stored. Any error or an empty uid aborts the import with 0.
		if (uid == null) {
			try {
				uid = account.users().getCurrentAccount().getAccountId();
			} catch (Exception e) {
				log.error("error getting " + sourceType + " account info", e);
				return 0;
			}

			if (TextUtils.isEmpty(uid)) {
				log.error(sourceType + " accountInfo has empty uid");
				return 0;
			}

			AppSettings.setDropboxUid(context, uid);
		}

		ImportState snapshot = buildSnapshot(context, sourceType, uid);
		// A failed snapshot aborts before any listing and without finishScan.
		if (snapshot == null)
			return 0;

		String lastReceivedCursor = AppSettings.getDropboxCursor(context, uid);
		if ((lastReceivedCursor == null) && !moveResume)
			log.info(sourceType + " first time import");

		sendDelayedProgress(sourceType, 0, 0);

		int importedCount = 0;

		ArrayList<FileEntry> linkedItems = null;
		ArrayList<ContentValues> contentValuesList = new ArrayList<ContentValues>();
		ArrayList<String> deletedPaths = new ArrayList<String>();

		ApiResponse apiResponse = null;

		while (true) {
			try {
				// The first request is a full recursive listing for moveResume or when no cursor
				// is stored, otherwise a continuation from the saved cursor. Later pages always
				// continue from the previous response.
				if (apiResponse != null)
					apiResponse = account.files().continueListing(apiResponse.getCursor());
				else if (moveResume || (lastReceivedCursor == null))
					apiResponse = account.files().listFolder("").setRecursive(true).setIncludeDeleted(Boolean.valueOf(true)).start();
				else
					apiResponse = account.files().continueListing(lastReceivedCursor);

				if (apiResponse == null) {
					log.error(sourceType + " listFolder null result");
					break;
				}

				for (EntryMetadata item : apiResponse.getEntries()) {
					String signature = item.getPath();
					if (item instanceof DeletedEntry) {
						if (isMediaFile(signature))
							deletedPaths.add(signature);
					} else if (item instanceof FileEntry) {
						FileEntry fileItem = (FileEntry) item;
						if (isPlaylistFile(signature)) {
							if (linkedItems == null)
								linkedItems = new ArrayList<FileEntry>();
							linkedItems.add(fileItem);
						} else if (isMediaFile(signature)) {
							// Names added after each successful build also make repeats within
							// this listing skip.
							if (snapshot.existingNames.contains(signature))
								continue;

							String name = fileItem.getName();

							if (isDuplicateFile(context, name, fileItem.getSize())) {
								log.info("skipping duplicate from " + sourceType + ": " + signature);
								continue;
							}

							// the account may have been unlinked while importing
							account = AppSettings.getDropboxClient(context);
							if (account == null) {
								// A null apiResponse ends the inner loop, then the outer loop at
								// the check below. It also skips saving the cursor, the summary
								// log and the playlist import. Deletions collected so far are
								// still applied first.
								apiResponse = null;
								break;
							}

							// coverSize bypasses the data-usage check.
							if (!(coverSize || AppSettings.canUseData(context))) {
								log.info("aborting " + sourceType + " import because !canUseData");
								apiResponse = null;
								break;
							}

							String fileName = fileItem.getDisplayPath();
							// The leading slash is dropped so the folder path is relative.
							if (fileName.startsWith("/"))
								fileName = fileName.substring(1);
							String folderName = PathInfo.getParentPath(fileName);

							MediaItem media = new MediaItem(null, name, fileItem.getSize(), null, null, signature, folderName);

							// A temporary link is fetched only when no stored metadata matched. A
							// matched item keeps a null source. If the link fails, that file is
							// skipped.
							if (!loadCloudMetadata(snapshot.sourceType, media)) {
								try {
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

							// Pending rows are flushed once more than 3 are pending, that is,
							// every 4 items. The rest are inserted after the loop.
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

				// With moveResume and an existing cursor, the stored cursor is left untouched, so
				// the next incremental scan still resumes from it.
				if (!moveResume || (lastReceivedCursor == null))
					AppSettings.setDropboxCursor(context, uid, apiResponse.getCursor());

				if (!apiResponse.hasMore())
					break;
			} catch (Exception e) {
				log.error(sourceType + " listFolder error", e);

				// Auth failures, and bad requests whose message mentions the access token or API
				// v2, raise the relink notification. Every exception stops the listing without
				// saving that page's cursor.
				boolean importedItemsNull = (e instanceof AuthException);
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

		// A non-null apiResponse here means the listing ended normally.
		if (apiResponse != null)
			log.info(sourceType + " imported " + importedCount + " new items (" + ((moveResume || (lastReceivedCursor == null)) ? "full scan" : "changes only") + ")");

		// This runs even when the listing stopped on an error.
		finishScan(context, importedCount);

		// Playlists are imported only after a complete listing.
		if ((apiResponse == null) || (linkedItems == null))
			return importedCount;

		HashMap<Long, String> names = loadNamesByType(context);
		if (names == null)
			return importedCount;

		for (FileEntry fileItem : linkedItems) {
			String fileItemName = fileItem.getName();
			String itemName = PathInfo.stripExtension(fileItemName);
			// A playlist is skipped when an existing name equals its file name without the
			// extension.
			if (names.containsValue(itemName))
				continue;

			Uri uri;
			try {
				LinkResult url = account.files().getTemporaryLink(fileItem.getPath());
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
}
