/*
 * Drives DropboxActivity through the Dropbox SDK's sign-in under Robolectric and checks what
 * linking leaves behind. link opens the screen and catches the AuthActivity it starts. It answers
 * that activity with a redirect carrying the SDK's own state value, then pauses and resumes the
 * screen so it reads the outcome. A redirect with a token stores the secret and starts the Dropbox
 * scan, while one without a token closes the screen with nothing linked.
 */
package com.valreVel.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.dropbox.core.android.AuthActivity;
import com.valreVel.providers.NGMediaStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.AppSettings;
import unnamed.Prefs;

@RunWith(RobolectricTestRunner.class)
public class DropboxActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The cached preferences are cleared so a value from an earlier test is not read back.
        Prefs.cache.clear();
    }

    @After
    public void tearDown() {
        // Unlinking after each test keeps the linked state from carrying into the next one.
        AppSettings.unlinkDropbox(app);
    }

    /** Opens the screen, which hands over to the Dropbox SDK's sign-in; answers it with the redirect. */
    private ActivityController<DropboxActivity> link(String redirectQuery) {
        ActivityController<DropboxActivity> screen = Robolectric.buildActivity(DropboxActivity.class).setup();
        Intent toAuth = shadowOf(app).getNextStartedActivity();
        ActivityController<AuthActivity> auth = Robolectric.buildActivity(AuthActivity.class, toAuth).setup();
        // The state comes from the browser intent that AuthActivity starts, and the redirect must
        // echo it for the SDK to accept the answer.
        String state = shadowOf(app).getNextStartedActivity().getData().getQueryParameter("state");
        auth.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("db-YOUR_DROPBOX_APP_KEY://1/connect?" + redirectQuery + "&state=" + state)));
        return screen.pause().resume();
    }

    @Test
    public void linkingStoresTheAccountsTokenAndStartsTheDropboxScan() {
        ActivityController<DropboxActivity> screen = link("oauth_token=oauth2:&oauth_token_secret=sl.token&uid=12345");
        assertTrue(screen.get().isFinishing());
        assertTrue(AppSettings.isDropboxLinked(app));
        // The stored secret is the oauth_token_secret of the redirect, sl.token here.
        assertEquals("sl.token", Prefs.getCachedString(app, "DropboxAccessSecret", null));
        Intent scan = shadowOf(app).getNextStartedService();
        assertEquals("com.valreVel.action.SCAN_CLOUD_STORAGE", scan.getAction());
        assertEquals(NGMediaStore.SourceType.Dropbox.getValue(), scan.getIntExtra("SourceType", -1));
    }

    @Test
    public void aSignInWithoutTokenClosesWithNothingStored() {
        ActivityController<DropboxActivity> screen = link("error=access_denied");
        assertTrue(screen.get().isFinishing());
        assertFalse(AppSettings.isDropboxLinked(app));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
