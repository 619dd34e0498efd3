package com.valreVel.cloudPlayer;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcelable;
import android.os.PowerManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;
import android.text.TextUtils;
import android.util.Pair;
import com.valreVel.providers.NGMediaStore;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import unnamed.CollectionUtils2;
import unnamed.CryptoUtils;
import unnamed.StorageUtils;
import unnamed.MiscUtils;
import unnamed.PathInfo;
import unnamed.StringUtils2;
import unnamed.fa;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MediaLibraryService extends Service implements Handler.Callback
{
	private static final String EXTRA_SOURCE_TYPE = "SourceType";
	private static final String EXTRA_FLAGS = "Flags";
	private static final String EXTRA_PARCELABLE = "Parcelable";

	private static final int NOTIFY_SCANNING			= 1378379300;
	private static final int MSG_UPDATE_SCANNING_STATUS	= 1033;

	private static final Logger log = LoggerFactory.getLogger("MediaLibraryService");

	private static final String[] AUDIO_EXTENSIONS = { "m4a", "mp3", "flac", "ogg", "opus", "wav", "aac", "wma", "m4b", "dsf" };

	private PowerManager.WakeLock wakeLock = null;
	private Handler handler2 = null;

	static class MediaItem
	{
		public Pair<Uri, Map<String, String>> source;
		public String name;
		public long size;
		public String mimeType;
		public MediaMetadataCompat metadata;
		public boolean cached;
		public byte[] artwork;
		public String remoteId;
		public String album;

		public MediaItem(Pair<Uri, Map<String, String>> source, String name, long size, String mimeType,
				MediaMetadataCompat metadata, String remoteId, String album)
		{
			this.source = source;
			this.name = name;
			this.size = size;
			this.mimeType = mimeType;
			this.metadata = metadata;
			this.remoteId = remoteId;
			this.album = album;
		}

		/**
		 * Headers stay null and metadata is loaded later by buildValues.
		 */
		public MediaItem(File file)
		{
			source = new Pair(Uri.fromFile(file), null);
			name = file.getName();
			size = file.length();
		}
	}

	static class MediaRecord
	{
		protected long id;
		protected String name;
		protected String path;

		private MediaRecord() {}
	}

	/**
	 * Fields stay unset (-1 or null) until the import fills them. pendingPaths must be set before
	 * buildMediaValues is called.
	 */
	static class ImportState
	{
		public long sourceId = -1L;
		public NGMediaStore.SourceType sourceType = null;
		public ArrayList<String> pendingPaths = null;
		public ArrayList<String> existingItems = null;

		private ImportState() {}
	}

	/**
	 * Returns null when metadata can't be loaded or the signature can't be hashed. The caller
	 * treats null as "skip this item".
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

		if (source.metadata.containsKey("android.media.metadata.CODEC_AUDIO")) {
			long codecOrdinal = source.metadata.getLong("android.media.metadata.CODEC_AUDIO");
			// The stored ordinal indexes AudioCodec.values() directly, so reordering that enum
			// changes which codec old metadata maps to. An out-of-range value throws here, and
			// buildMediaValues turns that into a skipped item.
			audioCodec = NGMediaStore.AudioCodec.values()[(int) codecOrdinal];
		}
		else {
			// The MIME type is tried before the file extension, so "audio/mp4" wins over a ".m4b"
			// name. Keys are lower-case and matched exactly.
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

		// Logged before the file-name fallback below, so the message reflects only the tags
		// themselves.
		if (TextUtils.isEmpty(artist)) {
			if (TextUtils.isEmpty(title)) log.info("neither title nor artist tag found: " + source.name);
			else log.info("no artist tag found: " + source.name);
		}

		// use filename (without extension) if title tag not found
		if (TextUtils.isEmpty(title)) {
			// Example: "01 Song.mp3" becomes "01 Song". A name with no dot is used whole.
			title = source.name;
			int extPos = title.lastIndexOf('.');
			if (extPos != -1) title = title.substring(0, extPos);
		}

		if (!TextUtils.isEmpty(genre)) {
			genre = CollectionUtils2.normalizeGenre(genre);
		}

		String signature;
		StringBuilder sigBuilder = new StringBuilder();

		// Cached items are keyed by where they come from and stored as Video. Other items are
		// keyed by their cleaned tags, so the same song from two files yields one signature.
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
				// A random signature never matches anything, so such an item is never treated as a
				// duplicate and gets a new row on every import.
				sigBuilder.append(UUID.randomUUID().toString());
			}
		}
		else {
			// Example: title "Song", no artist, album "LP", track 3 gives "A|song|<unknown>|lp|3"
			// before hashing. Changing this format changes every signature, and duplicate checks
			// and saved artwork go by signature.
			sigBuilder.append("A|");
			sigBuilder.append(title.toLowerCase()).append("|");
			sigBuilder.append(TextUtils.isEmpty(artist) ? "<unknown>" : artist.toLowerCase()).append("|");
			sigBuilder.append(TextUtils.isEmpty(album) ? "<unknown>" : album.toLowerCase()).append("|");
			sigBuilder.append(String.valueOf(trackNumber));
		}

		try {
			// UTF-8 is always available, but getBytes(String) still declares a checked exception.
			byte[] bytes = sigBuilder.toString().getBytes("UTF-8");
			signature = CryptoUtils.hashBytes(bytes);
		}
		catch (Exception e) {
			log.error("encoding error", e);
			return null;
		}

		ContentValues values = new ContentValues();
		values.put("Signature", signature);
		values.put("DateAdded", CollectionUtils2.currentTime());

		// A size of 0 or less leaves the column unset.
		if (source.size > 0) values.put("Size", source.size);

		// The cached flag alone decides the media type.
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
			// Disc and track are packed together, e.g. disc 2, track 5 is stored as 2005. A disc
			// number with no track is dropped.
			values.put("TrackNumber", diskNumber * 1000 + trackNumber);
		}

		if (duration > 0) {
			values.put("Duration", duration);
		}

		if (year > 0) {
			values.put("Year", year);
		}

		if (rating != null && rating.getRatingStyle() == RatingCompat.RATING_5_STARS) {
			// Only 5-star ratings are kept, and the cast drops fractions: 3.5 stars is stored as
			// 3.
			values.put("UserRating", (int)rating.getStarRating());
		}

		return values;
	}

	private ContentValues buildMediaValues(Context context, ImportState importState, MediaItem source)
	{
		// Any failure while building values skips only this item. It never aborts the import.
		try {
			// Checked before buildValues so items in banned folders never have their metadata
			// read.
			if (source.album != null && CollectionUtils2.isBannedFolder(context, source.album)) {
				log.info("skipping banned folder from " + importState.sourceType + ": " + source.album + "/" + source.name);
				return null;
			}

			ContentValues values = buildValues(context, source);
			if (values == null) {
				return null;
			}

			String signature = values.getAsString("Signature");
			// pendingPaths holds the signatures already accepted in this import and must be
			// non-null before this call. A repeat is skipped before its artwork is saved.
			if (importState.pendingPaths.contains(signature)) {
				log.info("skipping duplicate from " + importState.sourceType + ": signature=" + signature + ", fileName=" + source.name);
				return null;
			}

			// The signature is recorded before the artwork save, so a later failure still keeps a
			// second copy from being imported.
			importState.pendingPaths.add(signature);

			if (source.artwork != null) {
				MetadataService.saveArtwork(context, signature, source.artwork);
			}

			values.put("SourceId", importState.sourceId);

			values.put("RemoteId", source.remoteId);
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
	 * Only the first two ';'-separated parts are compared: "A;A" and "A;A;B" both become "A". A
	 * leading ';' is left alone.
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

	/**
	 * A null folder gives "/name". "Music" gives "/Music/name", so the path always starts with '/'
	 * and has exactly one separator added.
	 */
	private static String joinPath(String folderPath, String fileName)
	{
		if (folderPath == null) folderPath = "/";
		if (!folderPath.startsWith("/")) folderPath = "/" + folderPath;
		if (!folderPath.endsWith("/")) folderPath += "/";
		return folderPath + fileName;
	}

	private static ArrayList<String> querySignaturesByType(Context context, NGMediaStore.MediaType mediaType)
	{
		ArrayList<String> signatures = new ArrayList<String>();

		int mediaTypeValue = mediaType.getValue();

		Cursor cursor = context.getContentResolver().query(NGMediaStore.MediaColumns.CONTENT_URI, new String[] {
				"Signature" },
				"Type=?",
				new String[] { String.valueOf(mediaTypeValue) }, null);

		// A null cursor returns null, not an empty list, so callers must tell the two apart.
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
				// Values are lower-cased so later comparisons ignore case.
				remoteIds.add(cursor.getString(0).toLowerCase());
			}
		}
		finally {
			cursor.close();
		}

		return remoteIds;
	}

	public static void startLocalScan(Context context)
	{
		Intent intent = new Intent(context, MediaLibraryService.class);
		intent.setAction("com.valreVel.action.SCAN_LOCAL_STORAGE");
		context.startService(intent);
	}

	/**
	 * The collection with id -2 is touched only when something was imported. The metadata passes
	 * start either way.
	 */
	private static void finishScan(Context context, int importedCount)
	{
		if (importedCount > 0) {
			ContentValues values = new ContentValues();
			values.put("DateModified", CollectionUtils2.currentTime());
			Uri collectionUri = NGMediaStore.CollectionColumns.getCollectionUri(-2L);
			context.getContentResolver().update(collectionUri, values, null, null);
		}

		MetadataService.startUpdate(context);
		MetadataService.startArtworkScan(context);
		MetadataService.startCleanup(context);
	}

	private static void exportPlaylists(Context context, long collectionId)
	{
		File folder = CollectionUtils2.getPlaylistExportFolder(context);
		ContentResolver resolver = context.getContentResolver();

		String whereClause = "Type=?";
		ArrayList<String> whereArgs = new ArrayList<String>();
		// Type is compared against the enum ordinal.
		whereArgs.add(String.valueOf(NGMediaStore.PlaylistType.Normal.ordinal()));

		// -1 exports every normal playlist. Otherwise only the given one is exported. The
		// parameter is then reused as the loop's current id.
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
					// An empty playlist is skipped before deletion, so any earlier exported file
					// for it stays. The finally block still closes the cursor.
					if (itemCount == 0) continue;

					// Playlists whose sanitized names match write to the same file, and the last
					// one wins.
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

						// Each entry is always two lines, a "#filesig=" line and a path line. A
						// missing path becomes an empty line so the pairs stay aligned.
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

	private static void updateLocalPath(Context context, long id, String localPath, String folderPath)
	{
		ContentValues values = new ContentValues(2);
		values.put("LocalPath", localPath);

		// A null folderPath leaves the stored folder unchanged.
		if (folderPath != null) {
			values.put("FolderPath", folderPath);
		}

		// Anything other than exactly one updated row is logged, including no match.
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

	public static void startAirSyncScan(Context context, Parcelable config)
	{
		Intent intent = new Intent(context, MediaLibraryService.class);
		intent.setAction("com.valreVel.action.SCAN_AIRSYNC");
		if (config != null) intent.putExtra(EXTRA_PARCELABLE, config);
		context.startService(intent);
	}

	private void deleteMissingItems(Context context, ImportState importState, List<String> remoteIds)
	{
		if (remoteIds == null || remoteIds.size() == 0) return;

		ArrayList<Long> pendingDeletions = new ArrayList<Long>();

		// fetch id of all items to delete

		for (String remoteId : remoteIds) {
			// All ids are resolved before any row is deleted. Remote ids with no matching row (-1)
			// are ignored.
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
			// The logged count is rows actually deleted, which can be less than the number of ids
			// found.
			deletionsCount += rowsAffected;
		}

		log.info("handled " + deletionsCount + " " + importState.sourceType + " deletions");
	}

	public static void startCloudScan(Context context, NGMediaStore.SourceType sourceType, int flags)
	{
		Intent intent = new Intent(context, MediaLibraryService.class);
		intent.setAction("com.valreVel.action.SCAN_CLOUD_STORAGE");
		// Extras are added only when set, so the receiver must treat a missing source type as null
		// and missing flags as 0.
		if (sourceType != null) intent.putExtra(EXTRA_SOURCE_TYPE, sourceType.getValue());
		if (flags != 0) intent.putExtra(EXTRA_FLAGS, flags);
		context.startService(intent);
	}

	private void showScanNotification(Context context, NGMediaStore.SourceType sourceType, int itemCount, int itemTotal)
	{
		// Drops any queued status update so it can't replace the text set here.
		handler2.removeMessages(MSG_UPDATE_SCANNING_STATUS);

		fa.c builder = new fa.c(context, "general");

		if (sourceType == NGMediaStore.SourceType.Local) {
			builder.b(context.getString(R.string.service_notification_importing_local_items_text, itemCount, itemTotal));
		}
		else if (itemCount == 0) {
			builder.b(context.getString(R.string.service_notification_importing_bulk_items_text, sourceType));
		}
		else {
			builder.b(context.getString(R.string.service_notification_import_bulk_items_text, sourceType, itemCount));
		}

		builder.c(1)
			.a(R.drawable.ic_action_action_get_app)
			.a(false).b(true);

		// Reusing the same id replaces the current notification instead of adding another, and
		// keeps the service in the foreground during the scan.
		startForeground(NOTIFY_SCANNING, builder.a());
	}
}
