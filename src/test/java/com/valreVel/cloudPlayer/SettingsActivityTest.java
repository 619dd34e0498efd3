/*
 * Checks the settings screen by calling its fragment's handlers directly rather than through
 * views. open() idles the main looper so the fragment added under its tag is present, and change()
 * hands a preference found by key to onPreferenceChange, whose boolean says whether the new value
 * is kept. Premium gating follows a static purchases set in BillingService reached through
 * reflection, which reset empties with the prefs cache before and after each test. Further tests
 * cover a premium default screen without premium, the about dialog's legal link, theme recreation
 * and the theme on screens opened later.
 */
package com.valreVel.cloudPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.util.TypedValue;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.AppSettings;
import unnamed.BillingService;
import unnamed.PremiumUtils;
import unnamed.Prefs;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /** The process-wide prefs cache outlives Robolectric's per-test prefs reset (e.g. a trial or list view). */
    @Before
    @After
    public void reset() throws Exception {
        // Running as both @Before and @After means a failing test leaves no purchase behind.
        purchases().clear();
        Prefs.cache.clear();
    }

    /** The billing stand-in's purchases of this install; only tests add one. */
    @SuppressWarnings("unchecked")
    private static Set<String> purchases() throws Exception {
        Field field = BillingService.class.getDeclaredField("purchases");
        field.setAccessible(true);
        // get(null) works only because the field is static.
        return (Set<String>) field.get(null);
    }

    private static boolean change(SettingsActivity.SettingsFragment settings, String key, Object value) {
        // Returns the listener's verdict; false means the preference keeps its old value.
        return settings.onPreferenceChange(settings.findPreference(key), value);
    }

    private static SettingsActivity.SettingsFragment open(SettingsActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        // Fragment transactions run on the main looper, so without the idle this lookup can return
        // null.
        return (SettingsActivity.SettingsFragment) activity.getFragmentManager().findFragmentByTag("SettingsFragment");
    }

    @Test
    public void eachSettingChangesWhatItControlsAndPremiumOnesLeadToTheStore() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsActivity.SettingsFragment settings = open(activity);

        assertTrue(change(settings, "listview", true));
        assertTrue(AppSettings.isDefaultToListView(context));
        assertTrue(change(settings, "default_screen", "songs"));
        assertEquals("songs", AppSettings.getDefaultScreen(context));

        // unpaid: gapless playback is refused and the store opens
        assertFalse(change(settings, "gapless_playback", true));
        assertFalse(AppSettings.isGaplessPlayback(context));
        // Each call pops one started intent, so every refusal must start its own store.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        // a free theme is taken, a premium one is not
        assertFalse(change(settings, "app_theme", "red"));
        assertEquals(StoreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With the main product bought, the same change that was refused above is accepted.
        purchases().add(PremiumUtils.mainSku);
        assertTrue(change(settings, "gapless_playback", true));
        assertTrue(AppSettings.isGaplessPlayback(context));
    }

    @Test
    public void aPremiumDefaultScreenWithoutPremiumStillOpensTheSettings() {
        // The last screen key is set as the default before the screen opens, with nothing bought;
        // building the preference's title must still work.
        AppSettings.setDefaultScreen(RuntimeEnvironment.getApplication(), AppSettings.screenKeys[AppSettings.screenKeys.length - 1]);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsActivity.SettingsFragment settings = open(activity);
        assertNotNull(settings.findPreference("default_screen").getTitle());
    }

    @Test
    public void aboutShowsTheVersionAndItsLegalButtonOpensTheLegalPage() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsActivity.SettingsFragment settings = open(activity);
        Preference about = settings.findPreference("about");
        // True means the click was handled, here by showing the about dialog.
        assertTrue(settings.onPreferenceTreeClick(settings.getPreferenceScreen(), about));
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("AboutDialog");
        assertNotNull(dialog);
        String text = ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(text, text.startsWith("Version 1.0 (release)"));
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent legal = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, legal.getAction());
        assertEquals("http://www.vendor.example/legal/", legal.getDataString());
    }

    @Test
    public void choosingTheDarkThemeRecreatesTheSettingsScreen() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity.SettingsFragment settings = open(controller.get());
        assertTrue(change(settings, "app_theme", "dark"));
        // The recreated activity holds a new fragment, so it is looked up again below.
        shadowOf(Looper.getMainLooper()).idle(); // the screen is recreated
        settings = open(controller.get());
        assertEquals("dark", AppSettings.getAppTheme(controller.get()));
        // The chosen theme's name shows at the end of the preference title.
        assertTrue(settings.findPreference("app_theme").getTitle().toString().endsWith(": Dark"));
    }

    @Test
    public void theChosenThemeShowsOnTheScreensOpenedAfter() {
        AppSettings.setAppTheme(RuntimeEnvironment.getApplication(), "dark");
        SongsActivity songs = Robolectric.buildActivity(SongsActivity.class).setup().get();
        TypedValue light = new TypedValue();
        // True means the theme defines the attribute; data 0 then means it is not a light theme.
        assertTrue(songs.getTheme().resolveAttribute(R.attr.isLightTheme, light, true));
        assertEquals(0, light.data);
    }
}
