/*
 * Declares two factory methods: one builds a lazily startable service description from a
 * parameters object, the other a lazily startable DIAL application description from an Android
 * Context and a string map.
 */
package com.amazon.whisperlink.platform;

import android.content.Context;

import com.amazon.whisperlink.internal.LazyStartable;
import com.amazon.whisperlink.internal.LazyStartableServiceDescription;

import java.util.Map;

public interface DescriptionFactory {

    public LazyStartableServiceDescription createLazyStartableServiceDescription(ServiceDescriptionParameters params);

    public LazyStartable createLazyStartableDialApplicationDescription(Context context, Map<String, String> contextValues);
}
