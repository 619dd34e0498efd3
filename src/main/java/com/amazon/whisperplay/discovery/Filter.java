package com.amazon.whisperplay.discovery;

import com.amazon.whisperlink.impl.DefaultTrueSingleBooleanFilterKey;
import com.amazon.whisperlink.impl.OneOrMoreFilterKey;
import com.amazon.whisperlink.impl.SingleValueNoDefaultFilterKey;
import com.amazon.whisperlink.util.StringUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Defines a filter for discovering services. For each criterion defined in this
 * filter, the discovery should respect that criterion.
 */
public class Filter {

	public static class Key {
	    /**
	     * Required key: build() throws unless this key has a non-null stored criterion.
	     */
	    public static final FilterKey<String> SERVICE_ID = new SingleValueNoDefaultFilterKey<String>("ServiceIdentifier");
	    /**
	     * List of communicate channels the client supports
	     */
	    public static final FilterKey<String> COMMUNICATION_CHANNELS = new OneOrMoreFilterKey<String>("Channels");
	    /**
	     * Only services in the same accountID as the reader Client should be returned
	     */
	    public static final FilterKey<Boolean> SAME_ACCOUNT = new DefaultTrueSingleBooleanFilterKey("SameAccount");

	    private Key() {
	    }
	}

    public static class Builder {
        /**
         * Raw types let one map hold keys with different value types. Each Iterable matches its
         * key's type only because addCriteria is generic.
         */
        private Map<FilterKey, Iterable> criteriaMap = new HashMap<FilterKey, Iterable>();

        /**
         * Adds a new criterion.
         * 
         * @param key The key of the criterion.
         * @param values The values of the criterion.
         * @return This builder object.
         */
        public <V>Builder addCriteria(FilterKey<V> key, Iterable<V> values) {
        	if (key == null) {
        		throw new IllegalArgumentException("key cannot be null.");
        	}
        	
        	// Validate and handle defaults
        	Iterable<V> i = key.validateAndHandleDefaults(values);
            // Stores the validated result, not the caller's values. Adding the same key again
            // replaces the earlier criterion.
            criteriaMap.put(key, i);
            return this;
        }

        /**
         * Adds a new criterion.
         * 
         * @param key The key of the criterion.
         * @param values The values of the criterion.
         * @return This builder object.
         */
        public <V> Builder addCriteria(FilterKey<V> key, V... values) {

        	// A null array stays null rather than becoming an empty list, so the key's validation
        	// decides what null means.
        	Iterable<V> i = null;
            if(values != null) {
                i = Arrays.asList(values);
            }            
            // i is typed Iterable<V>, so this calls the Iterable overload instead of recursing
            // into this varargs one.
            return addCriteria(key, i);
        }

        /**
         * Constructs a Filter object.
         * @return a filter that is built from given criterion.
         */
        public Filter build() {
        	// Checks the stored value, so a SERVICE_ID whose validation returned null also fails
        	// here.
        	if (criteriaMap.get(Filter.Key.SERVICE_ID) == null) {
        		throw new IllegalArgumentException("Service id is not provided.");
        	}
            return new Filter(this);
        }
    }

	private Map<FilterKey, Iterable> filterMap;

    private Filter(Builder builder) {
        // Copied so that later addCriteria calls on the same builder do not change this filter.
        filterMap = new HashMap<FilterKey, Iterable>(builder.criteriaMap);
    }
    
    /**
     * Creates a filter that only accepts the service specified by the
     * given service id.
     * 
     * @param sid the service id of the service that should be included 
     * in the results for the filtered discovery.
     * @return a filter that only accepts the service specified by the
     * given service id.
     * @throws IllegalArgumentException if {@code sid} is null or empty.
     */
    public static Filter createFilter(String sid) {
    	// StringUtil.isEmpty rejects both null and "".
    	if (StringUtil.isEmpty(sid)) {
    		throw new IllegalArgumentException("sid cannot be null.");
    	}
    	
    	return new Filter.Builder().addCriteria(Filter.Key.SERVICE_ID, sid)
    										.build();
    }
    
    /**
     * Creates a filter that only accepts the service specified by the
     * given service id and whose communication channels includes given {@code channels}.
     * @param sid the service id of the service that should be included 
     * in the results for the filtered discovery.
     * @param channels the communication channels
     * @return a filter that only accepts the service specified by the
     * given service id and whose communication channels includes given {@code channels}.
     * @throws IllegalArgumentException if {@code sid} is null or empty.
     * @throws IllegalArgumentException if {@code channels} is null or empty.
     */
    public static Filter createFilter(String sid, String... channels) {
    	if (StringUtil.isEmpty(sid)) {
    		throw new IllegalArgumentException("sid cannot be null.");
    	}
    	
    	// An explicitly empty array is rejected too. A service id on its own goes through
    	// createFilter(String).
    	if (channels == null || channels.length == 0) {
    		throw new IllegalArgumentException("channels cannot be null.");
    	}
    	
    	// channels is a String[], so it binds to the varargs addCriteria.
    	return new Filter.Builder().addCriteria(Filter.Key.SERVICE_ID, sid)
									    .addCriteria(Filter.Key.COMMUNICATION_CHANNELS, channels)
									    .build();
    }
    
    @Override
    public boolean equals(Object obj) {
    	// instanceof is false for null, so equals(null) returns false.
    	if (!(obj instanceof Filter)) {
    		return false;
    	}

    	Filter f = (Filter) obj;
        // Equality relies on each FilterKey and Iterable implementing equals by value.
        return filterMap.equals(f.filterMap);
    }
  
    /**
     * Map containing all the criteria defined for this filter. This defines the
     * <k, v> pairs that should be matched to consider a service satisfying this
     * filter.
     *
     * @return a map containing all the criteria defined for this filter.
     */
    public Map<FilterKey, Iterable> getFilterMap() {
        // Shallow copy: callers may change the map without affecting this filter, but the
        // Iterables are shared.
        return new HashMap<FilterKey, Iterable>(filterMap);
    }

    @Override
    public int hashCode() {
    	// Uses only filterMap, the same field as equals, so equal filters hash alike.
    	return filterMap.hashCode();
    }
    
    @Override
    public String toString() {
    	return filterMap.toString();
    }
}
