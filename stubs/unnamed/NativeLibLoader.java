package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;

/**
 * Stand-in for the native media library (it can't be had) behind
 * com.valreVel.media.DTMediaMetadataRetriever. load() loads the JNI shim that build/resources.sh
 * builds from stubs/native/dtmedia.c; the shim hands the retriever's native calls to the static
 * methods below, which read the file's tags with jaudiotagger and answer under the keys the
 * retriever's callers ask for (codecs by FFmpeg's names). Local files are read in place, http(s)
 * sources from a downloaded copy. An mp4/m4v or mkv/webm file whose container holds a video track (which
 * jaudiotagger does not read) is answered from its tracks: has_video, the audio codec, duration and MIME type.
 * The shim also binds com.valreVel.media.TagEditor's native calls
 * (those the metadata editor makes) to the tag* methods below, which write the fields into the
 * file's tag with jaudiotagger ("N/TOTAL" track and disc texts as number and total).
 */
public class NativeLibLoader {
    // extension, codec_audio, mimetype
    private static final String[][] FORMATS = {
            {"mp3", "mp3", "audio/mpeg"}, {"flac", "flac", "audio/flac"}, {"ogg", "vorbis", "audio/ogg"},
            {"opus", "opus", "audio/ogg"}, {"wav", "pcm_s16le", "audio/wav"}, {"m4a", "aac", "audio/mp4"},
            {"m4b", "aac", "audio/mp4"}, {"mp4", "aac", "audio/mp4"}, {"wma", "wmav2", "audio/x-ms-wma"},
            {"dsf", "dsd_lsbf", "audio/x-dsf"}};
    private static final FieldKey[] TEXT_KEYS = {FieldKey.TITLE, FieldKey.ARTIST, FieldKey.ALBUM,
            FieldKey.ALBUM_ARTIST, FieldKey.GENRE, FieldKey.COMPOSER, FieldKey.YEAR, FieldKey.TRACK,
            FieldKey.DISC_NO, FieldKey.IS_COMPILATION};
    private static final String[] TEXT_NAMES = {"title", "artist", "album", "album_artist", "genre",
            "composer", "date", "track", "disc", "compilation"};

    private static final Map<Object, Map<String, Object>> sources =
            Collections.synchronizedMap(new WeakHashMap<Object, Map<String, Object>>());

    public static synchronized boolean load() {
        try (InputStream in = NativeLibLoader.class.getResourceAsStream("/native/libdtmedia.so")) {
            if (in == null) return false;
            // A library binds to one class loader, so each loader loads a copy of its own.
            File lib = File.createTempFile("dtmedia", ".so");
            lib.deleteOnExit();
            Files.copy(in, lib.toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.load(lib.getPath());
            return true;
        } catch (Exception | UnsatisfiedLinkError e) {
            return false;
        }
    }

    static void open(Object retriever, String path, String headers) throws Exception {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            File copy = download(path, headers);
            try {
                open(retriever, copy.getPath(), null);
            } finally {
                copy.delete();
            }
            return;
        }
        File file = new File(path);
        if (!file.isFile()) throw new FileNotFoundException(path);
        Map<String, Object> video = readVideoContainer(file);
        if (video != null) {
            // jaudiotagger reads no video: the container's tracks give what the scan asks of one
            video.put("size", String.valueOf(file.length()));
            sources.put(retriever, video);
            return;
        }
        AudioFile audio = AudioFileIO.read(file);
        AudioHeader header = audio.getAudioHeader();
        Map<String, Object> values = new HashMap<>();
        Tag tag = audio.getTag();
        for (int i = 0; tag != null && i < TEXT_KEYS.length; i++) {
            String value = tag.getFirst(TEXT_KEYS[i]);
            if (!value.isEmpty()) values.put(TEXT_NAMES[i], value);
        }
        if ("true".equals(values.get("compilation"))) values.put("compilation", "1");
        Artwork artwork = tag != null ? tag.getFirstArtwork() : null;
        if (artwork != null) values.put("picture", artwork.getBinaryData());
        values.put("duration", String.valueOf(Math.round(header.getPreciseTrackLength() * 1000)));
        values.put("size", String.valueOf(file.length()));
        values.put("has_video", "0");
        String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        for (String[] format : FORMATS) {
            if (!format[0].equals(extension)) continue;
            String codec = format[1];
            if (codec.equals("aac") && header.getEncodingType().toUpperCase(Locale.US).contains("ALAC")) codec = "alac";
            if (codec.startsWith("pcm_")) codec = "pcm_s" + header.getBitsPerSample() + "le";
            values.put("codec_audio", codec);
            values.put("mimetype", format[2]);
        }
        sources.put(retriever, values);
    }

    // audio sample entry of an ISO BMFF track or Matroska codec id (prefix), codec_audio
    private static final String[][] AUDIO_CODECS = {
            {"mp4a", "aac"}, {"alac", "alac"}, {"ac-3", "ac3"}, {"Opus", "opus"}, {"fLaC", "flac"}, {".mp3", "mp3"},
            {"A_AAC", "aac"}, {"A_ALAC", "alac"}, {"A_AC3", "ac3"}, {"A_DTS", "dts"}, {"A_OPUS", "opus"},
            {"A_VORBIS", "vorbis"}, {"A_FLAC", "flac"}, {"A_MPEG/L3", "mp3"}};

    /**
     * has_video, codec_audio (of the first audio track), duration and mimetype of an ISO BMFF (mp4, m4v) or
     * Matroska (mkv, webm) file that holds a video track: a trak whose hdlr names 'vide', or a TrackEntry of
     * TrackType 1. Null for another file.
     */
    private static Map<String, Object> readVideoContainer(File file) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            Map<String, Object> values = new HashMap<>();
            int magic = in.length() >= 8 ? in.readInt() : 0;
            if (magic == 0x1A45DFA3) {
                readElements(in, 0, in.length(), values);
                values.put("mimetype", "webm".equals(values.remove("doctype")) ? "video/webm" : "video/x-matroska");
            } else if (magic != 0 && in.readInt() == 0x66747970) { // "ftyp"
                readBoxes(in, 0, in.length(), values);
                values.put("mimetype", "video/mp4");
            }
            values.remove("handler");
            values.remove("scale");
            return values.containsKey("has_video") ? values : null;
        }
    }

    /** ISO BMFF boxes from start to end: into moov, trak, mdia, minf and stbl, reading mvhd, hdlr and stsd. */
    private static void readBoxes(RandomAccessFile in, long start, long end, Map<String, Object> values) throws IOException {
        while (start + 8 <= end) {
            in.seek(start);
            long size = in.readInt() & 0xFFFFFFFFL, body = start + 8;
            String type = fourCC(in);
            if (size == 1) {
                size = in.readLong();
                body += 8;
            } else if (size == 0) {
                size = end - start;
            }
            if (size < body - start) return;
            if (type.matches("moov|trak|mdia|minf|stbl")) {
                readBoxes(in, body, start + size, values);
            } else if (type.equals("mvhd")) {
                boolean longTimes = in.read() == 1;
                in.skipBytes(longTimes ? 19 : 11);
                long scale = in.readInt() & 0xFFFFFFFFL, duration = longTimes ? in.readLong() : in.readInt() & 0xFFFFFFFFL;
                if (scale > 0) values.put("duration", String.valueOf(duration * 1000 / scale));
            } else if (type.equals("hdlr")) {
                in.seek(body + 8);
                values.put("handler", fourCC(in));
                if ("vide".equals(values.get("handler"))) values.put("has_video", "1");
            } else if (type.equals("stsd") && "soun".equals(values.get("handler"))) {
                in.seek(body + 12);
                putAudioCodec(values, fourCC(in));
            }
            start += size;
        }
    }

    /**
     * Matroska (EBML) elements from start to end: into the header, Segment, Info, Tracks and each TrackEntry,
     * reading DocType, TimecodeScale, Duration, TrackType and CodecID; stops at the first Cluster.
     */
    private static boolean readElements(RandomAccessFile in, long start, long end, Map<String, Object> values) throws IOException {
        in.seek(start);
        while (in.getFilePointer() < end) {
            long id = readVint(in, true), size = readVint(in, false), body = in.getFilePointer();
            if (id == 0x1F43B675 || id < 0) return false; // Cluster: the tracks have been read
            long next = size < 0 ? end : body + size;
            if (id == 0x1A45DFA3 || id == 0x18538067 || id == 0x1549A966 || id == 0x1654AE6B) {
                if (!readElements(in, body, next, values)) return false;
            } else if (id == 0xAE) { // TrackEntry
                Map<String, Object> track = new HashMap<>();
                readElements(in, body, next, track);
                if (Long.valueOf(1).equals(track.get("type"))) values.put("has_video", "1");
                if (Long.valueOf(2).equals(track.get("type")) && track.get("codec") != null) putAudioCodec(values, (String) track.get("codec"));
            } else if ((id == 0x4282 || id == 0x86) && size < 256) { // DocType, CodecID
                byte[] text = new byte[(int) size];
                in.readFully(text);
                values.put(id == 0x86 ? "codec" : "doctype", new String(text, StandardCharsets.US_ASCII).trim());
            } else if (id == 0x83 || id == 0x2AD7B1) { // TrackType, TimecodeScale (ns)
                long value = 0;
                for (int i = 0; i < size; i++) value = value << 8 | in.read();
                values.put(id == 0x83 ? "type" : "scale", value);
            } else if (id == 0x4489) { // Duration, in TimecodeScale units
                double duration = size == 4 ? in.readFloat() : in.readDouble();
                Object scale = values.getOrDefault("scale", 1000000L);
                values.put("duration", String.valueOf(Math.round(duration * (Long) scale / 1e6)));
            }
            in.seek(next);
        }
        return true;
    }

    /** An EBML variable-length number: an element id keeps its length marker; a size of all ones (unknown) is -1. */
    private static long readVint(RandomAccessFile in, boolean id) throws IOException {
        int first = in.read();
        if (first <= 0) return -1;
        int length = Integer.numberOfLeadingZeros(first) - 23;
        long value = id ? first : first & (0xFF >> length);
        for (int i = 1; i < length; i++) value = value << 8 | in.read();
        return !id && value == (1L << 7 * length) - 1 ? -1 : value;
    }

    private static String fourCC(RandomAccessFile in) throws IOException {
        byte[] code = new byte[4];
        in.readFully(code);
        return new String(code, StandardCharsets.ISO_8859_1);
    }

    private static void putAudioCodec(Map<String, Object> values, String name) {
        for (String[] codec : AUDIO_CODECS)
            if (name.startsWith(codec[0])) values.putIfAbsent("codec_audio", codec[1]);
    }

    /**
     * Fetches a remote source (with the retriever's "Key: Value" header lines) into a temporary file
     * named with the extension of its path, or else of its content type.
     */
    private static File download(String url, String headers) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        for (String line : headers != null ? headers.split("\r\n") : new String[0]) {
            int colon = line.indexOf(": ");
            if (colon > 0) connection.setRequestProperty(line.substring(0, colon), line.substring(colon + 2));
        }
        if (connection.getResponseCode() / 100 != 2) throw new FileNotFoundException(url + ": HTTP " + connection.getResponseCode());
        String name = new URL(url).getPath(), extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        String type = String.valueOf(connection.getContentType());
        boolean known = false;
        for (String[] format : FORMATS) known |= format[0].equals(extension);
        for (String[] format : FORMATS) {
            if (!known && type.startsWith(format[2])) {
                extension = format[0];
                known = true;
            }
        }
        File copy = File.createTempFile("source", "." + extension);
        try (InputStream in = connection.getInputStream()) {
            Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return copy;
    }

    private static final Map<Object, AudioFile> editors =
            Collections.synchronizedMap(new WeakHashMap<Object, AudioFile>());

    /** An unreadable file leaves the editor without one: its fields are ignored and save fails. */
    static void tagOpen(Object editor, String path) {
        try {
            AudioFile audio = AudioFileIO.read(new File(path));
            audio.getTagOrCreateAndSetDefault();
            editors.put(editor, audio);
        } catch (Exception e) {
            editors.remove(editor);
        }
    }

    static void tagSet(Object editor, String name, String value) throws Exception {
        AudioFile audio = editors.get(editor);
        if (audio == null) return;
        Tag tag = audio.getTag();
        int i = java.util.Arrays.asList(TEXT_NAMES).indexOf(name);
        String[] parts = value.split("/", 2);
        boolean counted = name.equals("track") || name.equals("disc");
        tag.setField(TEXT_KEYS[i], counted ? parts[0] : value);
        if (counted && parts.length == 2) tag.setField(name.equals("track") ? FieldKey.TRACK_TOTAL : FieldKey.DISC_TOTAL, parts[1]);
    }

    static String tagGet(Object editor, String name) {
        AudioFile audio = editors.get(editor);
        if (audio == null) return null;
        Tag tag = audio.getTag();
        String number = tag.getFirst(name.equals("track") ? FieldKey.TRACK : FieldKey.DISC_NO);
        String total = tag.getFirst(name.equals("track") ? FieldKey.TRACK_TOTAL : FieldKey.DISC_TOTAL);
        return total.isEmpty() ? number : number + "/" + total;
    }

    static boolean tagSave(Object editor) {
        AudioFile audio = editors.get(editor);
        try {
            if (audio == null) return false;
            audio.commit();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    static void tagRelease(Object editor) {
        editors.remove(editor);
    }

    static String extract(Object retriever, String key) {
        Map<String, Object> values = sources.get(retriever);
        Object value = values != null ? values.get(key) : null;
        return value instanceof String ? (String) value : null;
    }

    static byte[] picture(Object retriever) {
        Map<String, Object> values = sources.get(retriever);
        return values != null ? (byte[]) values.get("picture") : null;
    }

    static void release(Object retriever) {
        sources.remove(retriever);
    }
}
