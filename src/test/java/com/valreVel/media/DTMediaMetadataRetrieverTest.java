/*
 * Tests DTMediaMetadataRetriever on generated MP3 files. One test reads tags, codec, mime type and
 * duration from a local file. Another serves the file from a local JDK HttpServer that answers
 * only when the Authorization header given to setDataSource matches, and a call without it must
 * throw. A third test expects setDataSource to throw for a file that does not exist. makeMp3 is
 * public and static, so other tests can build tagged MP3s with it.
 */
package com.valreVel.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.net.Uri;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import com.sun.net.httpserver.HttpServer;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DTMediaMetadataRetrieverTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** An MP3 of 100 silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz: 2.6 s), tagged as given. */
    public static File makeMp3(File file, String title, String artist, String album, String track) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 417 bytes is one 128 kbit/s, 44.1 kHz frame without padding: 144 × 128000 / 44100 ≈
            // 417.96, truncated. Only the four-byte frame header is set, and the rest stays zero.
            byte[] frame = new byte[417];
            frame[0] = (byte) 0xFF; frame[1] = (byte) 0xFB; frame[2] = (byte) 0x90;
            for (int i = 0; i < 100; i++) out.write(frame);
        }
        // jaudiotagger reads the raw frames, creates a default tag if the file has none, and
        // commit writes the tag back into the same file.
        AudioFile audio = AudioFileIO.read(file);
        Tag tag = audio.getTagOrCreateAndSetDefault();
        tag.setField(FieldKey.TITLE, title);
        // Null fields are left unset, and the title is always written.
        if (artist != null) tag.setField(FieldKey.ARTIST, artist);
        if (album != null) tag.setField(FieldKey.ALBUM, album);
        if (track != null) tag.setField(FieldKey.TRACK, track);
        audio.commit();
        return file;
    }

    @Test
    public void readsTagsAndDurationOfAnAudioFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File mp3 = makeMp3(folder.newFile("song.mp3"), "Song", "Artist", "Album (Disc 2)", "3");
        DTMediaMetadataRetriever retriever = new DTMediaMetadataRetriever();
        retriever.setDataSource(context, Uri.fromFile(mp3), null);
        assertEquals("Song", retriever.extractMetadata("title"));
        assertEquals("Artist", retriever.extractMetadata("artist"));
        assertEquals("Album (Disc 2)", retriever.extractMetadata("album"));
        assertEquals("3", retriever.extractMetadata("track"));
        assertEquals("mp3", retriever.extractMetadata("codec_audio"));
        assertEquals("audio/mpeg", retriever.extractMetadata("mimetype"));
        long duration = Long.parseLong(retriever.extractMetadata("duration"));
        // 100 frames × 1152 samples / 44100 Hz ≈ 2612 ms, so the bounds allow a small error either
        // way.
        assertTrue("duration " + duration, duration > 2500 && duration < 2700);
        // No cover art was tagged, so none is expected.
        assertNull(retriever.getEmbeddedPicture());
        retriever.release();
    }

    @Test
    public void readsARemoteSourceWithItsHeaders() throws Exception {
        byte[] bytes = Files.readAllBytes(makeMp3(folder.newFile("remote.mp3"), "Remote", null, null, null).toPath());
        // Port 0 lets the system choose a free port, which is read back when the URI is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/7", exchange -> {
            // Only the exact header value "Bearer t" gets the file.
            boolean signedIn = "Bearer t".equals(exchange.getRequestHeaders().getFirst("Authorization"));
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            // A length of -1 sends the 401 response with no body.
            exchange.sendResponseHeaders(signedIn ? 200 : 401, signedIn ? bytes.length : -1);
            if (signedIn) exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        try {
            // The query string does not affect the handler, which is bound to the /files/7 path.
            Uri uri = Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/files/7?alt=media");
            DTMediaMetadataRetriever retriever = new DTMediaMetadataRetriever();
            retriever.setDataSource(RuntimeEnvironment.getApplication(), uri, Collections.singletonMap("Authorization", "Bearer t"));
            assertEquals("Remote", retriever.extractMetadata("title"));
            assertEquals("mp3", retriever.extractMetadata("codec_audio"));
            try {
                // Without the header, the server answers 401 and setDataSource must throw.
                new DTMediaMetadataRetriever().setDataSource(RuntimeEnvironment.getApplication(), uri, null);
                fail();
            } catch (Exception expected) {
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aMissingFileFailsSetDataSource() {
        DTMediaMetadataRetriever retriever = new DTMediaMetadataRetriever();
        try {
            // A file URI for a path inside the temporary folder that was never created.
            retriever.setDataSource(RuntimeEnvironment.getApplication(),
                    Uri.fromFile(new File(folder.getRoot(), "gone.mp3")), null);
            fail();
        } catch (Exception expected) {
        } finally {
            // release runs in finally, even after setDataSource has failed.
            retriever.release();
        }
    }
}
