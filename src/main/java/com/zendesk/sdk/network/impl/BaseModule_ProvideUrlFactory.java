/*
 * Exposes the module's provideUrl() as a Dagger Factory<String>, calling the module again on each
 * get() instead of keeping the value.
 */
package com.zendesk.sdk.network.impl;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

public final class BaseModule_ProvideUrlFactory implements Factory<String> {
	public BaseModule_ProvideUrlFactory(BaseModule module) { 
		assert module != null;
		this.module = module;
	}

	@Override
	public String get() {
		// A null URL from the module fails here with a NullPointerException carrying the message
		// below, so callers of get() never receive null.
		return Preconditions.checkNotNull(
				module.provideUrl(), "Cannot return null from a non-@Nullable @Provides method");
	}

	private final BaseModule module;

	public static Factory<String> create(BaseModule module) {  
		return new BaseModule_ProvideUrlFactory(module);
	}

	/**
	 * Proxies {@link BaseModule#provideUrl()}. 
	 */
	public static String proxyProvideUrl(BaseModule instance) { 
		// Goes straight to the module, without the null check done in get().
		return instance.provideUrl();
	}
}
