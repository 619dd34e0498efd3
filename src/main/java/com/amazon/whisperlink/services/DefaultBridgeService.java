package com.amazon.whisperlink.services;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.transport.TBridgeTransport;

import unnamed.Transport;

/**
 * Subclass of DefaultService, use ONLY if you need access to the complete {@link Device} object.
 *
 * <p>Access the {@link Device} object from {@link TBridgeTransport} (cast the current transport).
 */
public abstract class DefaultBridgeService extends DefaultService {

  /**
   * Constructor.
   */
  protected DefaultBridgeService(final Description description) {
    super(description);
  }

  /**
   * Builds the Description from the sid through DefaultService, which falls back to a Description
   * holding only this sid if the lookup fails.
   */
  protected DefaultBridgeService(final String sid) {
    super(sid);
  }

  /**
   * Take the current transport, cast it to {@link TBridgeTransport} and return the {@link
   * TBridgeTransport#getTargetDevice()}.
   *
   * @return the target device, or null if the current transport is not a {@link TBridgeTransport}
   */
  public Device getTargetDevice() {
    // Null when no transport is current or when it is any type other than TBridgeTransport, so
    // callers must handle a null device.
    final Transport transport = WPServer.getCurrentTransport();
    if (transport instanceof TBridgeTransport) {
      TBridgeTransport transport1 = (TBridgeTransport) transport;
      return transport1.getTargetDevice();
    }
    return null;
  }
}
