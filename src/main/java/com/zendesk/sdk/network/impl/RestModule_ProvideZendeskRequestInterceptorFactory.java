/*
 * Builds a ZendeskRequestInterceptor from three strings, each read from its own provider and
 * passed to RestModule.provideZendeskRequestInterceptor. The strings are an OAuth token, a
 * user-agent header value and a locale tag. All three providers share the type Provider<String>,
 * so only their parameter position tells them apart. Swapping two of them when calling the
 * constructor or create still compiles but feeds the module the wrong value.
 */
package com.zendesk.sdk.network.impl;

import dagger.internal.Factory;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class RestModule_ProvideZendeskRequestInterceptorFactory
    implements Factory<ZendeskRequestInterceptor> {
  private final RestModule module;

  /**
   * First of three same-typed providers; position in the constructor is the only thing that binds
   * it to the token argument.
   */
  private final Provider<String> oauthTokenProvider;

  private final Provider<String> userAgentHeaderProvider;

  private final Provider<String> localeTagProvider;

  public RestModule_ProvideZendeskRequestInterceptorFactory(
      RestModule module,
      Provider<String> oauthTokenProvider,
      Provider<String> userAgentHeaderProvider,
      Provider<String> localeTagProvider) {
    // Active only with assertions enabled; without them, null providers are kept and fail at
    // get().
    assert module != null;
    this.module = module;
    assert oauthTokenProvider != null;
    this.oauthTokenProvider = oauthTokenProvider;
    assert userAgentHeaderProvider != null;
    this.userAgentHeaderProvider = userAgentHeaderProvider;
    assert localeTagProvider != null;
    this.localeTagProvider = localeTagProvider;
  }

  @Override
  public ZendeskRequestInterceptor get() {
    // Fetches the three strings fresh on every call: token, then user agent, then locale. Only the
    // module's result is null-checked, not the strings themselves.
    return Preconditions.checkNotNull(
        module.provideZendeskRequestInterceptor(
            oauthTokenProvider.get(), userAgentHeaderProvider.get(), localeTagProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ZendeskRequestInterceptor> create(
      RestModule module,
      Provider<String> oauthTokenProvider,
      Provider<String> userAgentHeaderProvider,
      Provider<String> localeTagProvider) {
    // Static form of the constructor with the same argument order.
    return new RestModule_ProvideZendeskRequestInterceptorFactory(
        module, oauthTokenProvider, userAgentHeaderProvider, localeTagProvider);
  }

  /**
   * Proxies {@link RestModule#provideZendeskRequestInterceptor(String, String, String)}.
   */
  public static ZendeskRequestInterceptor proxyProvideZendeskRequestInterceptor(
      RestModule instance, String oauthToken, String userAgentHeader, String localeTag) {
    // Calls the module directly with the given strings and skips the Preconditions.checkNotNull step that get()
    // applies.
    return instance.provideZendeskRequestInterceptor(oauthToken, userAgentHeader, localeTag);
  }
}
