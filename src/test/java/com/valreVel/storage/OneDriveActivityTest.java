/*
 * Signs in to OneDrive through OneDriveActivity against a local OneDriveServer and checks the
 * result. setUp starts the server for one user and stores its login address under the preference
 * key for the Microsoft login base, so the sign-in the activity loads is answered locally. signIn
 * starts the screen as settings would, fetches the sign-in page itself to read the redirect,
 * optionally forges the code in it, and hands the redirect to the WebView's client. A good code
 * links the account, returns RESULT_OK and starts the OneDrive scan, while a forged one cancels
 * with nothing stored.
 */
package com.valreVel.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.microsoft.onedrive.server.OneDriveServer;
import com.valreVel.providers.NGMediaStore;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppSettings;
import unnamed.OneDriveClient;
import unnamed.Prefs;

@RunWith(RobolectricTestRunner.class)
public class OneDriveActivityTest {
    private Context context;
    private OneDriveServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Prefs.cache.clear();
        server = new OneDriveServer("u1", "Test User");
        Prefs.putString(context, "Url:https://login.microsoftonline.com/common/oauth2/v2.0/", server.loginUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        AppSettings.unlinkOneDrive(context);
    }

    /** Opens the sign-in screen as the settings do, and signs in on the page it shows. */
    private OneDriveActivity signIn(boolean codeAccepted) throws Exception {
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        // The 4 passed here comes back as the scan intent's Flags extra.
        OneDriveClient.startAuthActivity(settings, 4, 7);
        Intent auth = shadowOf(settings).getNextStartedActivityForResult().intent;
        OneDriveActivity activity = Robolectric.buildActivity(OneDriveActivity.class, auth).setup().get();
        // The WebView is the first child of the activity's content view.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(auth.getDataString(), shadowOf(webView).getLastLoadedUrl());

        HttpURLConnection page = (HttpURLConnection) new URL(auth.getDataString()).openConnection();
        // Redirects are not followed, so the Location header carrying the authorization code can
        // be read.
        page.setInstanceFollowRedirects(false);
        String redirect = page.getHeaderField("Location");
        if (!codeAccepted)
            redirect = redirect.replaceAll("code=[^&]*", "code=forged");
        // The redirect reaches the activity as a finished page load, the way the WebView would
        // report it.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, redirect);
        // The code exchange finishes later, so each pass idles the main looper to run results
        // posted to it, until the activity finishes or 10 seconds pass.
        long end = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void signingInThroughTheRedirectStoresTheTokensAndStartsTheOneDriveScan() throws Exception {
        OneDriveActivity activity = signIn(true);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(AppSettings.isOneDriveLinked(context));
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.valreVel.action.SCAN_CLOUD_STORAGE", scan.getAction());
        assertEquals(NGMediaStore.SourceType.OneDrive.getValue(), scan.getIntExtra("SourceType", -1));
        assertEquals(4, scan.getIntExtra("Flags", 0));
    }

    @Test
    public void aRefusedCodeClosesTheScreenWithNothingStored() throws Exception {
        OneDriveActivity activity = signIn(false);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertFalse(AppSettings.isOneDriveLinked(context));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
