/*
 * Robolectric tests of audio imports from Google Drive, Dropbox and OneDrive into the media
 * provider, and of the download of pinned cloud songs. setUp creates a DriveServer, a
 * DropboxServer and a OneDriveServer and stores their URLs in Prefs under keys made of "Url:" and
 * each service's API base. tearDown stops them, unlinks the accounts and removes download tasks,
 * so nothing carries into the next test. Each test links an account, adds real MP3 bytes from
 * mp3() to a server, runs scan() once or more, and reads the imported titles back from the
 * provider by SourceType. A second scan after adding and deleting files checks that both changes
 * arrive.
 */
package com.valreVel.cloudPlayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.dropbox.server.DropboxServer;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.drive.server.DriveServer;
import com.microsoft.onedrive.server.OneDriveServer;
import com.valreVel.media.DTMediaMetadataRetrieverTest;
import com.valreVel.providers.NGMediaStore;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;

import unnamed.AppSettings;
import unnamed.ContentUtils;
import unnamed.Prefs;

@RunWith(RobolectricTestRunner.class)
public class CloudImportTest {
    /**
     * Serves as the Drive server's account, the Google Drive user id and the account whose token
     * is granted.
     */
    private static final String ACCOUNT = "listener@example.com";
    /**
     * JUnit deletes this folder after each test, so the MP3 files that mp3() writes don't pile up.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private Application app;
    private DriveServer drive;
    private DropboxServer dropbox;
    private OneDriveServer oneDrive;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The process-wide Prefs cache is emptied before the server URLs are written, so values
        // from an earlier test cannot stay in place.
        Prefs.cache.clear();
        AppSettings.setDownloadArtwork(app, true);
        drive = new DriveServer(ACCOUNT);
        Prefs.putString(app, "Url:https://www.googleapis.com/drive/v2/", drive.url());
        dropbox = new DropboxServer("dbid:AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA", "Listener");
        Prefs.putString(app, "Url:https://api.dropboxapi.com/", dropbox.url());
        oneDrive = new OneDriveServer("u1", "Listener");
        // OneDrive takes two URLs: the login base that issues and refreshes tokens, and the graph
        // base for files.
        Prefs.putString(app, "Url:https://login.microsoftonline.com/common/oauth2/v2.0/", oneDrive.loginUrl());
        Prefs.putString(app, "Url:https://graph.microsoft.com/v1.0/me/", oneDrive.apiUrl());
    }

    @After
    public void tearDown() {
        drive.stop();
        dropbox.stop();
        oneDrive.stop();
        AppSettings.unlinkAllAccounts(app);
        // Iterates over a copy because removeTask changes the set of tasks while the loop runs.
        for (DownloadService.DownloadTask task : new ArrayList<>(DownloadService.getTasks()))
            DownloadService.removeTask(task);
    }

    private byte[] mp3(String title) throws Exception {
        // makeMp3 writes a tagged MP3 into the temporary folder, and its bytes are what the
        // servers hand out and what the download test compares against.
        File file = DTMediaMetadataRetrieverTest.makeMp3(folder.newFile(title + ".mp3"), title, "Artist", "Album", "1");
        return Files.readAllBytes(file.toPath());
    }

    /** Starts a cloud scan as the app does and runs it through the service until it stops itself. */
    private void scan(NGMediaStore.SourceType type, int flags) throws Exception {
        // Clears earlier records of started services so that getNextStartedService returns the
        // intent this startCloudScan sent.
        shadowOf(app).clearStartedServices();
        MediaLibraryService.startCloudScan(app, type, flags);
        Intent intent = shadowOf(app).getNextStartedService();
        ServiceController<MediaLibraryService> service = Robolectric.buildService(MediaLibraryService.class, intent).create().startCommand(0, 1);
        // Polls every 20 ms and idles the main looper so posted work runs. It stops once the
        // service has stopped itself or 20 s have passed. If the scan never stops, the loop simply
        // times out and the asserts that follow decide the test.
        for (long end = System.currentTimeMillis() + 20000; !shadowOf(service.get()).isStoppedBySelf() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Destroys the service even on timeout, so the next scan builds a fresh one.
        service.destroy();
    }

    private List<String> titles(NGMediaStore.SourceType type) {
        List<String> titles = new ArrayList<>();
        // Sorted by Title, so the expected lists are alphabetical, for example Five, Four, One,
        // Three, Two.
        Cursor c = app.getContentResolver().query(NGMediaStore.MediaColumns.CONTENT_URI, new String[] {"Title"},
                "SourceType=?", new String[] {String.valueOf(type.getValue())}, "Title");
        while (c.moveToNext())
            titles.add(c.getString(0));
        c.close();
        return titles;
    }

    @Test
    public void googleDriveAudioComesInAsMediaRowsAndTheNextScanTakesOnlyTheChanges() throws Exception {
        AppSettings.setGoogleDriveUserId(app, ACCOUNT);
        // Grants the token that GoogleAuthUtil returns for the drive scope, the same one the app
        // obtains for ACCOUNT.
        drive.grant(GoogleAuthUtil.getToken(app, ACCOUNT, "oauth2:https://www.googleapis.com/auth/drive", null));
        drive.addFile("Music/Album/One.mp3", "audio/mpeg", mp3("One"));
        String two = drive.addFile("Music/Two.mp3", "audio/mpeg", mp3("Two"));
        // A text file sits among the audio files, and only One and Two are expected, so the scan
        // must leave it out.
        drive.addFile("Music/notes.txt", "text/plain", new byte[] {1});
        scan(NGMediaStore.SourceType.GoogleDrive, 0);
        assertEquals(Arrays.asList("One", "Two"), titles(NGMediaStore.SourceType.GoogleDrive));

        drive.addFile("Music/Three.mp3", "audio/mpeg", mp3("Three"));
        drive.delete(two);
        // The request count is taken before the second scan so that only its requests are counted.
        // An alt=media request is a content fetch, and exactly one is expected, for Three; One is
        // not fetched again.
        int requests = drive.received().size();
        scan(NGMediaStore.SourceType.GoogleDrive, 0);
        assertEquals(Arrays.asList("One", "Three"), titles(NGMediaStore.SourceType.GoogleDrive));
        // only the new file was fetched
        assertEquals(1, drive.received().subList(requests, drive.received().size()).stream().filter(r -> r.contains("alt=media")).count());

        // disconnecting the drive takes its source and media away
        AppSettings.unlinkAllAccounts(app);
        // scan(null, 1) is the call that brings in every linked source in the pinned test. Here no
        // account is linked, so no Drive rows may remain.
        scan(null, 1);
        assertEquals(Arrays.<String>asList(), titles(NGMediaStore.SourceType.GoogleDrive));
    }

    @Test
    public void dropboxAudioComesInPageByPageAndTheNextScanContinuesFromTheCursor() throws Exception {
        AppSettings.storeDropboxToken(app, null, "sl.token");
        dropbox.grant("sl.token");
        // With two files per page, the listing is paged. The second scan must still pick up the
        // added Three and the removed Two.
        dropbox.setPageSize(2);
        dropbox.addFile("/Music/Album/One.mp3", mp3("One"));
        dropbox.addFile("/Music/Two.mp3", mp3("Two"));
        scan(NGMediaStore.SourceType.Dropbox, 0);
        assertEquals(Arrays.asList("One", "Two"), titles(NGMediaStore.SourceType.Dropbox));

        dropbox.addFile("/Music/Three.mp3", mp3("Three"));
        dropbox.delete("/Music/Two.mp3");
        scan(NGMediaStore.SourceType.Dropbox, 0);
        assertEquals(Arrays.asList("One", "Three"), titles(NGMediaStore.SourceType.Dropbox));

        // a token the server no longer takes leads to the relink notification
        dropbox.revokeAll();
        // After revokeAll the server refuses sl.token, and the scan must post the notification the
        // test then looks up by id.
        scan(NGMediaStore.SourceType.Dropbox, 0);
        android.app.NotificationManager notifications = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        org.junit.Assert.assertNotNull(shadowOf(notifications).getNotification(67556999));
    }
    /** Signed in to OneDrive with a refresh token only: the first call refreshes it. */
    private void signInOneDrive() throws Exception {
        // Redirects are not followed, so the Location header of the authorize response can be read
        // for its code parameter.
        java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(oneDrive.loginUrl() + "authorize?redirect_uri=x").openConnection();
        page.setInstanceFollowRedirects(false);
        String code = android.net.Uri.parse(page.getHeaderField("Location")).getQueryParameter("code");
        final Intent[] tokens = new Intent[1];
        // The token exchange reports back through the listener on a later main-looper turn, so the
        // loop below idles the looper until onSuccess stores the intent.
        unnamed.OneDriveClient.exchangeAuthCode(app, code, new unnamed.OneDriveClient.TokenListener() {
            public void onSuccess(Intent intent) {
                tokens[0] = intent;
            }

            public void onError() {
            }
        });
        // Waits up to 10 s. If onError fires or time runs out, tokens[0] stays null and the
        // putExtra call throws NullPointerException, which fails the test.
        for (long end = System.currentTimeMillis() + 10000; tokens[0] == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Setting expires to 0 marks the stored access token as already used up.
        AppSettings.handleOneDriveAuthIntent(app, tokens[0].putExtra("expires", 0L));
    }

    @Test
    public void pinnedCloudSongsAreDownloadedThroughLinksFetchedWithEachAccountsToken() throws Exception {
        AppSettings.setGoogleDriveUserId(app, ACCOUNT);
        drive.grant(GoogleAuthUtil.getToken(app, ACCOUNT, "oauth2:https://www.googleapis.com/auth/drive", null));
        AppSettings.storeDropboxToken(app, null, "sl.token");
        dropbox.grant("sl.token");
        signInOneDrive();
        // The bytes are kept by title so each downloaded file can be compared byte for byte with
        // its upload.
        Map<String, byte[]> songs = new HashMap<>();
        for (String title : new String[] {"One", "Two", "Three"})
            songs.put(title, mp3(title));
        drive.addFile("Music/One.mp3", "audio/mpeg", songs.get("One"));
        dropbox.addFile("/Music/Two.mp3", songs.get("Two"));
        oneDrive.addFile("Music/Three.mp3", songs.get("Three"));
        // One file per service, so the import must give three rows, one from each linked account.
        scan(null, 1);

        // the user pins the songs; the offline cache that the scan asked for downloads them
        ContentValues pinned = new ContentValues();
        pinned.put("Pinned", 1);
        // With no selection, every media row is pinned.
        app.getContentResolver().update(NGMediaStore.MediaColumns.CONTENT_URI, pinned, null, null);
        Intent cache = null;
        // Keeps the last started offline-cache intent; if none was started, cache stays null.
        for (Intent started : shadowOf(app).getAllStartedServices())
            if (DownloadService.ACTION_DOWNLOAD_OFFLINE_CACHE.equals(started.getAction()))
                cache = started;
        // Reports 1 << 20 (1,048,576) blocks for the total, free and available counts on /, so the
        // download service sees space on the device.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        Robolectric.buildService(DownloadService.class, cache).create().startCommand(0, 1);
        Cursor c = app.getContentResolver().query(NGMediaStore.MediaColumns.CONTENT_URI, new String[] {"_id", "Title"}, null, null, null);
        assertEquals(3, c.getCount());
        while (c.moveToNext()) {
            DownloadService.DownloadTask task = null;
            // Polls every 20 ms, up to 20 s, until a task for this media id exists and is done or
            // failed. The title is the assert message, so a failure names the song.
            for (long end = System.currentTimeMillis() + 20000; (task == null || !(task.isDone() || task.isFailed())) && System.currentTimeMillis() < end; Thread.sleep(20))
                task = DownloadService.findTaskById(DownloadService.DownloadTask.MEDIA_ENTRY, c.getLong(0));
            assertTrue(c.getString(1), task.isDone());
            String localPath = ContentUtils.queryString(app, NGMediaStore.MediaColumns.getMediaUri(c.getLong(0)), "LocalPath", null, null, null, null);
            // The file at the row's LocalPath must equal the bytes uploaded for that title.
            assertArrayEquals(c.getString(1), songs.get(c.getString(1)), Files.readAllBytes(new File(localPath).toPath()));
        }
        c.close();
    }

    @Test
    public void oneDriveAudioComesInFromTheDeltaAndTheNextScanTakesOnlyTheChanges() throws Exception {
        signInOneDrive();
        oneDrive.setPageSize(2);
        oneDrive.addFile("Music/Album/One.mp3", mp3("One"));
        String two = oneDrive.addFile("Music/Two.mp3", mp3("Two"));
        scan(NGMediaStore.SourceType.OneDrive, 0);
        assertEquals(Arrays.asList("One", "Two"), titles(NGMediaStore.SourceType.OneDrive));
        // After the scan, AppSettings holds the server's user id u1 given in setUp.
        assertEquals("u1", AppSettings.getOneDriveUserId(app));

        oneDrive.addFile("Music/Three.mp3", mp3("Three"));
        oneDrive.delete(two);
        scan(NGMediaStore.SourceType.OneDrive, 0);
        assertEquals(Arrays.asList("One", "Three"), titles(NGMediaStore.SourceType.OneDrive));
    }

    /** Tokens that expire at once are refreshed page after page (by more than one client), and every file comes in. */
    @Test
    public void aPagedOneDriveScanWithShortLivedTokensImportsEveryFile() throws Exception {
        // Set before sign-in, so every token the server issues, including refreshed ones, expires
        // at once.
        oneDrive.setExpiresIn(0);
        signInOneDrive();
        oneDrive.setPageSize(2);
        // Five files at two per page make three pages, and each page needs a fresh token.
        for (String title : new String[] {"One", "Two", "Three", "Four", "Five"})
            oneDrive.addFile("Music/" + title + ".mp3", mp3(title));
        scan(NGMediaStore.SourceType.OneDrive, 0);
        assertEquals(Arrays.asList("Five", "Four", "One", "Three", "Two"), titles(NGMediaStore.SourceType.OneDrive));
        android.app.NotificationManager notifications = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // No notification may be posted under this id; all five files must arrive through the
        // refreshes.
        org.junit.Assert.assertNull(shadowOf(notifications).getNotification(67554999));
    }
}
