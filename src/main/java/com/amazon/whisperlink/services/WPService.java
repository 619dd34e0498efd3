/*
 * Extends the processor contract with a step that registers the service with a registrar, naming
 * its possible transports.
 */
package com.amazon.whisperlink.services;

import com.amazon.whisperlink.service.Registrar;

import java.util.List;

public interface WPService extends WPProcessor {

  void register(Registrar.Iface registrar, List<String> possibleTransports);
}
