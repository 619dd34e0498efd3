/*
 * Drives the first-launch screen under Robolectric. Each test builds the screen fresh and presses
 * one of its buttons or feeds it an activity result. It then checks which activity or service is
 * started next, whether the screen finishes, and whether FirstLaunchActivity.isFirstLaunch still
 * reports a first launch. The prefs cache is emptied before every test so that the once-only flag
 * starts unset. The Drive test waits with idleUntil because that part of the work ends on the main
 * looper after a background step.
 */
package com.valreVel.cloudPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.valreVel.storage.OneDriveActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import unnamed.AppSettings;
import unnamed.Prefs;

/** The first-launch screen, where its choices lead, and that it is shown once. */
@RunWith(RobolectricTestRunner.class)
public class FirstLaunchActivityTest {

    @Before
    public void setUp() {
        // Prefs.cache lives for the whole process. Without this clear, a flag cleared by one test
        // would make the next test's start skip the first-launch screen.
        Prefs.cache.clear();
    }

    /**
     * setup() runs create, start and resume, so the returned activity has its layout inflated and
     * its buttons can be found by id.
     */
    private FirstLaunchActivity start() {
        return Robolectric.buildActivity(FirstLaunchActivity.class).setup().get();
    }

    /**
     * Polls for at most 100 rounds of about 20 ms, roughly two seconds, and stops as soon as the
     * activity finishes. Tasks posted to the main thread from other threads only run when the
     * looper is idled here. An interrupt becomes a test failure.
     */
    private static void idleUntil(Activity activity) {
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void theLauncherShowsTheFirstLaunchScreenOnce() {
        Context context = RuntimeEnvironment.getApplication();
        // The first HomeActivity start routes to FirstLaunchActivity and finishes, and that single
        // visit already clears the first-launch flag.
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(FirstLaunchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertFalse(FirstLaunchActivity.isFirstLaunch(context));

        // A second launcher start in the same test must not route to the first-launch screen
        // again. Any started intent is accepted as long as its component is a different one.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent next = shadowOf(home).getNextStartedActivity();
        // (the start may ask for the storage permission: an intent with no component)
        assertTrue(next == null || !new ComponentName(context, FirstLaunchActivity.class).equals(next.getComponent()));
    }

    @Test
    public void startTrialSignsInAndItsEndOffersTheStore() {
        FirstLaunchActivity activity = start();
        activity.findViewById(R.id.onboarding_trial_button).performClick();
        // The trial button starts sign-in for a result, so its intent is in the for-result queue,
        // carrying Trial=true.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleSignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
        assertTrue(signIn.intent.getBooleanExtra("Trial", false));

        // Answers the sign-in with result code 4 and Upgrade=true. The screen must then open
        // StoreActivity with Root=true, finish, and count the first launch as done.
        shadowOf(activity).receiveResult(signIn.intent, 4, new Intent().putExtra("Upgrade", true));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        assertTrue(store.getBooleanExtra("Root", false));
        assertTrue(activity.isFinishing());
        assertFalse(FirstLaunchActivity.isFirstLaunch(activity));
    }

    @Test
    public void trialStartedWithoutACloudMovesOnToTheCloudPage() {
        FirstLaunchActivity activity = start();
        activity.findViewById(R.id.onboarding_trial_button).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();

        // With result code 3 and no data, the screen stays open and the first-launch flag stays
        // set, so onboarding goes on in the same activity.
        shadowOf(activity).receiveResult(signIn.intent, 3, null);
        assertFalse(activity.isFinishing());
        assertTrue(FirstLaunchActivity.isFirstLaunch(activity));
    }

    @Test
    public void skipLeadsToTheOneDriveSignInAndItsSuccessEndsOnboarding() {
        FirstLaunchActivity activity = start();
        activity.findViewById(R.id.onboarding_skip_button).performClick();
        ShadowActivity.IntentForResult oneDrive = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(OneDriveActivity.class.getName(), oneDrive.intent.getComponent().getClassName());

        // RESULT_OK from the OneDrive sign-in is enough to go home and finish; no result data is
        // given.
        shadowOf(activity).receiveResult(oneDrive.intent, Activity.RESULT_OK, null);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPickedGoogleAccountIsAuthorizedForDriveWhichIsScannedThenOnboardingEnds() {
        FirstLaunchActivity activity = start();
        // Calls onActivityResult directly with request code 4000 and an account name, without
        // launching any picker. The handling ends only after background work, hence idleUntil.
        activity.onActivityResult(4000, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "tester@example.com"));
        idleUntil(activity);

        // After the wait, the name is stored as the Drive user, a MediaLibraryService start is
        // queued on the application, and HomeActivity is started.
        assertEquals("tester@example.com", AppSettings.getGoogleDriveUserId(activity));
        assertEquals(MediaLibraryService.class.getName(), shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutPlayServicesTheGoogleDriveChoiceShowsTheirErrorDialog() {
        FirstLaunchActivity activity = start();
        // The test expects Play services to be unavailable in this environment. Tapping the
        // account text must therefore show the error dialog fragment, start nothing, and keep the
        // screen open.
        activity.findViewById(R.id.onboarding_account_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("GooglePlayServicesErrorDialog"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void doneEndsOnboardingOnTheHomeScreen() {
        FirstLaunchActivity activity = start();
        // Done ends onboarding directly: it goes to the home screen, finishes, and clears the
        // first-launch flag.
        activity.findViewById(R.id.onboarding_done_button).performClick();

        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(FirstLaunchActivity.isFirstLaunch(activity));
    }
}
