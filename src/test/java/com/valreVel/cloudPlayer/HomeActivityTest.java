package com.valreVel.cloudPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppSettings;
import unnamed.Prefs;

/**
 * Issue 11 job 7: the launcher opens the first-launch screen once (unless App.skipFirstLaunch), then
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
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, launcher()).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SongsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(Uri.parse("content://dtmedia/media/7"), next.getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void albumsAsDefaultStayOnTheAlbums() {
        App.skipFirstLaunch = true;
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, launcher()).setup().get();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
