package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.drive.server.DriveServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GoogleDriveClientTest {
    private static final String ACCOUNT = "listener@example.com";
    private Context context;
    private DriveServer server;
    private GoogleDriveClient client;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The preference cache is cleared first so values from an earlier test cannot shadow this
        // one's.
        Prefs.cache.clear();
        server = new DriveServer(ACCOUNT);
        // The key carries the real API base URL, and its value redirects the client to the local
        // server.
        Prefs.putString(context, "Url:https://www.googleapis.com/drive/v2/", server.url());
        // the account picked in the settings, which grants the app its drive scope
        AppSettings.setGoogleDriveUserId(context, ACCOUNT);
        // The server accepts only tokens it has granted, so the token getToken returns for this
        // account and scope is granted up front.
        server.grant(GoogleAuthUtil.getToken(context, ACCOUNT, "oauth2:https://www.googleapis.com/auth/drive", null));
        client = AppSettings.getGoogleDriveAccount(context);
    }

    @After
    public void tearDown() {
        server.stop();
        // Unlinking clears the stored account, so the next test starts without one.
        AppSettings.unlinkGoogleDrive(context);
    }

    private static List<String> titles(List<GoogleDriveClient.DriveFile> files) {
        List<String> titles = new ArrayList<>();
        for (GoogleDriveClient.DriveFile file : files)
            titles.add(file.title);
        return titles;
    }

    @Test
    public void audioFilesAreListedWithTheirFoldersAndTheNextScanGetsOnlyTheChanges() {
        server.addFile("Music/Album/a.mp3", "audio/mpeg", new byte[] {1, 2, 3});
        server.addFile("Music/Album/cover.jpg", "image/jpeg", new byte[] {4});
        String b = server.addFile("Music/b.flac", "audio/flac", new byte[] {5});

        GoogleDriveClient.DriveFileTree tree = new GoogleDriveClient.DriveFileTree();
        // Only mp3 and flac are asked for, so cover.jpg is left out of tree.items.
        assertTrue(client.fetchChanges(tree, Arrays.asList("mp3", "flac"), Collections.<String>emptyList()));
        assertEquals(Arrays.asList("a.mp3", "b.flac"), titles(tree.items));
        // getPath turns the parent id into the folder path, with a leading slash.
        assertEquals("/Music/Album", tree.getPath(tree.items.get(0).parentId));
        assertEquals(3, tree.items.get(0).fileSize);

        String c = server.addFile("Music/c.mp3", "audio/mpeg", new byte[] {6});
        server.delete(b);
        // A second scan on the same tree returns only the file added since and lists the deleted
        // file's id as trashed; items from the first scan are not repeated.
        assertTrue(client.fetchChanges(tree, Arrays.asList("mp3", "flac"), Collections.<String>emptyList()));
        assertEquals(Arrays.asList("c.mp3"), titles(tree.items));
        assertEquals(Arrays.asList(b), tree.trashedIds);

        // Downloads from the first element of the pair getDownloadUri returns and compares the
        // bytes.
        assertArrayEquals(new byte[] {6}, new HttpRequest2(context, client.getDownloadUri(c).first.toString()).execute().bytes);
        // trashFile reports success, and the server marks the file trashed.
        assertTrue(client.trashFile(c));
        assertTrue(server.isTrashed(c));
    }

    @Test
    public void aRefusedTokenIsClearedSoTheNextScanAsksForANewOne() throws Exception {
        String scope = "oauth2:https://www.googleapis.com/auth/drive";
        // The token is captured before revoking, so the test can later check that a different one
        // is issued.
        String refused = GoogleAuthUtil.getToken(context, ACCOUNT, scope, null);
        server.addFile("a.mp3", "audio/mpeg", new byte[] {1});
        server.revokeAll();
        GoogleDriveClient.DriveFileTree tree = new GoogleDriveClient.DriveFileTree();
        // A scan that meets a revoked token returns false.
        assertFalse(client.fetchChanges(tree, Arrays.asList("mp3"), Collections.<String>emptyList()));

        String renewed = GoogleAuthUtil.getToken(context, ACCOUNT, scope, null);
        // After the failed scan, getToken returns a different token from the one refused.
        assertNotEquals(refused, renewed);
        server.grant(renewed);
        // Once the new token is granted, the same tree scans successfully and finds the file.
        assertTrue(client.fetchChanges(tree, Arrays.asList("mp3"), Collections.<String>emptyList()));
        assertEquals(Arrays.asList("a.mp3"), titles(tree.items));
    }
}
