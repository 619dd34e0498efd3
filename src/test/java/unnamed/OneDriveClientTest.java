/*
 * Drives the OneDrive client against a local OneDriveServer that serves both the sign-in endpoint
 * and the Graph API, each reached through a base-URL preference. signIn walks the authorization
 * flow: it reads the code from the sign-in page's redirect and exchanges it. It then waits for the
 * token intent while idling the main looper and stores the account as the sign-in screen would.
 * The tests check paged change scans that continue while nextLink is set, streaming and deleting
 * an item, and token refresh, including the notification posted when a refresh is refused.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.microsoft.onedrive.server.OneDriveServer;

import java.net.HttpURLConnection;
import java.net.URL;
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
public class OneDriveClientTest {
    private Context context;
    private OneDriveServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Prefs.cache.clear();
        server = new OneDriveServer("u1", "Test User");
        // Each key is a real endpoint base, and its value sends the client to the local server
        // instead.
        Prefs.putString(context, "Url:https://login.microsoftonline.com/common/oauth2/v2.0/", server.loginUrl());
        Prefs.putString(context, "Url:https://graph.microsoft.com/v1.0/me/", server.apiUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        AppSettings.unlinkOneDrive(context);
    }

    /** The code that the sign-in page hands back, exchanged and stored as OneDriveActivity does. */
    private OneDriveClient signIn() throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(server.loginUrl() + "authorize?redirect_uri=x").openConnection();
        // Redirects are not followed, so the code can be read from the Location header of the
        // redirect response.
        page.setInstanceFollowRedirects(false);
        String code = Uri.parse(page.getHeaderField("Location")).getQueryParameter("code");
        final Intent[] result = new Intent[1];
        OneDriveClient.exchangeAuthCode(context, code, new OneDriveClient.TokenListener() {
            public void onSuccess(Intent intent) {
                result[0] = intent;
            }

            public void onError() {
            }
        });
        // Polls for up to 10 seconds; idling the main looper runs work posted to the main thread,
        // so a result delivered there can arrive.
        for (long end = System.currentTimeMillis() + 10000; result[0] == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The intent must be accepted for the account to be stored, and getOneDriveAccount then
        // builds the client from that stored account.
        assertTrue(AppSettings.handleOneDriveAuthIntent(context, result[0]));
        return AppSettings.getOneDriveAccount(context);
    }

    private static List<String> names(List<OneDriveClient.DriveItem> items) {
        List<String> names = new ArrayList<>();
        for (OneDriveClient.DriveItem item : items)
            names.add(item.name);
        return names;
    }

    @Test
    public void audioFilesAreListedPageByPageAndTheNextScanGetsOnlyTheChanges() throws Exception {
        server.addFile("Music/Album/a.mp3", new byte[] {1, 2, 3});
        server.addFile("Music/Album/cover.jpg", new byte[] {4});
        String b = server.addFile("Music/b.mp3", new byte[] {5, 6});
        // A small page size makes the listing span more than one page.
        server.setPageSize(2);
        OneDriveClient client = signIn();

        OneDriveClient.ItemPathResolver tree = new OneDriveClient.ItemPathResolver();
        List<OneDriveClient.DriveItem> found = new ArrayList<>();
        // Each call fetches one page into tree.items, and a non-null nextLink means more pages
        // remain, so items are gathered across calls until it is null.
        do {
            assertTrue(client.getChanges(tree, Arrays.asList("mp3"), Collections.<String>emptyList()));
            found.addAll(tree.items);
        } while (tree.nextLink != null);
        // cover.jpg is filtered out, leaving only the mp3 files in listing order.
        assertEquals(Arrays.asList("a.mp3", "b.mp3"), names(found));
        assertEquals("/Music/Album", tree.getPath(found.get(0).parentId));
        assertEquals(3, found.get(0).size);

        server.addFile("Music/c.mp3", new byte[] {7});
        server.delete(b);
        // After the last page, the next call returns only the changes: the new file in items and
        // the deleted id in trashedIds.
        assertTrue(client.getChanges(tree, Arrays.asList("mp3"), Collections.<String>emptyList()));
        assertEquals(Arrays.asList("c.mp3"), names(tree.items));
        assertEquals(Arrays.asList(b), tree.trashedIds);
        // c.mp3 sits directly in Music, so its parent resolves to /Music.
        assertEquals("/Music", tree.getPath(tree.items.get(0).parentId));
    }

    @Test
    public void anItemIsStreamedFromTheLinkFetchedWithTheTokenAndCanBeDeleted() throws Exception {
        String a = server.addFile("a.mp3", new byte[] {1, 2, 3});
        OneDriveClient client = signIn();

        // The link is obtained through the authenticated API, and the download below goes through
        // the generic HttpRequest2.
        Uri link = client.getItemContentUri(a);
        assertArrayEquals(new byte[] {1, 2, 3}, new HttpRequest2(context, link.toString()).execute().bytes);

        assertTrue(client.deleteItem(a));
        assertFalse(server.exists(a));
        // No link is returned for an item that no longer exists.
        assertNull(client.getItemContentUri(a));
        // already gone counts as deleted
        assertTrue(client.deleteItem(a));
    }

    @Test
    public void anExpiredTokenIsRefreshedAndARefusedRefreshAsksToSignInAgain() throws Exception {
        // Tokens expire at once, so the first API call after sign-in has to refresh.
        server.setExpiresIn(0);
        OneDriveClient client = signIn();
        String firstAccessToken = Prefs.getCachedString(context, "OneDriveAccessToken", null);

        // getDriveInfo succeeds after refreshing, and the stored access token differs from the
        // first one.
        OneDriveClient.DriveInfo info = client.getDriveInfo();
        assertEquals("u1", info.userId);
        assertEquals("Test User", info.userDisplayName);
        assertFalse(firstAccessToken.equals(Prefs.getCachedString(context, "OneDriveAccessToken", null)));

        // With the refresh also refused, getDriveInfo returns null and a notification with id
        // 67554999 is posted.
        server.revokeAll();
        assertNull(client.getDriveInfo());
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(67554999));
    }
}
