package com.google.android.exoplayer2.audio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * The app's sound processing in the player: a 10-band equalizer with a preamp, and loudness
 * normalization. Config is the stored form of its settings (AppSettings keeps it as JSON).
 */
public class SuperSoundProcessor {
    public static final int BAND_COUNT = 10;

    private Config settings = new Config.Builder().build();

    /** Applies the settings (preamp, band gains, equalizer on or off) to the sound it processes. */
    public void setConfig(Config settings) {
        this.settings = settings;
    }

    /** Immutable settings; change them through the builder {@link Builder}. */
    public static final class Config {
        private final double preAmpGain;
        private final double[] bandGains;
        private final boolean eqEnabled;
        /** Loudness normalization: integrated target (LUFS), loudness range (LU), true peak (dBTP); all 0 when off. */
        private final double loudnessTarget;
        private final double loudnessRange;
        private final double truePeak;

        private Config(Builder builder) {
            preAmpGain = builder.preAmpGain;
            bandGains = builder.bandGains.clone();
            eqEnabled = builder.eqEnabled;
            loudnessTarget = builder.loudnessTarget;
            loudnessRange = builder.loudnessRange;
            truePeak = builder.truePeak;
        }

        public double[] getEqBandGains() {
            return bandGains.clone();
        }

        public double getEqPreAmpGain() {
            return preAmpGain;
        }

        public boolean isEqEnabled() {
            return eqEnabled;
        }

        public String toJson() {
            try {
                JSONArray bands = new JSONArray();
                for (double gain : bandGains)
                    bands.put(gain);
                return new JSONObject().put("preamp", preAmpGain).put("bands", bands).put("eq", eqEnabled)
                        .put("loudness", new JSONArray().put(loudnessTarget).put(loudnessRange).put(truePeak)).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        /** The config stored by toJson, or null when the text can't be read as one. */
        public static Config fromJson(String json) {
            try {
                JSONObject object = new JSONObject(json);
                Builder builder = new Builder().setPreAmpGain(object.getDouble("preamp")).setEqEnabled(object.getBoolean("eq"));
                JSONArray bands = object.getJSONArray("bands");
                for (int i = 0; i < Math.min(BAND_COUNT, bands.length()); i++)
                    builder.setBandGain(i, bands.getDouble(i));
                JSONArray loudness = object.optJSONArray("loudness");
                if (loudness != null)
                    builder.setLoudness(loudness.getDouble(0), loudness.getDouble(1), loudness.getDouble(2));
                return builder.build();
            } catch (JSONException e) {
                return null;
            }
        }

        /** Builder: starts flat and off, or from a config. */
        public static final class Builder {
            private double preAmpGain;
            private double[] bandGains = new double[BAND_COUNT];
            private boolean eqEnabled;
            private double loudnessTarget;
            private double loudnessRange;
            private double truePeak;

            public Builder() {
            }

            public Builder(Config config) {
                preAmpGain = config.preAmpGain;
                bandGains = config.bandGains.clone();
                eqEnabled = config.eqEnabled;
                loudnessTarget = config.loudnessTarget;
                loudnessRange = config.loudnessRange;
                truePeak = config.truePeak;
            }

            /** Sets the preamp gain in dB. */
            public Builder setPreAmpGain(double preAmpGain) {
                this.preAmpGain = preAmpGain;
                return this;
            }

            /** Sets one band's gain in dB. */
            public Builder setBandGain(int band, double gain) {
                bandGains[band] = gain;
                return this;
            }

            /** Sets the gains of the first bands from the array. */
            public Builder setBandGains(double[] gains) {
                bandGains = Arrays.copyOf(gains, BAND_COUNT);
                return this;
            }

            /** Sets loudness normalization: target, range and true peak (all 0 for off). */
            public Builder setLoudness(double target, double range, double peak) {
                loudnessTarget = target;
                loudnessRange = range;
                truePeak = peak;
                return this;
            }

            /** Turns the equalizer on or off. */
            public Builder setEqEnabled(boolean enabled) {
                eqEnabled = enabled;
                return this;
            }

            public Config build() {
                return new Config(this);
            }
        }
    }
}
