package com.valreVel.cloudPlayer;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.PowerManager.WakeLock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;
import android.text.TextUtils;
import android.util.Pair;

import com.valreVel.media.DTMediaMetadataRetriever;
import com.valreVel.providers.NGMediaStore;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import unnamed.GoogleDriveClient;
import unnamed.ImageUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import unnamed.MetadataUtils;
import unnamed.AppSettings;
import unnamed.MiscUtils;
import unnamed.PathInfo;

public class MediaLibraryService extends Service implements Handler.Callback {
	private static final Logger log = LoggerFactory.getLogger("MediaLibraryService");

	private static final String[] AUDIO_EXTENSIONS = new String[] {
		"m4a",
		"mp3",
		"flac",
		"ogg",
		"opus",
		"wav",
		"aac",
		"wma",
		"m4b",
		"dsf"
	};

	private static final String[] VIDEO_EXTENSIONS = new String[] {
		"mp4",
		"m4v",
		"mkv"
	};

	private List<String> extensionList = null;
	private WakeLock wakeLock = null;

	static class ImportState {
		public long sourceId = -1L;
		public NGMediaStore.SourceType sourceType = null;
		public ArrayList<String> pendingPaths = null;
		public ArrayList<String> existingNames = null;

		private ImportState() {}
	}

	static class MediaItem {
		public MediaItem(Pair<Uri, Map<String, String>> source,
										 String name,
										 long size,
										 String mimeType,
										 MediaMetadataCompat metadata,
										 String remoteId,
										 String album) {
			this.source = source;
			this.name = name;
			this.size = size;
			this.mimeType = mimeType;
			this.metadata = metadata;
			this.remoteId = remoteId;
			this.album = album;
		}

		/**
		 * Only source, name and size are set; metadata, mimeType, artwork and remoteId stay unset
		 * until filled later.
		 */
		public MediaItem(File file) {
			this.source = new Pair<>(Uri.fromFile(file), null);
			this.name = file.getName();
			this.size = file.length();
		}

		public Pair<Uri, Map<String, String>> source;
		public String name;
		public String album;
		public long size;
		public byte[] artwork;
		public boolean cached;
		public MediaMetadataCompat metadata;
		public String mimeType;
		public String remoteId;
	}

	static class MediaRecord {
		protected long id;
		protected String path;
		protected String name;

		private MediaRecord() {}
	}

	public static class ValuesParcel implements Parcelable {
		public static final Parcelable.Creator<ValuesParcel> CREATOR = new Parcelable.Creator<ValuesParcel>() {
			@Override
			public ValuesParcel createFromParcel(Parcel p) {
				return new ValuesParcel(p);
			}

			@Override
			public ValuesParcel[] newArray(int size) {
				return new ValuesParcel[size];
			}
		};

		public long id;
		public ContentValues values;

		public ValuesParcel(long id, ContentValues values) {
			this.id = id;
			this.values = values;
		}

		/**
		 * Fields are read in the same order writeToParcel writes them: the id, then the
		 * ContentValues.
		 */
		private ValuesParcel(Parcel p) {
			this.id = p.readLong();
			this.values = (ContentValues) p.readParcelable(null);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel p, int flags) {
			p.writeLong(this.id);
			p.writeParcelable(this.values, 0);
		}
	}

	public static class IdParcel implements Parcelable {
		/**
		 * Must read exactly what writeToParcel writes: one long.
		 */
		private IdParcel(Parcel p) {
			this.id = p.readLong();
		}

		public static final Parcelable.Creator<IdParcel> CREATOR = new Parcelable.Creator<IdParcel>() {
			@Override
			public IdParcel createFromParcel(Parcel p) {
				return new IdParcel(p);
			}

			@Override
			public IdParcel[] newArray(int size) {
				return new IdParcel[size];
			}
		};

		public IdParcel(long id) {
			this.id = id;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel p, int flags) {
			p.writeLong(this.id);
		}

		public long id;
	}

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
			// Errors from picture extraction are caught here because the outer handler only
			// catches Exception; a failed picture must not discard the rest of the tags.
			try {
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
				codec = NGMediaStore.AudioCodec.fromName(audioCodec);
			}
			codecAudio = audioCodec;

			String sizeString = retriever.extractMetadata("size");

			// fileSize stays -1 when the size tag cannot be parsed.
			if (sizeString != null) {
				try {
					fileSize = Long.parseLong(sizeString);
				} catch (Exception e) {}
			}

			String ratingString = retriever.extractMetadata("star_rating");
			if (ratingString != null) {
				try {
					int rating = Integer.parseInt(ratingString);
					// Only ratings 1 to 5 are stored; other values are dropped silently.
					if (rating > 0 && rating <= 5) {
						RatingCompat userRating = RatingCompat.newStarRating(RatingCompat.RATING_5_STARS, rating);
						builder.putRating(MediaMetadataCompat.METADATA_KEY_USER_RATING, userRating);
					}
				} catch (Exception e) {}
			}

			// A video stream reported in an .m4a file is ignored, so no frame is grabbed as
			// artwork and the item is not marked cached. The suffix check is case-sensitive.
			if (hasVideo && mi.name.endsWith(".m4a")) {
				hasVideo = false;
			}

			adjusted = embeddedPicture;
			if (embeddedPicture == null && hasVideo) {
				// Local files ask the retriever for a frame at -1, remote sources at 0.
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
			// Released on every path, including the early return on a metadata error.
			retriever.release();
		}

		// Files whose codec_audio is missing or unrecognised stay Unknown and are rejected, even
		// when every other tag was read. The item is left unchanged.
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
			// Formats are tried in order and the first that parses wins, e.g. "2004-03-15" gives
			// 2004. A bare year such as "1999" fails both and is taken by the integer fallback
			// below.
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

		// Strips a "(disc N)" or "(disk N)" suffix, matched case-insensitively. "Abbey Road (Disc
		// 2) [Remaster]" gives disc 2 and album "Abbey Road"; everything from the parenthesis on
		// is dropped, even when no number is found.
		if (!TextUtils.isEmpty(album)) {
			String albumLowerCase = album.toLowerCase();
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
							// Zero and negative numbers fall back to the -1 "absent" marker.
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

		// The disc tag is only read when a track number exists. A positive tag value overrides a
		// disc taken from the album name, and "2/3" yields 2.
		if (!TextUtils.isEmpty(trackNumber)) {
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
				// "07/12" yields track 7. Any parsed value, including 0, is stored; only -1 means
				// absent.
				int p = trackNumber.indexOf("/");
				if (p != -1) {
					trackNumber = trackNumber.substring(0, p).trim();
				}
				track = Integer.parseInt(trackNumber);
			} catch (Exception e) {
				log.warn("track parse error: " + fileName, e);
			}
		}

		if (disc != -1) {
			builder.putLong(MediaMetadataCompat.METADATA_KEY_DISC_NUMBER, disc);
		}
		if (track != -1) {
			builder.putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, track);
		}

		// compilations get a shared album artist
		if ("1".equals(compilation)) {
			// A compilation flag of "1" replaces any tagged album artist with one shared string.
			albumArtist = context.getString(2131755788);
		}

		if (!TextUtils.isEmpty(album)) {
			builder.putText(MediaMetadataCompat.METADATA_KEY_ALBUM, album);
		}
		if (!TextUtils.isEmpty(albumArtist)) {
			builder.putText(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, albumArtist);
		}

		MetadataUtils.putInt(builder, "android.media.metadata.CODEC_AUDIO", codec.getValue());

		// The retriever's size replaces the size the caller supplied, and becomes -1 when the tag
		// is missing or unparsable.
		mi.size = fileSize;
		mi.mimeType = mimeType;
		mi.cached = hasVideo;
		mi.metadata = builder.build();
		mi.artwork = adjusted;

		return true;
	}

	/**
	 * Names with no extension are never treated as audio.
	 */
	private boolean isAudioFile(String name) {
		String extension = PathInfo.getFileExtension(name);
		if (extension == null) {
			return false;
		}

		return getSupportedExtensions().contains(extension);
	}

	/**
	 * Compares only the first row whose LocalPath ends in "/" + localPath, so any folder matches.
	 * A null cursor or query error counts as not a duplicate.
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
		// With no account, the change token is cleared first, while the user id it is keyed by is
		// still known. The source's items are then deleted.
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
		// A null start id makes a full sync list everything instead of continuing from the saved
		// token.
		fileTree.startChangeId = fullSync ? null : changeId;
		do {
			if (!client.fetchChanges(fileTree, getAllExtensions(), importState.existingNames)) {
				break;
			}

			// Trashed files on each page are removed before that page's additions are processed.
			deleteMissingItems(context, importState, fileTree.trashedIds);

			for (GoogleDriveClient.DriveFile driveFile : fileTree.items) {
				if (isPlaylistFile(driveFile.title)) {
					if (playlists == null) {
						playlists = new ArrayList<>();
					}
					playlists.add(driveFile);
					continue;
				}
				// File ids are kept lowercase in existingNames. Each queued id is added there, so
				// repeats later in the run are skipped.
				if (importState.existingNames.contains(driveFile.fileId.toLowerCase())) {
					continue;
				}
				if (isDuplicateFile(context, driveFile.title, driveFile.fileSize)) {
					log.info("skipping duplicate from " + sourceType + ": " + driveFile.title);
					continue;
				}
				// The account is re-read for every file so a sign-out during the import stops it.
				// A null client after the loop marks the run as aborted.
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
				// When cloud metadata is already known, no download URI is needed. Otherwise a
				// null URI skips the file.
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
				// Inserts are flushed in batches of four; the remainder is flushed after the last
				// page.
				if (bulkValues.size() > 3) {
					count += bulkInsertValues(context, bulkValues);
					bulkValues.clear();
				}
			}

			if (client == null) {
				break;
			}

			// The token advances after every page, except on a full sync that already had a token,
			// so a rescan never moves it.
			if (!fullSync || changeId == null) {
				AppSettings.setGoogleDriveChangeToken(context, userId, fileTree.startChangeId);
			}
		} while (fileTree.hasNextPage());

		if (bulkValues.size() != 0) {
			count += bulkInsertValues(context, bulkValues);
			bulkValues.clear();
		}
		// An aborted run logs no summary, but finishScan still receives the partial count.
		if (client != null) {
			log.info(sourceType + " imported " + count + " new items (" + (fullSync || changeId == null ? "full scan" : "changes only") + ")");
		}

		finishScan(context, count);

		// Playlists are handled only after all media rows are flushed, and only if the run was not
		// aborted. A playlist whose extension-stripped title already appears in namesByType is
		// skipped.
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
}
