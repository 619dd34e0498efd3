/*
 * Checks that GoogleSignOutActivity ends the Google and Firebase sign-ins and returns RESULT_OK,
 * both when started directly and when reached from the navigation drawer of SongsActivity. signIn
 * registers a device account and signs it in to both services without starting any activity.
 * idleUntilFinishing then runs the main looper while the sign-out completes. The @After signs
 * Firebase out even when a test stops before its own sign-out.
 */
package com.valreVel.cloudPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.MenuItem;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignOutActivityTest {

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    /** The API client connects on its own worker thread, then answers on the main one. */
    static void idleUntilFinishing(Activity activity) {
        // At most 100 rounds with 20 ms sleeps, about two seconds, stopping once the activity
        // finishes. An interrupt becomes a test failure.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Signs the device's Google account in to Google and Firebase; returns the Google API client. */
    private static GoogleApiClient signIn(Context context) {
        shadowOf(AccountManager.get(context)).addAccount(new Account("tester@example.com", "com.google"));
        GoogleApiClient client = new GoogleApiClient.Builder(context)
                .addApi(Auth.GOOGLE_SIGN_IN_API, GoogleSignInOptions.DEFAULT_SIGN_IN).build();
        // Turns the sign-in intent straight into a result without starting an activity, which
        // yields the account and its ID token.
        GoogleSignInAccount account = Auth.GoogleSignInApi
                .getSignInResultFromIntent(Auth.GoogleSignInApi.getSignInIntent(client)).getSignInAccount();
        // The Firebase credential is built from the Google ID token alone, with a null access
        // token.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(account.getIdToken(), null));
        return client;
    }

    /** Signing out ends both the Google and the Firebase sign-in. */
    @Test
    public void signOutEndsTheGoogleAndFirebaseSignIns() {
        Context context = RuntimeEnvironment.getApplication();
        GoogleApiClient client = signIn(context);
        assertEquals("tester@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());

        GoogleSignOutActivity activity = Robolectric.buildActivity(GoogleSignOutActivity.class).setup().get();
        idleUntilFinishing(activity);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // The Google sign-in counts as ended when a silent sign-in on the same client does not
        // complete at once.
        assertFalse(Auth.GoogleSignInApi.silentSignIn(client).isDone());
    }

    /** The drawer offers sign-out while a user is signed in, and its screen's result leaves none. */
    @Test
    public void theDrawersSignOutItemShowsWhileSignedInAndSignsOut() {
        ActivityController<SongsActivity> controller = Robolectric.buildActivity(SongsActivity.class).setup();
        SongsActivity screen = controller.get();
        // The item is hidden while nobody is signed in. The same MenuItem object is checked again
        // after each resume.
        MenuItem item = ((NavigationView) screen.findViewById(R.id.navigation)).getMenu().findItem(R.id.nav_sign_out);
        assertFalse(item.isVisible());
        signIn(screen);
        // Visibility is read only after a pause and resume, the point at which the screen updates
        // its drawer for the new sign-in state.
        controller.pause().resume();
        assertTrue(item.isVisible());

        ((NavigationView) screen.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.nav_sign_out, 0);
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Resolving through the package manager accepts an intent that names the sign-out screen
        // either by class or by action.
        assertEquals(GoogleSignOutActivity.class.getName(), screen.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        GoogleSignOutActivity signOut = Robolectric.buildActivity(GoogleSignOutActivity.class, intent).setup().get();
        idleUntilFinishing(signOut);
        // Hands the sign-out screen's own result code back to the drawer screen. After a resume
        // the item must be hidden again while the screen itself stays open.
        shadowOf(screen).receiveResult(intent, shadowOf(signOut).getResultCode(), null);
        controller.pause().resume();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(item.isVisible());
        assertFalse(screen.isFinishing());
    }

    /** With nobody signed in to Firebase, the Google sign-out alone finishes it. */
    @Test
    public void signOutWithoutFirebaseUserFinishesAtOnce() {
        // signIn is not called here, so Firebase has no current user and the Google sign-out alone
        // must finish with RESULT_OK.
        GoogleSignOutActivity activity = Robolectric.buildActivity(GoogleSignOutActivity.class).setup().get();
        idleUntilFinishing(activity);

        assertNotNull(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
