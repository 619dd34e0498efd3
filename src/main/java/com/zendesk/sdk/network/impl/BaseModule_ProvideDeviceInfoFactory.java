/*
 * Supplies a DeviceInfo by calling BaseModule.provideDeviceInfo on each get.
 */
package com.zendesk.sdk.network.impl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BaseModule_ProvideDeviceInfoFactory implements Factory<DeviceInfo> {
  private final BaseModule module;

  public BaseModule_ProvideDeviceInfoFactory(BaseModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public DeviceInfo get() {  
    // The module builds a new DeviceInfo on every call, so two get calls return two different
    // objects. The null check can never fire because the module always returns a new object.
    return Preconditions.checkNotNull(
        module.provideDeviceInfo(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DeviceInfo> create(BaseModule module) {
    return new BaseModule_ProvideDeviceInfoFactory(module);
  }

  /** Proxies {@link BaseModule#provideDeviceInfo()}. */
  public static DeviceInfo proxyProvideDeviceInfo(BaseModule instance) {
    return instance.provideDeviceInfo();
  }
}
