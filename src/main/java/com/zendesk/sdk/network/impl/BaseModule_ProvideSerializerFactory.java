/*
 * Supplies a Serializer to Dagger by taking a Gson from the injected provider on each get() and
 * passing it to the module's provideSerializer. A null result is rejected before anything receives
 * it.
 */
package com.zendesk.sdk.network.impl;

import com.google.gson.Gson;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

public final class BaseModule_ProvideSerializerFactory implements Factory<Serializer> {
	public BaseModule_ProvideSerializerFactory(
			BaseModule module, javax.inject.Provider<Gson> gsonProvider) { 
		assert module != null;
		this.module = module;
		assert gsonProvider != null;
		this.gsonProvider = gsonProvider;
	}

	@Override
	public Serializer get() {
		// The Gson provider is asked again on every call, so whether the same Gson is reused
		// depends on that provider's scope. A null Serializer fails here with a
		// NullPointerException that carries the message below.
		return Preconditions.checkNotNull(
				module.provideSerializer(gsonProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
	}

	private final BaseModule module;
	private final javax.inject.Provider<Gson> gsonProvider;

	public static Factory<Serializer> create(
			BaseModule module, javax.inject.Provider<Gson> gsonProvider) {  
		return new BaseModule_ProvideSerializerFactory(module, gsonProvider);
	}

	/**
	 * Proxies {@link BaseModule#provideSerializer(Gson)}. 
	 */
	public static Serializer proxyProvideSerializer(BaseModule instance, Gson gson) { 
		// Calls the module directly and skips the null check that get() applies.
		return instance.provideSerializer(gson);
	}
}
