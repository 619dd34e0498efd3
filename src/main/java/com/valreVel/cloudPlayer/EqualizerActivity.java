/*
 * Provides a ten-band equalizer screen: a fragment of sliders for a pre-amp gain and each band,
 * plus an action-bar preset spinner and an on/off switch. Slider moves made by the user are
 * written straight into the SuperSoundProcessor config kept by AppSettings. Band moves also go
 * through applyBandGains, which copies the gains into a user-defined preset with id 0 at the head
 * of the preset list, selects it, and schedules a delayed save of the whole list as JSON in Prefs.
 * Choosing a preset in the spinner animates the sliders to its gains and writes them into the
 * config; a timestamp stops that path from re-applying the user preset right after a slider
 * changed it. The switch shows and sets the EQ-enabled setting, and while PremiumUtils reports no
 * equalizer a non-cancelable upgrade dialog covers the screen.
 */
package com.valreVel.cloudPlayer;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.exoplayer2.audio.SuperSoundProcessor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppSettings;
import unnamed.BaseActivity;
import android.support.v4.view.MenuItemCompat;
import unnamed.BaseDialogFragment;
import unnamed.PremiumUtils;
import unnamed.Prefs;
import unnamed.ViewUtils;

/**
 * Hosts EqualizerFragment in R.id.container and owns the preset adapter. The fragment casts
 * getActivity() to this class and calls setSwitchChecked and applyBandGains, so it only works when
 * attached here.
 */
public class EqualizerActivity extends BaseActivity {
    private static final String TAG = "EqualizerActivity";

    /**
     * Container view ids for the band rows, ordered from lowest to highest band. The position in
     * this array is the band index passed to setBandGain and used into getEqBandGains(), so the
     * parallel arrays below must keep the same order and length.
     */
    private static final int[] bandViewIds = {
            R.id.seekbarEq32,
            R.id.seekbarEq64,
            R.id.seekbarEq125,
            R.id.seekbarEq250,
            R.id.seekbarEq500,
            R.id.seekbarEq1k,
            R.id.seekbarEq2k,
            R.id.seekbarEq4k,
            R.id.seekbarEq8k,
            R.id.seekbarEq16k
    };
    /**
     * Progress drawable for each band's slider, matched to bandViewIds by position.
     */
    private static final int[] bandProgressDrawables = {
            R.drawable.seekbar_progress32,
            R.drawable.seekbar_progress64,
            R.drawable.seekbar_progress125,
            R.drawable.seekbar_progress250,
            R.drawable.seekbar_progress500,
            R.drawable.seekbar_progress1000,
            R.drawable.seekbar_progress2000,
            R.drawable.seekbar_progress4000,
            R.drawable.seekbar_progress8000,
            R.drawable.seekbar_progress16000,
    };
    /**
     * Label text shown under each band's slider, matched to bandViewIds by position.
     */
    private static final String[] bandLabels = {
            "32",
            "64",
            "125",
            "250",
            "500",
            "1K",
            "2K",
            "4K",
            "8K",
            "16K",
    };

    /**
     * Builds the slider rows and keeps them in step with the stored config. User drags write the
     * config at once, while updateBars moves the sliders from gain arrays supplied by the
     * activity.
     */
    public static class EqualizerFragment extends Fragment {
        /**
         * Band SeekBars found in onCreateView, indexed like bandViewIds; an entry stays null when
         * its row or SeekBar is missing, and updateBars skips it.
         */
        private View[] bandViews = new View[bandViewIds.length];


        /**
         * Pre-amp slider handler. Only user drags are acted on, so the setProgress in onCreateView
         * does not write the config back.
         */
        private SeekBar.OnSeekBarChangeListener preampListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                EqualizerActivity activity = (EqualizerActivity)getActivity();
                if (fromUser && activity != null) {
                    // The slider midpoint is zero gain and each step is 0.1. With a max of 240,
                    // progress 150 gives (150 - 120) / 10 = 3.0. getMax()/2 is integer division
                    // before the subtraction.
                    double preAmp = ((double)progress - seekBar.getMax()/2)/10f;

                    Context context = seekBar.getContext();
                    SuperSoundProcessor.Config config = AppSettings.getSuperSoundConfig(context);

                    // With no stored config the drag is ignored. Otherwise a copy is rebuilt with
                    // the new pre-amp gain and EQ forced on, so moving any slider turns the
                    // equalizer on.
                    if (config != null) {
                        SuperSoundProcessor.Config.Builder builder = new SuperSoundProcessor.Config.Builder(config);
                        builder.setPreAmpGain(preAmp);
                        builder.setEqEnabled(true);
                        AppSettings.setSuperSoundConfig(context, builder.build());

                        // Checking the switch also fires enabledCheckedListener when its state
                        // changes, which stores the enabled flag through AppSettings.setEqEnabled.
                        activity.setSwitchChecked(true);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        };

        /**
         * Band slider handler. It identifies the band by the Integer tag set in onCreateView,
         * because one listener instance serves all ten sliders.
         */
        private SeekBar.OnSeekBarChangeListener bandListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                EqualizerActivity activity = (EqualizerActivity)getActivity();
                if (fromUser && activity != null) {
                    Object tagValue = seekBar.getTag();
                    if (tagValue instanceof Integer) {
                        int bandIndex = (Integer)tagValue;

                        if (bandIndex < 0 || bandIndex > bandViewIds.length) {
                            Log.d(TAG, "invalid bandIndex: " + bandIndex);
                            return;
                        }

                        // Uses the same mapping as the pre-amp: with max 240, progress 95 gives
                        // (95 - 120) / 10 = -2.5.
                        double gain = ((double)progress - seekBar.getMax()/2)/10f;

                        Context context = seekBar.getContext();
                        SuperSoundProcessor.Config config = AppSettings.getSuperSoundConfig(context);

                        if (config != null) {
                            SuperSoundProcessor.Config.Builder builder = new SuperSoundProcessor.Config.Builder(config);
                            builder.setBandGain(bandIndex, gain);
                            builder.setEqEnabled(true);
                            // The rebuilt config is kept so that the full gain array, with this
                            // band changed, can be handed to applyBandGains. That stores it as the
                            // user-defined preset and selects it.
                            config = builder.build();
                            AppSettings.setSuperSoundConfig(context, config);

                            activity.applyBandGains(config.getEqBandGains());
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        };

        /**
         * Moves each band slider to progress 120 + gain * 10. For example, gain 4.1 becomes 120 +
         * 41 = 161, the inverse of the listeners' mapping when the max is 240. bandGains needs an
         * entry for each band that has a slider. When animated, all sliders slide together for 500
         * ms with deceleration through the "progress" property. Since these changes are not from
         * the user, the band listener does not run.
         */
        private void updateBars(double[] bandGains, boolean animate) {
            ArrayList<Animator> animators = null;

            if (animate) {
                animators = new ArrayList<Animator>();
            }

            for (int i = 0; i < bandViewIds.length; ++i) {
                SeekBar seekBar = (SeekBar)bandViews[i];
                if (seekBar != null) {
                    int progress = 12*10 + (int)(bandGains[i]*10);

                    if (!animate) {
                        seekBar.setProgress(progress);
                    } else {
                        animators.add(ObjectAnimator.ofInt(seekBar, "progress", progress));
                    }
                }
            }

            if (animators != null) {
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(animators);
                animatorSet.setInterpolator(new DecelerateInterpolator());
                animatorSet.setDuration(500);
                animatorSet.start();
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The root view is inflated without attaching it, as a Fragment's onCreateView
            // requires; the fragment manager adds it to the container.
            View rootView = inflater.inflate(R.layout.fragment_equalizer, container, false);

            Context context = rootView.getContext();
            Resources resources = context.getResources();

            SeekBar preampSeekBar = (SeekBar)rootView.findViewById(R.id.seekbarPreAmp);

            // Supports two layouts. Either the pre-amp SeekBar has its own id, or it sits inside a
            // reused band-row layout under preampView. In the second case it gets the pre-amp
            // drawable and label here.
            if (preampSeekBar == null) {
                ViewGroup preampView = (ViewGroup)rootView.findViewById(R.id.preampView);

                if (preampView != null) {
                    preampSeekBar = (SeekBar)ViewUtils.findChildOfType(preampView, SeekBar.class);

                    if (preampSeekBar != null) {
                        preampSeekBar.setProgressDrawable(resources.getDrawable(R.drawable.seekbar_progress_preamp));
                    }

                    TextView labelText = (TextView)preampView.findViewById(R.id.textEqBandLabel);

                    if (labelText != null) {
                        labelText.setText(R.string.preamp_label);
                    }
                }
            }

            if (preampSeekBar != null) {
                preampSeekBar.setOnSeekBarChangeListener(preampListener);
            }

            // Each band id names a row ViewGroup holding one SeekBar and one label. Rows that are
            // missing or are not ViewGroups are skipped, which leaves their bandViews entry null.
            for (int i = 0; i < bandViewIds.length; ++i) {
                View view = rootView.findViewById(bandViewIds[i]);
                if (view != null && view instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup)view;

                    SeekBar seekBar = (SeekBar)ViewUtils.findChildOfType(viewGroup, SeekBar.class);
                    if (seekBar != null) {
                        Drawable progressDrawable = null;
                        // Context.getDrawable exists from API 21; older releases use the Resources
                        // lookup.
                        if (Build.VERSION.SDK_INT >= 21) {
                            progressDrawable = context.getDrawable(bandProgressDrawables[i]);
                        } else {
                            progressDrawable = resources.getDrawable(bandProgressDrawables[i]);
                        }
                        seekBar.setProgressDrawable(progressDrawable);

                        seekBar.setOnSeekBarChangeListener(bandListener);

                        // The tag carries the band index that bandListener reads back to know
                        // which gain to change.
                        seekBar.setTag(Integer.valueOf(i));

                        bandViews[i] = seekBar;
                    } else {
                        Log.d(TAG, "could not find seekBar");
                    }

                    TextView labelText = (TextView)view.findViewById(R.id.textEqBandLabel);
                    if (labelText != null) {
                        labelText.setText(bandLabels[i]);
                    }

                }
            }

            // Initial sync from the stored config without animation. If no config is stored, the
            // sliders keep the positions set by the layout.
            SuperSoundProcessor.Config config = AppSettings.getSuperSoundConfig(context);
            if (config != null) {
                if (preampSeekBar != null) {
                    preampSeekBar.setProgress(12*10 + (int)(config.getEqPreAmpGain()*10));
                }

                updateBars(config.getEqBandGains(), false);
            }

            return rootView;
        }
    }

    /**
     * A named set of band gains shown in the preset spinner. Id 0 marks the user-defined preset
     * that applyBandGains creates and updates, ids 1 to 17 are the built-in defaults, and -1 is
     * the unset value.
     */
    static class EqPreset {
        private int id = -1;
        private String name = null;
        private double[] gains = null;

        public EqPreset(int id, String name, double[] gains) {
            this.id = id;
            this.name = name;
            // The constructor takes a copy of the array. Later edits by applyBandGains to the
            // returned array change only this preset, not the caller's array.
            this.gains = new double[gains.length];

            for (int i = 0; i < this.gains.length; ++i) {
                this.gains[i] = gains[i];
            }
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /**
         * Returns the internal array itself. applyBandGains depends on this to update preset 0 in
         * place without replacing the adapter item.
         */
        public double[] getGains() {
            return gains;
        }

        /**
         * ArrayAdapter shows toString() as each row's text, so this makes the spinner list the
         * preset names.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Set in onCreate; presetSelectedListener calls it without a null check, so onCreate must run
     * first.
     */
    private EqualizerFragment eqFragment = null;
    /**
     * Spinner and switch come from the menu's action views and stay null until onCreateOptionsMenu
     * finds them; every use checks for null.
     */
    private Spinner presetSpinner = null;
    private SwitchCompat enabledSwitch = null;
    private ArrayAdapter<EqPreset> presetAdapter = null;
    /**
     * Time in milliseconds when applyBandGains last moved the spinner to position 0.
     * presetSelectedListener ignores selections of preset 0 within one second of it. It starts at
     * 0, so the first such selection is always handled.
     */
    private long lastSelectionTime = 0;

    /**
     * Reads the preset list stored by savePresets: a JSON array of objects with id, name and
     * bandGains. A parse error is logged and keeps any presets read before it. If nothing was read
     * at all, the built-in defaults are used instead.
     */
    private ArrayList<EqPreset> loadPresets() {
        Context context = getApplicationContext();
        ArrayList<EqPreset> eqPresets = new ArrayList<EqPreset>();

        // load the stored presets:
        String presetsJson = Prefs.getCachedString(context, "EqPresets", null);
        // A stored empty array also leaves the list empty and so falls through to the defaults
        // below.
        if (presetsJson != null) {
            try {
                JSONArray presetsArray = new JSONArray(presetsJson);

                for (int i = 0; i < presetsArray.length(); ++i) {
                    JSONObject eqObject = presetsArray.getJSONObject(i);

                    int id = eqObject.getInt("id");
                    String name = eqObject.getString("name");

                    JSONArray bandGainsJson = eqObject.getJSONArray("bandGains");
                    double[] bandGains = new double[bandGainsJson.length()];
                    for (int j = 0; j < bandGainsJson.length(); ++j) {
                        bandGains[j] = bandGainsJson.getDouble(j);
                    }

                    eqPresets.add(new EqPreset(id, name, bandGains));
                }
            } catch (Exception e) {
                Log.e(TAG, "error parsing eq presets", e);
            }
        }

        // Seventeen built-in presets with ids 1 to 17, ten gains each to match the ten bands. The
        // float literals are widened to double, so values such as 4.9f are stored with float
        // precision.
        if (eqPresets.size() == 0) {
            // fall back to the default presets

            eqPresets.add(new EqPreset(
                    1,
                    context.getString(R.string.musicProfile_ballad),
                    new double[] {5, 4.9f, 3.95f, 1.05f, 2.15f, 1.75f, 3.5f, 4.1f, 3.55f, 2.15f}
            ));
            eqPresets.add(new EqPreset(
                    2,
                    context.getString(R.string.musicProfile_classics),
                    new double[] {4.75f, 3.75f, 3, 2.5f, -1.5f, -1.5f, 0, 2.25f, 3.25f, 3.75f}
                    ));
            eqPresets.add(new EqPreset(
                    3,
                    context.getString(R.string.musicProfile_country),
                    new double[] {3.57f, 6.55f, 4.99f, 0, 1.92f, 3.65f, 5.15f, 4.54f, 3.59f, 0}
            ));
            eqPresets.add(new EqPreset(
                    4,
                    context.getString(R.string.musicProfile_dance),
                    new double[] {4.95f, 3.55f, 1.75f, 1, 2.85f, 2.5f, 1.45f,-2.15f, -3.55f, -4.6f}
            ));
            eqPresets.add(new EqPreset(
                    5,
                    context.getString(R.string.musicProfile_folk),
                    new double[] {4.25f, 3.8f, 1.2f, 0, -2.15f, 2.25f, 0.85f, 1.25f, 3.95f, 4.8f}
            ));
            eqPresets.add(new EqPreset(
                    6,
                    context.getString(R.string.musicProfile_default),
                    new double[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
                    ));
            eqPresets.add(new EqPreset(
                    7,
                    context.getString(R.string.musicProfile_hipHop),
                    new double[] {5, 4.25f, 1.5f, 3, -1, -1, 1.5f, -0.5f, 2, 3}
            ));
            eqPresets.add(new EqPreset(
                    8,
                    context.getString(R.string.musicProfile_jazz),
                    new double[] {4, 3, 1.5f, 2.25f, -1.5f, -1.5f, 0, 1.5f, 3, 3.75f}
                    ));
            eqPresets.add(new EqPreset(
                    9,
                    context.getString(R.string.musicProfile_latin),
                    new double[] {4.5f, 3, 0, 0, -1.5f, -1.5f, -1.5f, 0, 3, 4.5f}
                    ));
            eqPresets.add(new EqPreset(
                    10,
                    context.getString(R.string.musicProfile_metal),
                    new double[] {6, 4, 0, 0, -2, 0, -1, -5, 5, 1}
            ));
            eqPresets.add(new EqPreset(
                    11,
                    context.getString(R.string.musicProfile_piano),
                    new double[] {-3, -1.5f, -0.5f, 1.5f, 4, 2.5f, 0, -1.5f, 2, 1}
            ));
            eqPresets.add(new EqPreset(
                    12,
                    context.getString(R.string.musicProfile_pop),
                    new double[] {3, 2, 0, 2.5f, 3, 1.5f, 3.5f, 4.5f, 3, 3.5f}
            ));
            eqPresets.add(new EqPreset(
                    13,
                    context.getString(R.string.musicProfile_rock),
                    new double[] {-1.5f, -1, 0, 2, 4, 4, 2, 0, -1, -1.5f}
            ));
            eqPresets.add(new EqPreset(
                    14,
                    context.getString(R.string.musicProfile_Classical),
                    new double[] {2.62f, 6.92f, 5.65f, 1.33f, -2.19f, -1.5f, 2.32f, 2.65f, 3, 3.75f}
            ));
            eqPresets.add(new EqPreset(
                    15,
                    context.getString(R.string.musicProfile_Rock),
                    new double[] {5, 4, 3, 1.5f, -0.5f, -1, 0.5f, 2.5f, 3.5f, 4.5f}
            ));
            eqPresets.add(new EqPreset(
                    16,
                    context.getString(R.string.musicProfile_ClubElectronic),
                    new double[] {-3.46f, -0.47f, 0, 0.69f, 3.46f, 4.61f, 4.84f, 4.28f, 2.54f, 0}
            ));
            eqPresets.add(new EqPreset(
                    17,
                    context.getString(R.string.musicProfile_FullBass),
                    new double[] {-1.5f, -3, -3, 1.5f, 3.75f, 3.75f, 3, 1.5f, 0, -1.5f}
            ));
        }

        return eqPresets;
    }

    /**
     * Writes every adapter item in spinner order, using the keys loadPresets reads. The first
     * write therefore also stores the defaults beside the user preset, and later loads take the
     * stored list instead of the defaults. If building the JSON fails, the method returns without
     * touching Prefs.
     */
    private void savePresets() {
        JSONArray jsonPresets = new JSONArray();
        try {
            for (int i = 0; i < presetAdapter.getCount(); ++i) {
                EqPreset preset = presetAdapter.getItem(i);

                JSONObject jsonPreset = new JSONObject();
                jsonPreset.put("id", preset.getId());
                jsonPreset.put("name", preset.getName());

                double[] bandGains = preset.getGains();
                JSONArray jsonGains = new JSONArray();
                for (int j = 0; j < bandGains.length; ++j) {
                    jsonGains.put(bandGains[j]);
                }
                jsonPreset.put("bandGains", jsonGains);

                jsonPresets.put(jsonPreset);
            }
        } catch (Exception e) {
            Log.e(TAG, "error storing eq presets", e);
            return;
        }

        Context context = getApplicationContext();
        Prefs.putString(context, "EqPresets", jsonPresets.toString());
    }

    /**
     * Called from the fragment's pre-amp listener. It does nothing before the menu has created the
     * switch.
     */
    protected void setSwitchChecked(boolean checked) {
        if (enabledSwitch != null) {
            enabledSwitch.setChecked(checked);
        }
    }

    /**
     * Stores a full gain array as the user-defined preset at position 0. The first call inserts a
     * new id 0 preset; later calls overwrite the gains of the existing one in place through the
     * array that getGains shares. presetAdapter must already exist.
     */
    protected void applyBandGains(double[] bandGains) {
        Context context = getApplicationContext();

        EqPreset preset = presetAdapter.getItem(0);
        if (preset.getId() != 0) {
            EqPreset userPreset = new EqPreset(
                    0,
                    context.getString(R.string.musicProfile_userDefinedProfile),
                    bandGains);
            presetAdapter.insert(userPreset, 0);
        } else {
            double[] presetBandGains = preset.getGains();
            for (int i = 0; i < presetBandGains.length; ++i) {
                presetBandGains[i] = bandGains[i];
            }
        }

        // Selection is forced to position 0 when the spinner shows another preset, or when an
        // insert just shifted every item down one place. Stamping lastSelectionTime first makes
        // the resulting onItemSelected skip re-applying the gains that were just set.
        if ((presetSpinner != null && presetSpinner.getSelectedItemPosition() != 0) || preset.getId() != 0) {
            Prefs.putInt(context, "SelectedEqPreset", 0);
            lastSelectionTime = System.currentTimeMillis();

            if (presetSpinner != null) {
                presetSpinner.setSelection(0);
            }
        }

        setSwitchChecked(true);

        // Debounces saving. Any pending save message is dropped before a new one is queued for one
        // second later, so a run of drags leads to one savePresets call about a second after the
        // last change.
        messageHandler.removeMessages(1000);

        Message delayedMessage = messageHandler.obtainMessage(1000);
        delayedMessage.obj = new WeakReference<EqualizerActivity>(this);
        messageHandler.sendMessageDelayed(delayedMessage, 1000);
    }

    /**
     * Handles the delayed save queued by applyBandGains (what 1000) and passes every other message
     * to BaseActivity.
     */
    @Override
    protected boolean handleMessage(Message message) {
        switch (message.what) {
            case 1000:
                savePresets();
                return true;
        }

        return super.handleMessage(message);
    }


    /**
     * Applies a chosen preset: stores its id as the selected preset, animates the fragment's
     * sliders to its gains and writes the gains into the config. Unlike the slider listeners, it
     * does not change the EQ-enabled flag.
     */
    private AdapterView.OnItemSelectedListener presetSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            EqPreset preset = (EqPreset)parent.getItemAtPosition(position);

            if (preset == null) {
                Log.e(TAG, "null eqPreset from adapter");
            } else if (preset.getId() != 0 || System.currentTimeMillis() - lastSelectionTime >= 1000) {
                Context context = getApplicationContext();

                Prefs.putInt(context, "SelectedEqPreset", preset.getId());

                double[] bandGains = preset.getGains();
                eqFragment.updateBars(bandGains, true);

                SuperSoundProcessor.Config config = AppSettings.getSuperSoundConfig(context);
                if (config != null) {
                    SuperSoundProcessor.Config.Builder builder = new SuperSoundProcessor.Config.Builder(config);
                    builder.setBandGains(bandGains);

                    AppSettings.setSuperSoundConfig(context, builder.build());
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Stores the switch state as the EQ-enabled setting. It also runs when setSwitchChecked
     * changes the state from code.
     */
    private CompoundButton.OnCheckedChangeListener enabledCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
            Context context = getApplicationContext();
            AppSettings.setEqEnabled(context, checked);
        }
    };

    @Override
    protected int getTitleResId() {
        return R.string.title_activity_equalizer;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_equalizer;
    }

    /**
     * Loads the presets into the adapter before the menu is built, because onCreateOptionsMenu
     * attaches that adapter to the spinner and looks up the saved selection in it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ArrayList<EqPreset> eqPresets = loadPresets();

        ActionBar actionBar = getSupportActionBar();
        // The adapter uses the action bar's themed context so its rows are styled for the action
        // bar where the spinner sits.
        presetAdapter = new ArrayAdapter<EqPreset>(
                actionBar.getThemedContext(),
                android.support.v7.appcompat.R.layout.support_simple_spinner_dropdown_item,
                eqPresets)
        {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);

                // make drop-down items a bit wider.
                view.setMinimumWidth((int) (170f * view.getContext().getResources().getDisplayMetrics().density));

                return view;
            }
        };

        presetAdapter.setDropDownViewResource(android.support.v7.appcompat.R.layout.support_simple_spinner_dropdown_item);

        FragmentManager fragmentManager = getFragmentManager();

        // After a recreation the fragment manager has already restored the fragment, so the
        // existing one is found by tag rather than adding a second copy.
        if (savedInstanceState != null) {
            eqFragment = (EqualizerFragment)fragmentManager.findFragmentByTag("EqualizerFragment");
        }

        if (eqFragment == null) {
            eqFragment = new EqualizerFragment();

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.container, eqFragment, "EqualizerFragment");
            transaction.commit();
        }
    }


    /**
     * Finds the switch and the preset spinner among the menu's action views and connects them to
     * the stored settings.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Context context = getApplicationContext();

        boolean result = super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.equalizer, menu);

        MenuItem menuItem = menu.findItem(R.id.equalizerEnabledItem);
        if (menuItem != null) {
            View actionView = MenuItemCompat.getActionView(menuItem);
            if (actionView != null) {
                enabledSwitch = (SwitchCompat)actionView.findViewById(R.id.toggleEqSwitch);
                // The stored state is set before the listener is attached, so this first
                // setChecked does not write the setting back.
                if (enabledSwitch != null) {
                    enabledSwitch.setChecked(AppSettings.isEqEnabled(context));
                    enabledSwitch.setOnCheckedChangeListener(enabledCheckedListener);
                }
            }
        }

        menuItem = menu.findItem(R.id.equalizerProfileItem);

        if (menuItem == null) {
            Log.e(TAG, "error finding menu spinner");
        } else {
            View actionView = MenuItemCompat.getActionView(menuItem);
            // A missing or non-Spinner action view ends setup here, leaving presetSpinner null.
            if (actionView == null || !(actionView instanceof Spinner)) {
                Log.e(TAG, "unexpected spinner value: " + actionView);
                return result;
            }

            presetSpinner = (Spinner)actionView;

            Drawable selectableItemBackground = null;
            // Reads the theme's selectableItemBackground. The TypedArray is recycled in finally
            // even if reading fails.
            TypedArray typedArray = getTheme().obtainStyledAttributes(new int[] {R.attr.selectableItemBackground });

            try {
                selectableItemBackground = typedArray.getDrawable(0);
            } finally {
                typedArray.recycle();
            }

            Drawable mainBackground = tintDrawable(presetSpinner.getBackground());

            // Puts the touch-feedback drawable under the tinted original spinner background, so
            // the spinner keeps its look and also shows press feedback.
            LayerDrawable spinnerBackground = new LayerDrawable(new Drawable[] { selectableItemBackground, mainBackground });

            presetSpinner.setBackground(spinnerBackground);

            presetSpinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // The listener is attached before the adapter, so it also receives the selection
            // events caused by setAdapter and the setSelection below.
            presetSpinner.setOnItemSelectedListener(presetSelectedListener);
            presetSpinner.setAdapter(presetAdapter);
            presetSpinner.setGravity(Gravity.END);

            // The saved preset is found by id rather than position, because inserting the user
            // preset shifts positions. With -1 (nothing saved) or an id not in the list, the
            // spinner stays at position 0.
            int selectedEqPreset = Prefs.getCachedInt(context, "SelectedEqPreset", -1);
            if (selectedEqPreset != -1) {
                for (int i = 0; i < presetAdapter.getCount(); ++i) {
                    EqPreset preset = presetAdapter.getItem(i);
                    if (preset.getId() == selectedEqPreset) {
                        presetSpinner.setSelection(i);
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Checked on every resume so the gate shows again after returning from elsewhere. The tag
     * lookup stops a second dialog being stacked when one is already showing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Context context = getApplicationContext();
        if (!PremiumUtils.hasEqualizer(context)) {
            FragmentManager fragmentManager = getFragmentManager();
            Fragment dialog = fragmentManager.findFragmentByTag("UpgradeDialog");
            if (dialog == null) {
                String message = context.getString(R.string.equalizerUpgradeMessage, context.getString(R.string.app_name));
                BaseDialogFragment upgradeDialog =
                        new UpgradeDialog().setMessage(message).setPositiveText(R.string.dialog_upgrade).setNegativeText(R.string.dialog_cancel).setNeutralText(R.string.action_settings);

                // The dialog cannot be dismissed by back or an outside tap, so one of its buttons
                // must be used.
                upgradeDialog.setCancelable(false);

                upgradeDialog.show(fragmentManager, "UpgradeDialog");
            }
        }
    }

    /**
     * When the purchase state changes and the equalizer is now available, any upgrade dialog still
     * showing is removed so the screen becomes usable.
     */
    @Override
    protected void onPurchaseStateChanged() {
        super.onPurchaseStateChanged();

        // once the equalizer is available, close the upgrade dialog:
        Context context = getApplicationContext();
        if (PremiumUtils.hasEqualizer(context)) {
            FragmentManager fragmentManager = getFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag("UpgradeDialog");
            if (fragment != null) {
                fragmentManager.beginTransaction().remove(fragment).commit();
            }
        }
    }

    /**
     * Upgrade prompt shown by onResume. The positive button starts the purchase flow for
     * PremiumUtils.mainSku.
     */
    public static class UpgradeDialog extends BaseDialogFragment {
        @Override
        protected void onPositiveClick() {
            BaseActivity activity = (BaseActivity)getActivity();

            if (activity != null) {
                activity.launchPurchase(PremiumUtils.mainSku);
            }
        }

        /**
         * Cancelling closes the whole equalizer screen, because the screen is not usable without
         * the feature.
         */
        @Override
        protected void onNegativeClick() {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
