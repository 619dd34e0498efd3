/*
 * Runs a file transfer end to end on one bound platform. A SharedFolder service declares itself a
 * data provider and maps each data key to a file in its folder. The test hosts it in a default
 * server and waits until the matching data exporter answers. It then asks DataTransferUtil for one
 * key, waits for the completion callback and compares the copied bytes with the source file.
 */
package com.amazon.whisperlink.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.amazon.whisperlink.platform.TestPlatform;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.data.DataExporter;
import com.amazon.whisperlink.services.DefaultService;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.services.android.WhisperLinkPlatform;
import com.amazon.whisperlink.services.android.WhisperLinkPlatformListener;
import com.amazon.whisperlink.services.datatransfer.TransferCompleteHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import unnamed.TProcessor;

/**
 * File transfer: a service that provides data is hosted with the platform's exporter, and
 * DataTransferUtil fetches one of its files through the device manager into a local file.
 */
@RunWith(RobolectricTestRunner.class)
public class DataTransferUtilTest {

    /** A hosted service whose data keys are file names in a folder. */
    static class SharedFolder extends DefaultService {
        /**
         * Root directory that getDataPath resolves keys against.
         */
        final File folder;

        SharedFolder(File folder) {
            super("test.shared.folder");
            this.folder = folder;
        }

        @Override
        public TProcessor createProcessor() {
            // Handles no calls; the test uses this service only for its data paths.
            return (in, out) -> false;
        }

        @Override
        public Object getProcessorImpl() {
            return this;
        }

        @Override
        public boolean isDataProvider() {
            return true;
        }

        @Override
        public String getDataPath(String key) {
            // The key is joined to the folder as a relative path, so "song.mp3" becomes that file
            // inside folder.
            return new File(folder, key).getPath();
        }
    }

    @Test
    public void getFileCopiesTheProvidersFileAndReportsCompletion() throws Exception {
        WhisperLinkPlatformListener binding = TestPlatform.bind(RuntimeEnvironment.getApplication());
        File folder = Files.createTempDirectory("shared").toFile();
        byte[] content = new byte[2500];
        // The fixed seed keeps the 2500 bytes the same on every run.
        new Random(5).nextBytes(content);
        Files.write(new File(folder, "song.mp3").toPath(), content);
        SharedFolder shared = new SharedFolder(folder);
        WPServer server = WhisperLinkUtil.createDefaultServer("shared", new WPProcessor[] {shared});
        server.start();
        // Waits until the exporter serving this description accepts connections, so the fetch
        // below has a peer to talk to.
        TestPlatform.awaitListening(DataTransferUtil.getDataExporterFor(shared.getDescription()),
                new DataExporter.Client.Factory());
        try {
            File target = new File(folder, "copy.mp3");
            final BlockingQueue<String> done = new LinkedBlockingQueue<>();
            DataTransferUtil.getFile(new Description(shared.getDescription()), WhisperLinkUtil.getLocalDevice(false),
                    "song.mp3", target.getPath(), new TransferCompleteHandler() {
                        @Override
                        public void transferComplete(String localPath) {
                            done.add(localPath);
                        }
                    });
            // poll returns null if no callback comes within 20 seconds, which fails this check; on
            // success the handler reports the target path.
            assertEquals(target.getPath(), done.poll(20, TimeUnit.SECONDS));
            assertArrayEquals(content, Files.readAllBytes(target.toPath()));
        } finally {
            // Stops the server and releases the platform binding even when an assertion fails.
            server.stop();
            WhisperLinkPlatform.unbind(binding);
        }
    }
}
