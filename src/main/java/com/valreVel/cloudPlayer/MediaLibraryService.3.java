package com.valreVel.cloudPlayer;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.MediaMetadataCompat;
import android.util.Pair;
import com.valreVel.providers.NGMediaStore;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import unnamed.PathInfo;

public class MediaLibraryService extends Service implements Handler.Callback {
    private static final Logger log = LoggerFactory.getLogger("MediaLibraryService");

    private static final String[] AUDIO_EXTENSIONS = new String[] {"m4a", "mp3", "flac", "ogg", "opus", "wav", "aac", "wma", "m4b", "dsf"};

    private static final String[] VIDEO_EXTENSIONS = new String[] {"mp4", "m4v", "mkv"};

    static class MediaItem {
        public Pair<Uri, Map<String, String>> source;
        public String name;
        public long size;
        public String mimeType;
        public MediaMetadataCompat metadata;
        public String remoteId;
        public String album;
        public boolean cached;
        public byte[] artwork;

        public MediaItem(Pair<Uri, Map<String,String>> source, String name, long size,
                         String mimeType, MediaMetadataCompat metadata,
                         String remoteId, String album) {
            this.source = source;
            this.name = name;
            this.size = size;
            this.mimeType = mimeType;
            this.metadata = metadata;
            this.remoteId = remoteId;
            this.album = album;
        }

        public MediaItem(File file) {
            // Local files carry no request headers, so the map is null; mime type, metadata and
            // remote id stay null.
            source = new Pair(Uri.fromFile(file), null);
            name = file.getName();
            size = file.length();
        }
    }

    static class MediaRecord {
        protected long id;
        protected String path;
        protected String name;

        private MediaRecord() {}
    }

    public static class ContentEntry implements Parcelable {
        public long id;
        public ContentValues values;

        public ContentEntry(long id, ContentValues values) {
            this.id = id;
            this.values = values;
        }

        /**
         * Must read in the same order as writeToParcel: id, then values.
         */
        private ContentEntry(Parcel in) {
            id = in.readLong();
            values = in.readParcelable(null);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(id);
            dest.writeParcelable(values, 0);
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
    }

    public static class IdParcel implements Parcelable {
        public long id;

        public IdParcel(long id) {
            this.id = id;
        }

        private IdParcel(Parcel in) {
            id = in.readLong();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(id);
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
    }

    private void importMediaFromFolder(Context context, File folder) {
        log.debug("importMediaFromFolder: " + folder.getPath());
        long sourceId = getOrCreateSourceId(context, NGMediaStore.SourceType.Local, null);
        // -1 signals that the local source could not be found or created; nothing is imported
        // without it.
        if (sourceId == -1) {
            log.error("error getting local sourceId, aborting media import");
            return;
        }
        ArrayList<String> paths = querySignaturesBySource(context, "LocalPath", sourceId);
        // Null means the lookup failed, unlike an empty list, which means nothing is imported yet
        // and every file found counts as new.
        if (paths == null) {
            log.error("error getting local paths");
            return;
        }

        ArrayList<String> files = new ArrayList();
        ArrayList<String> playlists = new ArrayList();

        collectMediaFiles(context, folder, paths, files, playlists);

        log.debug("importMediaFromFolder: found " + files.size() + " new files");

        int added = importFiles(context, files, sourceId);

        // Called even when nothing was added, with the count from this pass.
        finishScan(context, added);

        if (playlists.size() > 0) {
            HashMap<Long, String> map = loadNamesByType(context);
            // If names cannot be loaded, no playlist from this pass is imported.
            if (map != null) {
                for (String path : playlists) {
                    File file = new File(path);
                    String name = PathInfo.stripExtension(file.getName());
                    // Playlists match existing names without the extension, so "Road.m3u" is
                    // skipped when a playlist named "Road" exists. The map is loaded once before
                    // the loop.
                    if (!map.containsValue(name))
                        importPlaylist(context, file);
                }
            }
        }

    }

    // Recursively walks the folder, skipping trees marked with .nomedia; new audio files and playlist files are collected separately
    private void collectMediaFiles(Context context, File folder,
                                     ArrayList<String> paths, ArrayList<String> mediaFiles, ArrayList<String> playlistFiles) {
        // Each recursive call has its own catch, so an error abandons only the rest of that folder
        // and the parent walk goes on.
        try {
            if (!folder.exists()) return;
            if (new File(folder, ".nomedia").exists()) return;
            File[] files = folder.listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                    collectMediaFiles(context, file, paths, mediaFiles, playlistFiles);
                } else {
                    String mediaName = file.getName();
                    if (isAudioFile(mediaName)) {
                        String mediaPath = file.getPath();
                        // Signatures are compared in lower case, so a file already stored for this
                        // source is skipped even if its path differs only in case; playlist files
                        // get no such check.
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

    public static void exportPlaylists(Context context, Long playlistId) {
        Intent intent = new Intent(context, MediaLibraryService.class);
        // This action string must match the one the service handles.
        intent.setAction("com.valreVel.action.EXPORT_PLAYLISTS");
        // With no id, no PlaylistId extra is put on the intent.
        if (playlistId != null)
            intent.putExtra("PlaylistId", playlistId.longValue());
        context.startService(intent);
    }
}
