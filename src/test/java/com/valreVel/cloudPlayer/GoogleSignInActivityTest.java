/*
 * Runs GoogleSignInActivity with a Google account registered in Robolectric's AccountManager. It
 * checks the activity's result code, the profile stored under the user's uid in the Firebase
 * database, the cached settings and the premium state. The users node and the prefs cache are
 * cleared around each test, so every test signs in as a new user. signIn drives the activity until
 * it finishes or shows one of its dialogs, and storedProfile reads the profile back. Trial timing
 * is tested by rewriting creationDate between two sign-ins.
 */
package com.valreVel.cloudPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppSettings;
import unnamed.PremiumUtils;
import unnamed.Prefs;
import unnamed.UserProfile;

/** Google sign-in, the user's profile and the 30-day trial that counts from it. */
@RunWith(RobolectricTestRunner.class)
public class GoogleSignInActivityTest {
    /**
     * One day in milliseconds, 86,400,000. The 24L makes the product a long, so 30 * DAY
     * (2,592,000,000) does not overflow int.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Prefs.cache.clear();
        // Removes every stored profile, so the first sign-in of each test creates a new one.
        FirebaseDatabase.getInstance().getReference().child("users").setValue(null);
    }

    @After
    public void signOut() {
        // Ends both the Google and the Firebase sign-ins after each test, so the next signIn
        // starts with nobody signed in.
        Auth.GoogleSignInApi.signOut(new GoogleApiClient.Builder(context)
                .addApi(Auth.GOOGLE_SIGN_IN_API, GoogleSignInOptions.DEFAULT_SIGN_IN).build());
        FirebaseAuth.getInstance().signOut();
    }

    @After
    public void clearTheStore() {
        // the store's file outlives the test: the next test (or run) starts without these profiles
        FirebaseDatabase.getInstance().getReference().child("users").setValue(null);
    }

    /** Starts the sign-in; the sign-in screen, when asked for, answers with the account it offers. */
    private GoogleSignInActivity signIn(boolean trial) {
        // The Trial extra is passed through as given; the tests use both values.
        Intent intent = new Intent(context, GoogleSignInActivity.class).putExtra("Trial", trial);
        GoogleSignInActivity activity = Robolectric.buildActivity(GoogleSignInActivity.class, intent).setup().get();
        // Each of up to 100 rounds, about 20 ms apart, runs main-thread tasks and answers any
        // screen the activity just started. The loop stops early when an error or trial-expired
        // dialog is showing, so a test that expects a dialog does not poll for the whole two
        // seconds.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent screen = shadowOf(activity).getNextStartedActivity();
            if (screen != null)
                shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, screen);
            if (activity.getFragmentManager().findFragmentByTag("SignInErrorDialog") != null
                    || activity.getFragmentManager().findFragmentByTag("TrialExpiredDialog") != null)
                break;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return activity;
    }

    private DatabaseReference userRef() {
        // Requires a signed-in Firebase user; otherwise getCurrentUser() is null and this line
        // throws.
        return FirebaseDatabase.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    private UserProfile storedProfile() {
        // A one-element array, because the anonymous listener can only write through an
        // effectively final variable. The method returns null unless the listener ran before
        // addListenerForSingleValueEvent returned.
        final UserProfile[] profile = new UserProfile[1];
        userRef().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                profile[0] = snapshot.getValue(UserProfile.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        return profile[0];
    }

    @Test
    public void firstSignInCreatesTheProfileAtServerTimeAndStartsTheTrial() {
        shadowOf(AccountManager.get(context)).addAccount(new Account("tester@example.com", "com.google"));
        // Brackets the sign-in with wall-clock times, so the stored creationDate can be checked to
        // lie between them.
        long before = System.currentTimeMillis();
        GoogleSignInActivity activity = signIn(true);
        long after = System.currentTimeMillis();

        assertTrue(activity.isFinishing());
        // A first trial sign-in ends with result 3. It grants premium access while isPremium stays
        // false.
        assertEquals(3, shadowOf(activity).getResultCode());
        UserProfile profile = storedProfile();
        assertEquals("tester@example.com", profile.username);
        assertTrue(profile.creationDate >= before && profile.creationDate <= after);
        assertEquals("tester@example.com", AppSettings.getUserEmail(context));
        assertTrue(PremiumUtils.hasPremiumAccess(context));
        assertFalse(PremiumUtils.isPremium(context));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Welcome!"));
    }

    @Test
    public void trialEndsThirtyDaysAfterTheFirstSignInAndASignInDoesNotExtendIt() {
        shadowOf(AccountManager.get(context)).addAccount(new Account("tester@example.com", "com.google"));
        signIn(true);
        // Backdates the profile to 30 days and one minute before now, that is 2,592,000,000 +
        // 60,000 ms earlier, just past the trial's length.
        long created = System.currentTimeMillis() - 30 * DAY - 60_000;
        userRef().child("creationDate").setValue(created);

        GoogleSignInActivity activity = signIn(true);

        // The second sign-in must read the backdated date rather than overwrite it. The expected
        // outcome is result 4, an unchanged creationDate, no premium access, and the trial-expired
        // dialog.
        assertEquals(4, shadowOf(activity).getResultCode());
        assertEquals(Long.valueOf(created), storedProfile().creationDate);
        assertFalse(PremiumUtils.hasPremiumAccess(context));
        android.app.DialogFragment dialog = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("TrialExpiredDialog");
        ((android.app.AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("Upgrade", false));
        assertTrue(activity.isFinishing());
    }

    /** The database is a server: a later process of the app signs in to the profile the first one stored, trial over. */
    @Test
    public void aLaterProcessFindsTheFirstCreationDateInTheStoresFile() throws Exception {
        shadowOf(AccountManager.get(context)).addAccount(new Account("tester@example.com", "com.google"));
        signIn(true);
        long created = System.currentTimeMillis() - 30 * DAY - 60_000;
        userRef().child("creationDate").setValue(created);
        // The database's file in the JVM temp directory, saved byte for byte right after the
        // backdated date was written.
        java.nio.file.Path store = java.nio.file.Paths.get(System.getProperty("java.io.tmpdir"), "firebase-database");
        byte[] leftByTheFirstProcess = java.nio.file.Files.readAllBytes(store);

        // a later process: signed out, no cached settings, no tree in memory; the store's file as the first one left it
        signOut();
        Prefs.cache.clear();
        // The in-memory tree is emptied first and the saved bytes are written back afterwards. The
        // backdated date can then only come from the file.
        FirebaseDatabase.getInstance().getReference().child("users").setValue(null);
        java.nio.file.Files.write(store, leftByTheFirstProcess);
        GoogleSignInActivity activity = signIn(true);

        assertEquals(4, shadowOf(activity).getResultCode());
        assertEquals(Long.valueOf(created), storedProfile().creationDate);
        assertFalse(PremiumUtils.hasPremiumAccess(context));
    }

    @Test
    public void trialStillRunsOnTheTwentyNinthDay() {
        shadowOf(AccountManager.get(context)).addAccount(new Account("tester@example.com", "com.google"));
        signIn(false);
        // Twenty-nine days back is inside the 30-day trial, so even with Trial=false the result is
        // 3 with premium access.
        userRef().child("creationDate").setValue(System.currentTimeMillis() - 29 * DAY);

        GoogleSignInActivity activity = signIn(false);

        assertEquals(3, shadowOf(activity).getResultCode());
        assertTrue(PremiumUtils.hasPremiumAccess(context));
    }

    @Test
    public void noGoogleAccountFailsWithTheErrorDialog() {
        // No account is added to AccountManager. The expected result is code 2 with the
        // SignInErrorDialog and no premium access.
        GoogleSignInActivity activity = signIn(true);

        assertEquals(2, shadowOf(activity).getResultCode());
        assertNotNull(activity.getFragmentManager().findFragmentByTag("SignInErrorDialog"));
        assertFalse(PremiumUtils.hasPremiumAccess(context));
    }
}
