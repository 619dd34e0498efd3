package com.amazon.whisperlink.transport.memory;

import com.amazon.whisperlink.annotation.Concurrency;

import java.util.HashMap;
import java.util.Map;

import unnamed.TransportException;

/**
 * Manages routing of incoming connections for
 * the memory transport. Routes are identified by the id of the listening server
 * transport.
 */
@Concurrency.ThreadSafe
public class TWpMemoryServerTransportManager {

  /**
   * Synchronized on: this
   */
  @Concurrency.GuardedBy("this")
  private final Map<String, TWpMemoryServerTransport> listeningServices;

  TWpMemoryServerTransportManager() {
    listeningServices = new HashMap<String, TWpMemoryServerTransport>();
  }

  /**
   * Adds an incoming connection for a specific service (identified by the name of the service)
   * @param service ID of the service that will handle this connection
   * @param trans Client transport
   */
  public void addIncomingConnection(String service, TWpMemoryTransport trans) {
    // The check and the hand-off both run under the lock, so a concurrent unregister cannot slip
    // in between. The hand-off can wait up to 1 s while holding the lock.
    synchronized (this) {
      if ((service == null) || (trans == null)) {
        throw new TransportException(0, "Invalid input when adding incoming connection");
      }
      // The peer must carry the same service name as the route it is offered on.
      if (!service.equals(trans.getService())) {
        throw new TransportException(0, "Service ID's don't match when adding incoming connection");
      }
      if (!listeningServices.containsKey(service)) {
        throw new TransportException(1, "Server socket is not running");
      }
      listeningServices.get(service).addIncomingConnection(trans);
    }
  }

  /**
   * Adds a server transport to a list of listening server transports identified by the service name
   * @param serverTransport The server transport object to be registered
   */
  public void addListeningServerTransport(TWpMemoryServerTransport serverTransport) {
    synchronized (this) {
      // Null transports and null service names are ignored. A later registration under the same
      // name replaces the earlier one.
      if ((serverTransport != null) && (serverTransport.getService() != null)) {
        // Register server transport under the name of the service.
        listeningServices.put(serverTransport.getService(), serverTransport);
      }
    }
  }

  /**
   * Removes a registered server transport from the collection
   * @param serverTransport Server transport to be removed
   */
  public void removeListeningServerTransport(TWpMemoryServerTransport serverTransport) {
    synchronized (this) {
      if ((serverTransport != null) && (serverTransport.getService() != null)) {
        // Removes by name, so this also drops a different transport that was registered later
        // under the same service.
        listeningServices.remove(serverTransport.getService());
      }
    }
  }
}
