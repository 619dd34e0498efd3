/*
 * Checks that the application built from the manifest is App, that its license check has already
 * run, and that it tracks the foreground activity's class from resume until pause.
 */
package com.valreVel.cloudPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void appFromTheManifestStartsAndTracksTheForegroundActivity() {
        App app = (App) RuntimeEnvironment.getApplication();
        // The flag is already set when the test body runs, before any activity is started.
        assertTrue(App.licenseChecked);

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(Activity.class, app.getCurrentActivityClass());
        controller.pause();
        // Pausing the only activity clears the tracked class to null.
        assertNull(app.getCurrentActivityClass());
    }
}
