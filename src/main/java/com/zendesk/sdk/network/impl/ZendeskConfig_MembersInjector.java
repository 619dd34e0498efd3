/*
 * Sets ZendeskConfig's package-private zendeskConfigHelper field from a
 * Provider<ZendeskConfigHelper>, calling the provider's get() again on each injection.
 */
package com.zendesk.sdk.network.impl;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ZendeskConfig_MembersInjector implements MembersInjector<ZendeskConfig> {
  /**
   * True when assertions are disabled for this class, which turns off the constructor's null
   * check.
   */
  private static final boolean $assertionsOff;
  private final Provider<ZendeskConfigHelper> zendeskConfigHelperProvider;
  
  static {
    boolean z;
    if (!ZendeskConfig_MembersInjector.class.desiredAssertionStatus()) {
      z = true;
    } else {
      z = false;
    }
    $assertionsOff = z;
  }
  
  public ZendeskConfig_MembersInjector(Provider<ZendeskConfigHelper> zendeskConfigHelperProvider) {
    if (!$assertionsOff && zendeskConfigHelperProvider == null) {
      throw new AssertionError();
    }
    this.zendeskConfigHelperProvider = zendeskConfigHelperProvider;
  }
  
  @Override
  public void injectMembers(ZendeskConfig instance) {
    // This null check runs whatever the assertion setting is, unlike the constructor's check.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.zendeskConfigHelper = this.zendeskConfigHelperProvider.get();
  }
  
  public static MembersInjector<ZendeskConfig> create(Provider<ZendeskConfigHelper> zendeskConfigHelperProvider) {
    return new ZendeskConfig_MembersInjector(zendeskConfigHelperProvider);
  }
  
  /**
   * Static variant that takes the provider per call instead of storing it; it has no null check,
   * so a null instance throws NullPointerException at the assignment.
   */
  public static void injectZendeskConfigHelper(ZendeskConfig instance, Provider<ZendeskConfigHelper> zendeskConfigHelperProvider) {
    instance.zendeskConfigHelper = zendeskConfigHelperProvider.get();
  }
}
