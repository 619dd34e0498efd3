/*
 * Tests HomeActivity's routing. The first start goes to FirstLaunchActivity. Later starts forward
 * the launcher intent's category and data to the screen set with AppSettings.setDefaultScreen, and
 * an albums default keeps HomeActivity open. The last test follows a launch from the storage
 * permission request through the library scan service to the albums list. App.skipFirstLaunch and
 * Prefs.cache are both static, so they are reset after every test.
 */
package com.valreVel.cloudPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.valreVel.media.DTMediaMetadataRetrieverTest;
import com.valreVel.providers.NGMediaStore;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import unnamed.AlbumsFragment;
import unnamed.AppSettings;
import unnamed.ContentUtils;
import unnamed.Prefs;
import unnamed.StorageUtils;

/**
 * The launcher opens the first-launch screen once (unless App.skipFirstLaunch), then
 * the user's default screen with the launching intent's categories and data, or stays on the albums.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @After
    public void reset() {
        App.skipFirstLaunch = false;
        // the process-wide prefs cache outlives Robolectric's per-test prefs reset
        Prefs.cache.clear();
    }

    private static Intent launcher() {
        // The URI is carried as data so the tests can check that it reaches the next screen
        // unchanged.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setData(Uri.parse("content://dtmedia/media/7"))
                .setClass(RuntimeEnvironment.getApplication(), HomeActivity.class);
    }

    @Test
    public void firstStartOpensTheFirstLaunchScreen() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, launcher()).setup().get();
        assertEquals(FirstLaunchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterStartsOpenTheDefaultScreenWithTheLaunchDetails() {
        AppSettings.setDefaultScreen(RuntimeEnvironment.getApplication(), "songs");
        // the first start goes to the first-launch screen, the next one not
        Robolectric.buildActivity(HomeActivity.class, launcher()).setup();
        // This is the second start in the test; the start just above already used up the first
        // launch.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, launcher()).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SongsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(Uri.parse("content://dtmedia/media/7"), next.getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void albumsAsDefaultStayOnTheAlbums() {
        // Setting skipFirstLaunch routes a single start straight to the default screen, which is
        // the albums with no default saved.
        App.skipFirstLaunch = true;
        // storage granted before: the start asks for nothing either
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, launcher()).setup().get();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    /** The next service started with the library scan's action, or null. */
    private static Intent nextScan(Application app) {
        // Drains the application's queue of started services, dropping any other service start,
        // until a scan turns up or the queue is empty. Each call therefore consumes everything it
        // reads.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; )
            if ("com.valreVel.action.SCAN_STORAGE".equals(started.getAction())) return started;
        return null;
    }

    @Test
    public void theLaunchAsksForTheStorageAndScansTheLibraryOnceItIsGranted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A one-song MP3 in the Music folder of the first storage root, for the scan to find.
        File music = new File(StorageUtils.getStorageRoots(app)[0], "Music");
        music.mkdirs();
        DTMediaMetadataRetrieverTest.makeMp3(new File(music, "a.mp3"), "Alpha", "Artist", "Album", "1");
        App.skipFirstLaunch = true;
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Starts whichever activity the manifest declares as the launcher, cast to HomeActivity,
        // so the test covers the real entry point.
        String name = app.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name;
        HomeActivity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(HomeActivity.class),
                intent.setClassName(app, name)).setup().get();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
        // Nothing has been scanned before the grant.
        assertNull(nextScan(app));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Grants the permission in the shadow application first, then reports the grant to the
        // activity under the request's own code.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});

        // Runs the scan service by hand from the intent the activity queued. settle waits for its
        // background work before destroy.
        ServiceController<MediaLibraryService> scan = Robolectric.buildService(MediaLibraryService.class, nextScan(app)).create().startCommand(0, 1);
        AudioPlayerServiceTest.settle();
        scan.destroy();
        // Exactly one provider row titled Alpha shows that the scan read the MP3.
        assertEquals(1, ContentUtils.queryCount(app, NGMediaStore.MediaColumns.CONTENT_URI, "Title='Alpha'", null));
        // the open albums screen lists the scanned album without being opened again
        AlbumsFragment albums = (AlbumsFragment) activity.getFragmentManager().findFragmentByTag("AlbumsFragment");
        assertEquals(1, albums.getAdapter().getItemCount());
        // the next main screen of this start scans no more
        Robolectric.buildActivity(SongsActivity.class).setup();
        assertNull(nextScan(app));
    }
}
