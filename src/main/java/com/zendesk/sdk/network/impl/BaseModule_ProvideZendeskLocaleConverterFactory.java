/*
 * Wraps the module's provideZendeskLocaleConverter() in a Dagger Factory and asks the module again
 * on each get(). A null converter is turned into an immediate failure.
 */
package com.zendesk.sdk.network.impl;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

public final class BaseModule_ProvideZendeskLocaleConverterFactory 
implements Factory<ZendeskLocaleConverter> {
	public BaseModule_ProvideZendeskLocaleConverterFactory(BaseModule module) { 
		assert module != null;
		this.module = module;
	}

	@Override
	public ZendeskLocaleConverter get() {
		// checkNotNull returns its argument when it is non-null and otherwise throws a
		// NullPointerException with the given message.
		return Preconditions.checkNotNull(
				module.provideZendeskLocaleConverter(),
				"Cannot return null from a non-@Nullable @Provides method");
	}

	private final BaseModule module;

	public static Factory<ZendeskLocaleConverter> create(BaseModule module) {  
		return new BaseModule_ProvideZendeskLocaleConverterFactory(module);
	}

	/**
	 * Proxies {@link BaseModule#provideZendeskLocaleConverter()}. 
	 */
	public static ZendeskLocaleConverter proxyProvideZendeskLocaleConverter(BaseModule instance) { 
		// Unlike get(), this static path returns whatever the module gives back, null included.
		return instance.provideZendeskLocaleConverter();
	}
}
