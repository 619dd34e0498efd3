/*
 * Exposes the module's provideUserAgentHeader() as a Dagger Factory<String>. The module is called
 * again on every get(), so any change in what it returns shows up on the next request.
 */
package com.zendesk.sdk.network.impl;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

public final class BaseModule_ProvideUserAgentHeaderFactory implements Factory<String> {
	public BaseModule_ProvideUserAgentHeaderFactory(BaseModule module) { 
		assert module != null;
		this.module = module;
	}

	@Override
	public String get() {
		// A null header value fails here with a NullPointerException and the message below,
		// instead of reaching the code that builds requests.
		return Preconditions.checkNotNull(
				module.provideUserAgentHeader(), "Cannot return null from a non-@Nullable @Provides method");
	}

	private final BaseModule module;

	public static Factory<String> create(BaseModule module) {  
		return new BaseModule_ProvideUserAgentHeaderFactory(module);
	}

	/**
	 * Proxies {@link BaseModule#provideUserAgentHeader()}. 
	 */
	public static String proxyProvideUserAgentHeader(BaseModule instance) { 
		return instance.provideUserAgentHeader();
	}
}
