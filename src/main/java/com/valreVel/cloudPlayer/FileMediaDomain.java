/*
 * Turns a string key holding a media URI into a MediaEntity, reading tags, duration, codec, size
 * and embedded artwork through DTMediaMetadataRetriever. Tag strings are trimmed, a missing title
 * falls back to the file name, and the genre is normalized. A lowercased "A|title|artist|album"
 * key is hashed; the hash goes into the entity and names the cached artwork file, so tracks that
 * share those three tags share one artwork file. The result is null when the retriever throws or
 * the key cannot be encoded.
 */
package com.valreVel.cloudPlayer;

import android.content.Context;
import android.net.Uri;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;
import android.util.Log;

import com.valreVel.media.DTMediaMetadataRetriever;
import com.valreVel.providers.NGMediaStore;

import java.io.File;

import unnamed.BaseMediaDomain;
import unnamed.CollectionUtils2;
import unnamed.CryptoUtils;
import unnamed.MediaEntity;
import unnamed.MetadataUtils;

public class FileMediaDomain extends unnamed.BaseMediaDomain {

    private static final String TAG = "FileMediaDomain";

    public FileMediaDomain(Context context) {
        super(context);
    }

    @Override
    public MediaEntity parseMediaEntity(Object key) {
        // The key must be a String; any other type fails this cast with a ClassCastException
        // before any metadata is read.
        Uri uri = Uri.parse((String) key);
        // -1 stays as the size for non-file URIs that report no size tag. For a missing file,
        // File.length() gives 0.
        long sizeFromFile = -1;
        if ("file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            sizeFromFile = file.length();
        }

        String title = null;
        String artist = null;
        String album = null;
        String albumArtist = null;
        String genre = null;
        String strDuration = null;
        String mimeType = null;
        String codec = null;
        String size = null;
        NGMediaStore.AudioCodec audioCodec = NGMediaStore.AudioCodec.Unknown;
        byte[] artwork = null;

        DTMediaMetadataRetriever mdr = new DTMediaMetadataRetriever();
        try {
            // Any exception from here to the artwork read drops the whole entity, since the catch
            // returns null; the finally still releases the retriever on both paths.
            mdr.setDataSource(context, uri, null);
            title = mdr.extractMetadata("title");
            artist = mdr.extractMetadata("artist");
            album = mdr.extractMetadata("album");
            albumArtist =  mdr.extractMetadata("album_artist");
            genre = mdr.extractMetadata("genre");
            strDuration = mdr.extractMetadata("duration");
            mdr.extractMetadata("compilation");
            mimeType =  mdr.extractMetadata("mimetype");
            codec =  mdr.extractMetadata("codec_audio");
            size = mdr.extractMetadata("size");
            // The codec enum is chosen from the raw codec tag string before trimming, unlike the
            // other tags below.
            audioCodec = NGMediaStore.AudioCodec.fromCodecName(codec);
            artwork = mdr.getEmbeddedPicture();
        } catch (Exception exc) {
            Log.d(TAG, "error getting metadata for uri=" + uri);
            return null;
        } finally {
            mdr.release();
        }

        // A parsable "size" tag overrides the file length; an unparsable one is ignored and leaves
        // the file length (or -1) in place.
        long sizeMb = sizeFromFile;
        if (!TextUtils.isEmpty(size)) {
            try {
                sizeMb = Long.parseLong(size);
            } catch (Exception exc) {
                // ignore
            }
        }

        if (!TextUtils.isEmpty(title)) title = title.trim();
        if (!TextUtils.isEmpty(artist)) artist = artist.trim();
        if (!TextUtils.isEmpty(album)) album = album.trim();
        if (!TextUtils.isEmpty(albumArtist)) albumArtist = albumArtist.trim();
        if (!TextUtils.isEmpty(genre)) genre = genre.trim();
        if (!TextUtils.isEmpty(strDuration)) strDuration = strDuration.trim();

        // The fallback title uses the URI path even for non-file schemes. For "/music/My Song.mp3"
        // this gives "My Song", for "a.b.c" it gives "a.b", and a name without a dot is kept
        // whole. A name like ".ogg" becomes an empty title.
        if (TextUtils.isEmpty(title)) {
            // get the title from the file
            File file = new File(uri.getPath());
            title = file.getName();
            // trim the extension if it has it
            int dotidx = title.lastIndexOf('.');
            if (dotidx != -1) {
                title = title.substring(0, dotidx);
            }
        }

        if (!TextUtils.isEmpty(genre)) {
            genre = CollectionUtils2.normalizeGenre(genre);
        }

        // Duration defaults to 0 when the tag is missing or fails to parse; a parse failure is
        // logged but does not drop the entity.
        long duration = 0;
        if (!TextUtils.isEmpty(strDuration)) {
            try {
                duration = Long.parseLong(strDuration);
            } catch (Exception exc) {
                Log.e(TAG, "duration parse error: " + uri, exc);
            }
        }

        // Missing artist or album becomes "<unknown>". For title "Song", no artist and album "X",
        // the key is "A|song|<unknown>|x". Any two files with equal lowercased tags get the same
        // hash.
        String nativeKey = "A|" + title.toLowerCase()
                + "|" + (TextUtils.isEmpty(artist) ? "<unknown>" : artist.toLowerCase())
                + "|" + (TextUtils.isEmpty(album) ? "<unknown>" : album.toLowerCase());
        String hash;
        try {
            hash = CryptoUtils.hashBytes(nativeKey.getBytes("UTF-8"));
        } catch (Exception e) {
            Log.e(TAG, "encoding error: " + uri, e);
            return null;
        }

        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
        // The media id is the runtime class name, a colon, then the original key string.
        builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID,
                String.format("%s:%s", getClass().getName(), key));
        builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, title);
        if (!TextUtils.isEmpty(artist)) {
            builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist);
        }
        if (!TextUtils.isEmpty(album)) {
            builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album);
        }
        if (!TextUtils.isEmpty(albumArtist)) {
            builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, albumArtist);
        }
        if (!TextUtils.isEmpty(genre)) {
            builder.putString(MediaMetadataCompat.METADATA_KEY_GENRE, genre);
        }
        builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration);
        // Art URIs are only set when saveArtwork reports the file was saved. Otherwise the
        // metadata carries no art, and no error is raised.
        if (artwork != null) {
            File outputFile = new File(context.getCacheDir(), hash);
            MetadataService.MetadataResult result = MetadataService
                    .saveArtwork(context, artwork, outputFile);
            if (result != null && result.saved) {
                String uriStr = "file://" + outputFile.getPath();
                builder.putString(MediaMetadataCompat.METADATA_KEY_ART_URI, uriStr);
                builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, uriStr);
            }
        }

        // The codec is stored as its integer value under a custom metadata key; an unrecognised
        // codec stores the value of AudioCodec.Unknown.
        MetadataUtils.putInt(builder, "android.media.metadata.CODEC_AUDIO", audioCodec.getValue());

        // create a media entity
        MediaEntity entity = new MediaEntity(uri, sizeMb, hash, mimeType,
                builder.build());
        return entity;
    }
}
