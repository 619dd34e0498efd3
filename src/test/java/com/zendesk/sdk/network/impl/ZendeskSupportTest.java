/*
 * Runs the support SDK end to end against a SupportServer started per test. Before each test the
 * server is given anonymous settings for APP_ID, and the ZendeskConfig singleton is reset,
 * initialised with the server's URL and given an anonymous identity with an email. After each test
 * the singleton is reset and the server is stopped. SDK calls answer through callbacks: await
 * wraps each call in a callback that records an Outcome, and idleUntil pumps the Robolectric main
 * looper until the callback fires or 10 seconds pass. Tests then check the outcomes, the SDK's
 * stored state, and what the server recorded.
 */
package com.zendesk.sdk.network.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.zendesk.sdk.R;
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity;
import com.zendesk.sdk.model.SdkConfiguration;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.access.JwtIdentity;
import com.zendesk.sdk.model.push.PushRegistrationResponse;
import com.zendesk.sdk.model.request.UploadResponse;
import com.zendesk.sdk.model.request.UserFieldResponse;
import com.zendesk.sdk.model.request.UserResponse;
import com.zendesk.sdk.model.request.UserTagRequest;
import com.zendesk.sdk.model.request.UserFieldRequest;
import com.zendesk.sdk.model.settings.SafeMobileSettings;
import com.zendesk.sdk.model.access.AuthenticationType;
import com.zendesk.server.SupportServer;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** The support SDK's jobs against the stand-in support server, from ZendeskConfig.init on. */
@RunWith(RobolectricTestRunner.class)
public class ZendeskSupportTest {

    /**
     * Keys the server-side settings and is passed to every init, so both sides refer to the same
     * app.
     */
    private static final String APP_ID = "app-1";
    /**
     * Anonymous authentication, blips permission for pathfinder, a contact-us tag of "mobile", and
     * attachments enabled with a maximum size of 1024; fetchesAndStoresTheSettings reads each of
     * these back.
     */
    private static final String ANONYMOUS_SETTINGS =
            "{\"sdk\":{\"authentication\":\"anonymous\",\"blips\":{\"permissions\":{\"pathfinder\":true}},"
                    + "\"contact_us\":{\"tags\":[\"mobile\"]},\"updated_at\":\"2017-01-31T12:00:00Z\"},"
                    + "\"account\":{\"attachments\":{\"enabled\":true,\"max_attachment_size\":1024}}}";

    private final Context context = RuntimeEnvironment.getApplication();
    private SupportServer server;

    /** What a callback got: a result or an error. */
    static final class Outcome<T> {
        T result;
        ErrorResponse error;
        /**
         * Set by both callbacks, so await stops on success or error alike; whichever of result or
         * error was not delivered stays null.
         */
        boolean done;
    }

    /**
     * Starts the call with a recording callback, then waits on done; the Outcome is returned
     * whichever way the call ended, and if neither callback fires within the deadline, idleUntil's
     * assertion fails the test.
     */
    static <T> Outcome<T> await(Consumer<ZendeskCallback<T>> call) throws InterruptedException {
        final Outcome<T> outcome = new Outcome<>();
        call.accept(new ZendeskCallback<T>() {
            @Override
            public void onSuccess(T result) {
                outcome.result = result;
                outcome.done = true;
            }

            @Override
            public void onError(ErrorResponse error) {
                outcome.error = error;
                outcome.done = true;
            }
        });
        // Robolectric runs tasks queued on the main looper only when it is idled, so anything the
        // SDK posts there could stall without this pumping.
        idleUntil(() -> outcome.done);
        return outcome;
    }

    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is tested before each round, so a condition that already holds returns at
        // once; the 5 ms sleep gives other threads, such as the server's, time to progress before
        // the next idle, up to a 10000 ms deadline.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        // The loop also ends when time runs out, so the condition is checked once more and a false
        // result fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Before
    public void startServerAndSdk() throws Exception {
        // Port 0 is passed here, and tests reach the server only through server.url().
        server = new SupportServer(0);
        server.start();
        // These settings are stored before the SDK is initialised; tests that need different
        // settings overwrite them later with setSettings.
        server.setSettings(APP_ID, ANONYMOUS_SETTINGS);
        initSdk();
    }

    private void initSdk() {
        // The app's start (App) has initialised the SDK with the app's own URL already.
        ZendeskConfig.INSTANCE.reset(context);
        // The reset above lets init take effect even when the singleton was already initialised.
        ZendeskConfig.INSTANCE.init(context, server.url(), APP_ID, "client-1");
        ZendeskConfig.INSTANCE.setIdentity(new AnonymousIdentity.Builder().withEmailIdentifier("ann@example.com").build());
    }

    @After
    public void stop() {
        // Resetting before the server stops keeps this test's URL and identity out of the next
        // test.
        ZendeskConfig.INSTANCE.reset(context);
        server.stop();
    }

    @Test
    public void initSetsUpTheSdkAndRefusesAnIncompleteConfiguration() {
        assertTrue(ZendeskConfig.INSTANCE.isInitialized());
        assertEquals(server.url(), ZendeskConfig.INSTANCE.getZendeskUrl());
        assertNotNull(ZendeskConfig.INSTANCE.provider().uploadProvider());

        ZendeskConfig.INSTANCE.reset(context);
        assertFalse(ZendeskConfig.INSTANCE.isInitialized());
        // An empty app id leaves the SDK uninitialised even right after a reset.
        ZendeskConfig.INSTANCE.init(context, server.url(), "", "client-1");
        assertFalse(ZendeskConfig.INSTANCE.isInitialized());
    }

    @Test
    public void fetchesAndStoresTheSettings() throws Exception {
        // The provider's callback result and the copy ZendeskConfig keeps afterwards are both
        // checked, so the fetch must also store the settings.
        Outcome<SafeMobileSettings> got = await(cb -> ZendeskConfig.INSTANCE.provider().sdkSettingsProvider().getSettings(cb));

        assertEquals(AuthenticationType.ANONYMOUS, got.result.getAuthenticationType());
        SafeMobileSettings stored = ZendeskConfig.INSTANCE.getMobileSettings();
        assertEquals(Collections.singletonList("mobile"), stored.getContactZendeskTags());
        assertEquals(1024L, stored.getMaxAttachmentSize());
        assertTrue(stored.isPathfinderEnabled());
        assertNotNull(stored.getMobileSettings().getSdkSettings().getUpdatedAt());
    }

    @Test
    public void anonymousIdentityGetsATokenThatLaterCallsSendAsBearer() throws Exception {
        // Two authenticated calls are made in a row, yet exactly one anonymous access POST is
        // expected, so the second call reuses the token that the first obtained.
        ZendeskSupportTest.<PushRegistrationResponse>await(cb -> ZendeskConfig.INSTANCE.enablePushWithIdentifier("device-1", cb));
        ZendeskSupportTest.<Void>await(cb -> ZendeskConfig.INSTANCE.disablePush("device-1", cb));

        String bearer = ZendeskConfig.INSTANCE.storage().identityStorage().getStoredAccessTokenAsBearerToken();
        assertNotNull(bearer);
        List<String> received = server.received();
        assertEquals(1, received.stream().filter(r -> r.startsWith("POST /access/sdk/anonymous")).count());
        // Each recorded request begins with its method and path and, for authenticated calls, ends
        // with the bearer value, so this shows that the stored token was sent on the last call.
        assertTrue(received.get(received.size() - 1).endsWith(bearer));
    }

    @Test
    public void jwtIdentityUsesTheJwtEndpointAndAMismatchIsRefused() throws Exception {
        // With the server on jwt while the local identity is still anonymous, the next call fails
        // with the mismatch reason; after switching to a JwtIdentity the call succeeds and goes
        // through the jwt access endpoint.
        server.setSettings(APP_ID, "{\"sdk\":{\"authentication\":\"jwt\"}}");
        Outcome<PushRegistrationResponse> mismatch = await(cb -> ZendeskConfig.INSTANCE.enablePushWithIdentifier("device-1", cb));
        assertTrue(mismatch.error.getReason().contains("The local identity is anonymous."));

        ZendeskConfig.INSTANCE.setIdentity(new JwtIdentity("jwt-of-bob"));
        Outcome<PushRegistrationResponse> got = await(cb -> ZendeskConfig.INSTANCE.enablePushWithIdentifier("device-1", cb));
        assertEquals("device-1", got.result.getIdentifier());
        assertTrue(server.received().stream().anyMatch(r -> r.startsWith("POST /access/sdk/jwt")));
    }

    @Test
    public void uploadsAndDeletesAnAttachment() throws Exception {
        File file = File.createTempFile("note", ".txt");
        Files.write(file.toPath(), "hello".getBytes("UTF-8"));

        Outcome<UploadResponse> uploaded = await(cb -> ZendeskConfig.INSTANCE.provider().uploadProvider()
                .uploadAttachment("note.txt", file, "text/plain", cb));
        String token = uploaded.result.getToken();
        // server.upload returns the bytes stored under a token, and returns null once the
        // attachment is deleted.
        assertEquals("hello", new String(server.upload(token), "UTF-8"));

        Outcome<Void> deleted = await(cb -> ZendeskConfig.INSTANCE.provider().uploadProvider().deleteAttachment(token, cb));
        assertNull(deleted.error);
        assertNull(server.upload(token));
    }

    @Test
    public void registersAndUnregistersThePushDevice() throws Exception {
        // No await is used here: the assertion right after the call requires onError to have run
        // within enablePushWithIdentifier while the SDK is uninitialised.
        Outcome<PushRegistrationResponse> before = new Outcome<>();
        ZendeskConfig.INSTANCE.reset(context);
        ZendeskConfig.INSTANCE.enablePushWithIdentifier("device-1", new ZendeskCallback<PushRegistrationResponse>() {
            @Override
            public void onSuccess(PushRegistrationResponse result) {
            }

            @Override
            public void onError(ErrorResponse error) {
                before.error = error;
            }
        });
        assertEquals("Zendesk not initialized, skipping enablePush()", before.error.getReason());
        // Initialising again restores the state that the @Before method set up for the rest of
        // this test.
        initSdk();

        // Registering by channel id stores "channel-1" both in the server's device set and in the
        // SDK's push storage; disablePush with the same id clears both.
        ZendeskSupportTest.<PushRegistrationResponse>await(cb -> ZendeskConfig.INSTANCE.enablePushWithUAChannelId("channel-1", cb));
        assertEquals(Collections.singleton("channel-1"), server.devices());
        assertEquals("channel-1", ZendeskConfig.INSTANCE.storage().pushStorage().getPushRegistrationResponse().getIdentifier());

        ZendeskSupportTest.<Void>await(cb -> ZendeskConfig.INSTANCE.disablePush("channel-1", cb));
        assertTrue(server.devices().isEmpty());
        assertNull(ZendeskConfig.INSTANCE.storage().pushStorage().getPushRegistrationResponse());
    }

    @Test
    public void setsTheUsersTagsAndFields() throws Exception {
        // Builds the providers component directly from an ApplicationScope instead of through
        // ZendeskConfig, so the bearer header from configureSdk has to be passed explicitly to
        // every ZendeskUserService call.
        ApplicationScope scope = new ApplicationScope.Builder(context, server.url(), APP_ID, "client-1").build();
        DaggerSupportSdkProvidersComponent component = DaggerSupportSdkProvidersComponent.builder().baseModule(new BaseModule(scope)).build();
        String bearer = await((ZendeskCallback<SdkConfiguration> cb) -> component.baseProvider().configureSdk(cb))
                .result.getBearerAuthorizationHeader();
        ZendeskUserService users = component.zendeskUserService();

        // With no assignment to give a target type, await's T cannot be inferred from an untyped
        // lambda, so the callback parameter is typed explicitly here and elsewhere a type witness
        // is used.
        await((ZendeskCallback<UserResponse> cb) -> users.addTags(bearer, new UserTagRequest(Arrays.asList("vip", "beta")), cb));
        await((ZendeskCallback<UserResponse> cb) -> users.setUserFields(bearer,
                new UserFieldRequest(Collections.singletonMap("plan", "gold")), cb));
        // Tags "vip" and "beta" are added, the field plan=gold is set, and then "beta" is removed;
        // the user returned by the last call shows all three changes together.
        UserResponse.User me = await((ZendeskCallback<UserResponse> cb) -> users.deleteTags(bearer, "beta", cb)).result.getUser();
        assertEquals(Collections.singletonList("vip"), me.getTags());
        assertEquals("gold", me.getUserFields().get("plan"));

        // getUserFields returns the field definitions, not the values, with "plan" as the first
        // key.
        UserFieldResponse defined = await((ZendeskCallback<UserFieldResponse> cb) -> users.getUserFields(bearer, cb)).result;
        assertEquals("plan", defined.getUserFields().get(0).getKey());
        assertEquals(me.getId(), await((ZendeskCallback<UserResponse> cb) -> users.getUser(bearer, cb)).result.getUser().getId());
    }

    @Test
    public void sendsPageViewAndUserActionBlips() throws Exception {
        BlipsProvider blips = ZendeskConfig.INSTANCE.provider().blipsProvider();
        ZendeskSupportTest.<Void>await(cb -> blips.sendPageView("zendesk://contact", "Contact us", null, cb));
        ZendeskSupportTest.<Void>await(cb -> blips.sendUserAction("contact", "submit", "request", null, cb));

        // The server keeps blips in arrival order, so index 0 is the page view and index 1 is the
        // user action.
        List<JsonObject> sent = server.blips();
        assertEquals("Contact us", sent.get(0).getAsJsonObject("pageView").get("pageTitle").getAsString());
        assertEquals("zendesk://contact", sent.get(0).get("url").getAsString());
        assertEquals("submit", sent.get(1).getAsJsonObject("userAction").get("action").getAsString());
        assertEquals(APP_ID, sent.get(1).get("appId").getAsString());
        assertEquals("1", sent.get(1).get("schemaVersion").getAsString());
    }

    @Test
    public void blipsAreNotSentWhenTheSettingsDoNotAllowThem() throws Exception {
        // These settings carry no blips permissions, so sendUserAction ends in onError and nothing
        // reaches the server.
        server.setSettings(APP_ID, "{\"sdk\":{\"authentication\":\"anonymous\"}}");
        Outcome<Void> got = await(cb -> ZendeskConfig.INSTANCE.provider().blipsProvider().sendUserAction("a", "b", "c", null, cb));
        assertNotNull(got.error);
        assertTrue(server.blips().isEmpty());
    }

    @Test
    public void unauthorizedAnswerClearsTheUserDataAndReachesOnError() throws Exception {
        File file = File.createTempFile("note", ".txt");
        // This first call, with an empty file, makes the SDK obtain and store an access token,
        // which the assertion below checks.
        await((ZendeskCallback<UploadResponse> cb) -> ZendeskConfig.INSTANCE.provider().uploadProvider()
                .uploadAttachment("note.txt", file, "text/plain", cb));
        assertNotNull(ZendeskConfig.INSTANCE.storage().identityStorage().getStoredAccessTokenAsBearerToken());

        // After the server drops its tokens, the next upload gets a 401; the SDK then clears both
        // the stored token and the stored identity before reporting the error.
        server.revokeTokens();
        Outcome<UploadResponse> refused = await(cb -> ZendeskConfig.INSTANCE.provider().uploadProvider()
                .uploadAttachment("note.txt", file, "text/plain", cb));
        assertEquals(401, refused.error.getStatus());
        assertNull(ZendeskConfig.INSTANCE.storage().identityStorage().getStoredAccessTokenAsBearerToken());
        assertNull(ZendeskConfig.INSTANCE.storage().identityStorage().getIdentity());
    }

    @Test
    public void serverErrorsReachOnError() throws Exception {
        // A null device identifier yields a 500 and an unknown attachment token yields a 404, and
        // both statuses arrive through onError.
        Outcome<PushRegistrationResponse> failed = await(cb -> ZendeskConfig.INSTANCE.enablePushWithIdentifier(null, cb));
        assertEquals(500, failed.error.getStatus());

        Outcome<Void> missing = await(cb -> ZendeskConfig.INSTANCE.provider().uploadProvider().deleteAttachment("nothing", cb));
        assertEquals(404, missing.error.getStatus());
    }

    @Test
    public void contactScreenRefusesAnEmptyMessageAndSendsARequestAsTheEnteredEmail() throws Exception {
        // An identity without an email leaves the contact screen to collect the requester's
        // address.
        ZendeskConfig.INSTANCE.setIdentity(new AnonymousIdentity.Builder().build());
        ContactZendeskActivity activity = Robolectric.buildActivity(ContactZendeskActivity.class,
                new Intent(context, ContactZendeskActivity.class)).setup().get();
        EditText description = activity.findViewById(R.id.contact_fragment_description);
        EditText email = activity.findViewById(R.id.contact_fragment_email);
        View send = activity.findViewById(R.id.contact_fragment_send);

        // With no description, the click puts an error on the description field; the final size
        // check of 1 shows that this click sent nothing.
        send.performClick();
        assertNotNull(description.getError());

        // The email field is made visible before it is typed into.
        email.setVisibility(View.VISIBLE);
        email.setText("bob@example.com");
        description.setText("The player stops after one song");
        send.performClick();
        // Waits until the screen finishes, which happens only after the request is sent.
        idleUntil(activity::isFinishing);

        JsonObject request = server.requests().get(0);
        assertEquals("The player stops after one song", request.getAsJsonObject("comment").get("body").getAsString());
        // The "mobile" tag comes from the contact_us tags in ANONYMOUS_SETTINGS.
        assertEquals("mobile", request.getAsJsonArray("tags").get(0).getAsString());
        assertEquals("bob@example.com", request.get("requester_email").getAsString());
        assertEquals(1, server.requests().size());
    }
}
