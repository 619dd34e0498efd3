/*
 * Checks EqualizerActivity with TestPurchases. Without the equalizer purchase, an UpgradeDialog
 * appears that cannot be cancelled, and its negative button finishes the activity. With the
 * purchase, moving the band behind seekbarEq1k and the preamp must reach the running
 * AudioPlayerService's SuperSoundProcessor settings and AppSettings. The user preset must then be
 * saved about a second later and loaded first by a new activity. The processor's settings and the
 * preset adapter are read through reflection on private fields. tearDown clears purchases and
 * stops route searches after each test.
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
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.google.android.exoplayer2.audio.SuperSoundProcessor;
import com.valreVel.providers.NGMediaStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import unnamed.AppSettings;
import unnamed.Prefs;
import unnamed.TestPurchases;
import unnamed.ViewUtils;

/** The equalizer screen: behind its purchase, its bands reach the player's sound processor and its presets are kept. */
@RunWith(RobolectricTestRunner.class)
public class EqualizerActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        TestPurchases.clear();
        AudioPlayerServiceTest.stopRouteSearches();
    }

    @Test
    public void anUnpaidInstallGetsTheUpgradeDialogAndLeavesWithoutIt() {
        EqualizerActivity activity = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        AudioPlayerServiceTest.settle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("UpgradeDialog");
        assertNotNull(dialog);
        // Not cancelable, so back or a touch outside cannot dismiss it; the user has to choose a
        // button.
        assertFalse(dialog.isCancelable());
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AudioPlayerServiceTest.settle();
        // Declining finishes the screen rather than showing the equalizer.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aBandMovedByHandReachesThePlayersProcessorAndIsKeptAsTheUserPreset() throws Exception {
        TestPurchases.pay("equalizer");
        ServiceController<AudioPlayerService> player = Robolectric.buildService(AudioPlayerService.class).create();
        // Gives the service a queue of 30 songs starting at index 0 before the activity opens.
        player.get().setPlayQueue(new ArrayPlayQueue(AudioPlayerServiceTest.songs(context, "Song", 30), 0, NGMediaStore.Domain.class), true);
        AudioPlayerServiceTest.settle();

        EqualizerActivity activity = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        AudioPlayerServiceTest.settle();
        assertEquals(null, activity.getFragmentManager().findFragmentByTag("UpgradeDialog"));
        SeekBar band1k = (SeekBar) ViewUtils.findChildOfType((ViewGroup) activity.findViewById(R.id.seekbarEq1k), SeekBar.class);
        // Progress 150 is expected, per the asserts below, to give a gain of 3.0 at band index 5.
        band1k.setProgress(150);
        // setProgress alone does not report a user change, so the listener is called directly with
        // fromUser true, as if dragged.
        shadowOf(band1k).getOnSeekBarChangeListener().onProgressChanged(band1k, 150, true);
        AudioPlayerServiceTest.settle();

        SeekBar preamp = (SeekBar) ViewUtils.findChildOfType((ViewGroup) activity.findViewById(R.id.preampView), SeekBar.class);
        // The preamp set to 150 is likewise expected as a preamp gain of 3.0.
        shadowOf(preamp).getOnSeekBarChangeListener().onProgressChanged(preamp, 150, true);
        AudioPlayerServiceTest.settle();

        SuperSoundProcessor.Config saved = AppSettings.getSuperSoundConfig(context);
        // Index 5 of the band gains is the band behind seekbarEq1k.
        assertEquals(3.0, saved.getEqBandGains()[5], 1e-9);
        // Moving a band by hand turns the equalizer on.
        assertTrue(saved.isEqEnabled());
        // The player's live processor and its settings are read through reflection on private
        // fields.
        java.lang.reflect.Field processorField = AudioPlayerService.class.getDeclaredField("superSoundProcessor");
        processorField.setAccessible(true);
        Object processor = processorField.get(player.get());
        java.lang.reflect.Field settingsField = SuperSoundProcessor.class.getDeclaredField("settings");
        settingsField.setAccessible(true);
        assertEquals(3.0, ((SuperSoundProcessor.Config) settingsField.get(processor)).getEqBandGains()[5], 1e-9);
        assertEquals(3.0, ((SuperSoundProcessor.Config) settingsField.get(processor)).getEqPreAmpGain(), 1e-9);

        AudioPlayerServiceTest.elapse(1500); // presets are saved a second after the last edit
        String presets = Prefs.getCachedString(context, "EqPresets", null);
        // The saved JSON must hold the user preset, id 0, with the new gain; presets doubles as
        // the failure message.
        assertTrue(presets, presets != null && presets.contains("\"id\":0") && presets.contains("3"));
        // the next start loads the kept user preset first
        EqualizerActivity again = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        java.lang.reflect.Field adapterField = EqualizerActivity.class.getDeclaredField("presetAdapter");
        adapterField.setAccessible(true);
        // Item 0 of the new activity's preset adapter is the user preset.
        EqualizerActivity.EqPreset user = (EqualizerActivity.EqPreset) ((android.widget.ArrayAdapter<?>) adapterField.get(again)).getItem(0);
        assertEquals(0, user.getId());
        assertEquals(3.0, user.getGains()[5], 1e-9);
        player.destroy();
    }
}
