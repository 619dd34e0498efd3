package com.amazon.whisperlink.transport;

import java.util.HashMap;
import java.util.Map;

/**
 * This object is returned by a communication channel factory and is used to
 * determine the features a given channel can support.
 * 
 */
public class TransportFeatures implements Comparable<TransportFeatures> {

    /**
     * Describes the features that can be supported. This enum holds the key in
     * the "features" map in TransportFeatures.
     * 
     */
    public enum Feature {
        /** Priority as an integer. */
        PRIORITY("priority"), /* Integer Value */
        /**
         * Support for background data channels. Value is a boolean.
         */
        DATA_CHANNEL("dataChannel"), /* Boolean Value */
        /**
         * Support for reliable background data channels. Value is a boolean.
         */
        DATA_CHANNEL_RELIABILITY("dataChannelReliability"); /* Boolean Value */

        private final String text;

        private Feature(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    private static final String TAG = "TransportFeatures";
    /**
     * Used when PRIORITY is absent or is not an Integer.
     */
    private static int DEFAULT_PRIORITY = 10;
    private Map<Feature, Object> features = new HashMap<Feature, Object>();

    /**
     * See {@link #setPriority(int)}.
     * 
     * @return The priority, or the default priority if none is set.
     */
    public int getPriority() {
        if (features.containsKey(Feature.PRIORITY)) {
            Object p = features.get(Feature.PRIORITY);
            if (p instanceof Integer) {
                return ((Integer) p).intValue();
            }
        }
        return DEFAULT_PRIORITY;
    }

    /**
     * Compares the priority values of two TransportFeatures, so that sorting a
     * list of TransportFeatures orders them from lowest priority to highest
     * priority.
     */
    @Override
    public int compareTo(TransportFeatures b) {
        TransportFeatures a = this;

        // Sorts in ascending order of priority. For example, 1 against 10 gives -9, so a
        // priority-1 factory sorts before one that uses the default.
        return a.getPriority() - b.getPriority();
    }

    /**
     * Check if this transportFeatures satisfies the filter
     * 
     * 
     * @param filter
     *            The filter to check against.
     * @return true if every feature in the filter is satisfied; false
     *         otherwise or if the filter is empty.
     */
    public boolean satisfiesFilter(TransportFeaturesFilter filter) {
        // A null or empty filter never matches, rather than matching everything.
        if (null == filter.features
                || filter.features.size() == 0) {
            // nothing to be checked
            return false;
        }

        // Only the features named in the filter are checked, and extra features here are ignored.
        // A feature the filter names but this object lacks fails the match.
        for (Map.Entry<Feature, Object> entry : filter.features.entrySet()) {
            Object value = features.get(entry.getKey());
            if (null == value) {
                return false;
            }

            switch (entry.getKey()) {
            case DATA_CHANNEL:
            case DATA_CHANNEL_RELIABILITY:
                if (!(value instanceof Boolean)) {
                    return false;
                } else if (((Boolean) value).booleanValue() != ((Boolean) entry
                        .getValue()).booleanValue()) {
                    return false;
                }
                break;
            case PRIORITY:
                if (!(value instanceof Integer)) {
                    return false;
                } else if (((Integer) value).intValue() < ((Integer) entry
                        .getValue()).intValue()) {
                    return false;
                }
                break;
            }
        }

        return true;
    }

    /**
     * Sets whether this transport supports reliable data channels.
     * 
     * @param support
     *            True if support is available. False otherwise.
     * @return this TransportFeatures.
     */
    public TransportFeatures setDataChannelReliabilitySupport(boolean support) {
        this.features.put(Feature.DATA_CHANNEL_RELIABILITY,
                Boolean.valueOf(support));
        return this;
    }

    /**
     * Sets whether this transport supports data channels for background
     * communication.
     * 
     * @param support
     *            True if support is available. False otherwise.
     * @return this TransportFeatures.
     */
    public TransportFeatures setDataChannelSupport(boolean support) {
        this.features.put(Feature.DATA_CHANNEL, Boolean.valueOf(support));
        return this;
    }

    /**
     * Priority. Higher numbers mean higher priority.
     * 
     * @param prio
     *            The priority.
     */
    public void setPriority(int prio) {
        this.features.put(Feature.PRIORITY, new Integer(prio));
    }

    /**
     * Class used to represents a filter to be used in describing features
     * request.
     * 
     */
    public static class TransportFeaturesFilter {
        private Map<Feature, Object> features;

        private TransportFeaturesFilter(Map<Feature, Object> featuresList) {
            this.features = featuresList;
        }

        /**
         * Class used to build TransportFeaturesFilter objects in a chain of
         * method calls.
         * 
         */
        public static class Builder {
            private Map<Feature, Object> features = new HashMap<Feature, Object>();

            /**
             * The builder's own map is handed over, so calling the builder again after build
             * changes the filter already built.
             */
            public TransportFeaturesFilter build() {
                return new TransportFeaturesFilter(features);
            }

            public Builder dataChannel(boolean dataChannel) {
                features.put(Feature.DATA_CHANNEL, dataChannel);
                return this;
            }

            public Builder dataChannelReliability(boolean dataChannelRelaiblity) {
                features.put(Feature.DATA_CHANNEL_RELIABILITY,
                        dataChannelRelaiblity);
                return this;
            }
        }
    }
}
