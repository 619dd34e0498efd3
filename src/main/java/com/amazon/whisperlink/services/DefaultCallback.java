package com.amazon.whisperlink.services;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DeviceCallback;

/**
 * Default callback implementation, WP developers should extend this class when implementing custom
 * callbacks.
 */
public abstract class DefaultCallback extends DefaultProcessor implements WPCallback {

  protected DeviceCallback callback;

  /**
   * Return the prefix of message sent in the callback. By default returns null.
   *
   * @return the prefix
   */
  @Override
  public String getCallbackPrefix() {
    return null;
  }

  /**
   * @return Description with default settings (access level, flags and security all 0).
   */
  @Override
  public Description getDescription() {
    // A new Description is built on every call, so changes a caller makes to the result are not
    // kept. No sid is set on it.
    Description description = new Description();
    description.accessLevel = 0;
    description.flags = 0;
    description.security = 0;
    return description;
  }

  @Override
  public DeviceCallback getRegisteredCallback() {
    return callback;
  }

  @Override
  public void handleCallbackRegistered(DeviceCallback callback) {
    // Only one callback is held. Each registration replaces the previous one, and
    // getRegisteredCallback returns the latest.
    this.callback = callback;
  }
}
