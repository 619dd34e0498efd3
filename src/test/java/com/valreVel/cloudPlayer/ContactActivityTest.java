/*
 * Drives ContactActivity under Robolectric against a local SupportServer. It checks three things:
 * with no stored email the email field is visible, an empty description is rejected before
 * anything is sent, and a sent request carries either the typed email or the stored one. Each test
 * gets a fresh server from start, seeded with anonymous-authentication settings. stop clears the
 * stored email and shuts the server, so neither carries into the next test. Sending does not
 * complete on the test's own thread, so idleUntil pumps the main looper until the activity
 * finishes before server requests are read.
 */
package com.valreVel.cloudPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.server.SupportServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import unnamed.AppSettings;

/** Contact support from the app's own screen, against the support server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private SupportServer server;

    @Before
    public void start() throws Exception {
        // Checked first because the tests read ZendeskConfig storage but never initialise the SDK
        // themselves.
        assertTrue("App's start initialises the SDK", ZendeskConfig.INSTANCE.isInitialized());
        // zendesk_url (res/values/zendesk.xml) names this port.
        server = new SupportServer(8089);
        server.start();
        // Seeds the server's settings for the cloudplayer app id: anonymous authentication, and a
        // mobile tag on contact requests.
        server.setSettings("cloudplayer", "{\"sdk\":{\"authentication\":\"anonymous\",\"contact_us\":{\"tags\":[\"mobile\"]}}}");
    }

    @After
    public void stop() {
        // Prefs keeps a cache across tests.
        AppSettings.setUserEmail(context, null);
        server.stop();
    }

    /**
     * Runs up to 2000 rounds of idling the main looper and sleeping 5 ms, so about 10 s of sleep
     * in all. It stops as soon as the condition holds, and fails with "timed out" if the condition
     * still does not hold after the last round.
     */
    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private ContactActivity open() {
        // setup() runs the full create, start and resume lifecycle, so the layout is inflated and
        // findViewById finds the form views.
        return Robolectric.buildActivity(ContactActivity.class, new Intent(context, ContactActivity.class)).setup().get();
    }

    @Test
    public void withoutAnEmailTheFieldIsShownAndTheRequestGoesAsTheEnteredEmail() throws Exception {
        ContactActivity activity = open();
        EditText description = activity.findViewById(R.id.contact_fragment_description);
        EditText email = activity.findViewById(R.id.contact_fragment_email);
        assertEquals(View.VISIBLE, email.getVisibility());

        // Sending with an empty description must put an error on that field and send nothing to
        // the server.
        activity.findViewById(R.id.contact_fragment_send).performClick();
        assertNotNull(description.getError());
        assertEquals(0, server.requests().size());

        email.setText("bob@example.com");
        description.setText("Artwork is missing");
        activity.findViewById(R.id.contact_fragment_send).performClick();
        // The activity finishes once the submission is done, so finishing is what the test waits
        // on before reading the request.
        idleUntil(activity::isFinishing);
        JsonObject request = server.requests().get(0);
        assertEquals("Artwork is missing", request.getAsJsonObject("comment").get("body").getAsString());
        assertEquals("bob@example.com", request.get("requester_email").getAsString());
    }

    @Test
    public void theWindowTakesTheThemesScreenColourByItsNumber() {
        // The default (light) theme: its screenBackgroundColor, which the code names as 2130968712.
        ContactActivity activity = open();
        TypedValue background = new TypedValue();
        // With resolveRefs true the resolved colour lands in data; requiring it not to be black
        // rules out a window that simply fell back to black.
        assertTrue(activity.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true));
        assertNotEquals(Color.BLACK, background.data);
        // The decor view's background must be a ColorDrawable of exactly that theme colour.
        assertEquals(background.data, ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor());
    }

    @Test
    public void theSettingsEmailIsTheIdentity() throws Exception {
        // Stored before open() so the activity sees it while it is created; stop() clears it
        // again.
        AppSettings.setUserEmail(context, "ann@example.com");
        ContactActivity activity = open();
        // The anonymous identity held in SDK storage carries the stored email.
        assertEquals("ann@example.com",
                ((AnonymousIdentity) ZendeskConfig.INSTANCE.storage().identityStorage().getIdentity()).getEmail());

        ((EditText) activity.findViewById(R.id.contact_fragment_description)).setText("Hello");
        activity.findViewById(R.id.contact_fragment_send).performClick();
        idleUntil(activity::isFinishing);
        // Nothing was typed in the email field, so the requester email can only have come from the
        // stored setting.
        assertEquals("ann@example.com", server.requests().get(0).get("requester_email").getAsString());
    }
}
