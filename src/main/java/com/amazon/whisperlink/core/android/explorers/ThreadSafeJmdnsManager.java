/*
 * Runs all JmDNS work through ThreadUtils.postToWPThread: each public method of
 * ThreadSafeJmdnsManager posts a Runnable that checks isStarted and then calls the matching method
 * of the nested JmdnsManager. start must run first. It stores the provider, store and registrar,
 * takes a Wi-Fi multicast lock, creates JmDNS on the local address, starts a search and registers
 * the local device-manager service. Calls posted before start, or after a failed start, are
 * dropped and mostly logged as errors. JmdnsManager advertises the local device under the
 * _amzn-wplay._tcp type, with a name built from the sid, uuid, snapshot hash and a sequence
 * number, and listens for peers through a JmdnsServiceListener. stop tears all of this down and
 * clears the fields that start set.
 */
package com.amazon.whisperlink.core.android.explorers;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.MulticastLock;

import com.amazon.whisperlink.core.android.explorers.util.AndroidMdnsUtil;
import com.amazon.whisperlink.core.android.explorers.util.NetworkUtil;
import com.amazon.whisperlink.internal.DescriptionProvider;
import com.amazon.whisperlink.internal.DiscoveryStore;
import com.amazon.whisperlink.internal.Explorer;
import com.amazon.whisperlink.internal.util.DiscoveryUtil;
import com.amazon.whisperlink.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.Map;

public class ThreadSafeJmdnsManager {
  private static final String TAG = "JmdnsManager";
  private static final String JMDNS_EXECUTOR_NAME = "JmdnsExecutor";
  JmdnsManager jmdnsManager;
  /**
   * isStarted is read and written only inside the posted runnables. It is true only after
   * startJmdns succeeded and until stopJmdns has run.
   */
  private boolean isStarted;

  public ThreadSafeJmdnsManager(Context context, Explorer explorer) {
    jmdnsManager = new JmdnsManager(this, context, explorer);
    isStarted = false;
  }
  
  public void addDiscoveryRecord(final Description description) {
    ThreadUtils.postToWPThread("JmdnsManager_addDR", new Runnable() {

      @Override
      public void run() {
        if (!isStarted) {
          Log.error(TAG, "Out of Order addDiscoveryRecord call. This should not happen");
          return;
        }
        jmdnsManager.createOrResetService(description);
      }

    });
  }

  public void clearDiscoveredCache() {
    ThreadUtils.postToWPThread("JmdnsManager_clrCache", new Runnable() {

      @Override
      public void run() {
        if (!isStarted) {
          Log.error(TAG, "Out of Order clearDiscoveredCache call. This should not happen");
          return;
        }
        jmdnsManager.clearDiscoveredCache();
      }

    });

  }

  /**
   * The device-manager check runs on the caller's thread before anything is posted. The posted
   * task unregisters every service, not just the one described.
   */
  public void removeDiscoveryRecord(Description description) {
    if (!WhisperLinkUtil.isDeviceManagerService(description)) {
      Log.warning(TAG, "Description not supported. Cannot remove service for Description: "
          + description);
      return;
    }
    ThreadUtils.postToWPThread("JmdnsManager_remDR", new Runnable() {

      @Override
      public void run() {
        if (!isStarted) {
          Log.error(TAG, "Out of Order removeDiscoveryRecord call. This should not happen");
          return;
        }
        jmdnsManager.unregisterService();
      }

    });
  }

  public void resetSearch(final Device localDevice) {
    ThreadUtils.postToWPThread("JmdnsManager_rstSrch", new Runnable() {

      @Override
      public void run() {
        if (!isStarted) {
          Log.error(TAG, "Out of Order resetSearch call. This should not happen");
          return;
        }
        jmdnsManager.resetSearch(localDevice);
      }

    });
  }

  /**
   * Unlike the other methods, this drops the request silently when not started, because resolves
   * arrive from discovery callbacks that can still come in during a stop.
   */
  public void resolve(final String type, final String name, final String subtype) {
    ThreadUtils.postToWPThread("JmdnsManager_resolve", new Runnable() {

      @Override
      public void run() {
        if (!isStarted) {
          return;
        }
        jmdnsManager.resolve(type, name, subtype);
      }

    });
  }

  public void search(final boolean showAll) {
    ThreadUtils.postToWPThread("JmdnsManager_srch", new Runnable() {

      @Override
      public void run() {
        if (!isStarted) {
          Log.error(TAG, "Out of Order search call. This should not happen");
          return;
        }
        jmdnsManager.doSearch(showAll);
      }

    });
  }

  /**
   * A failed start leaves isStarted false, so a later start call retries the whole setup.
   * doAccountSearch becomes the showAll flag of the first search.
   */
  public void start(final DescriptionProvider descriptionProvider,
      final Registrar.Iface registrar, final boolean doAccountSearch) {

    ThreadUtils.postToWPThread("JmdnsManager_start", new Runnable() {

      @Override
      public void run() {
        if (isStarted) {
          Log.info(TAG, "Ignoring start, already started.");
          return;
        }
        isStarted = jmdnsManager.startJmdns(descriptionProvider,
            descriptionProvider.getDiscoveryStore(), registrar, doAccountSearch);
      }

    });
  }

  /**
   * isStarted is cleared only after stopJmdns returns, so tasks posted behind the stop see the
   * stopped state.
   */
  public void stop() {
    ThreadUtils.postToWPThread("JmdnsManager_stop", new Runnable() {

      @Override
      public void run() {
        if (!isStarted) {
          Log.info(TAG, "Ignoring stop, already stopped.");
          return;
        }
        jmdnsManager.stopJmdns();
        isStarted = false;
      }

    });
  }

  public void stopSearch() {
    ThreadUtils.postToWPThread("JmdnsManager_stopSrch", new Runnable() {

      @Override
      public void run() {
        if (!isStarted) {
          Log.error(TAG, "Out of Order stopSearch call. This should not happen");
          return;
        }
        jmdnsManager.stopSearch();
      }

    });
  }

  /**
   * Holds the JmDNS instance and the registration state. Its methods are private and are reached
   * only from the runnables of the outer class, so its fields need no locks of their own.
   */
  static final class JmdnsManager {
    private static final String LOCAL_TYPE = ".local.";

    private static final String WP_SERVICE_TYPE = "_amzn-wplay._tcp" + LOCAL_TYPE;

    private final Context context;

    private final Explorer explorer;

    private final ThreadSafeJmdnsManager threadSafeJmdnsManager;

    private DescriptionProvider descriptionProvider;

    private JmdnsServiceListener serviceListener;

    private DiscoveryStore discoveryStore;

    private Registrar.Iface registrar;

    private JmDNS jmdns;

    /**
     * Starts at a random value and is advanced by getNextSequence only when the advertised device
     * or snapshot changed. Peers compare sequence numbers to decide whether to fetch the services
     * again.
     */
    private int sequenceNumber = AndroidMdnsUtil.createRandomSequence();

    private MulticastLock multicastLock;

    /**
     * Together with lastUpdatedSnapshot, records the last successful registration. Both are null
     * after unregisterService, which makes the next registration advance the sequence number.
     */
    private Device lastUpdatedDevice;

    private String lastUpdatedSnapshot;

    /**
     * The service type of the listener that is currently registered, so that removeSearchListener
     * can remove exactly that listener before a new one is added.
     */
    private volatile String lastPerformedSearch;

    public JmdnsManager(ThreadSafeJmdnsManager manager, Context context, Explorer explorer) {
      this.context = context;
      this.explorer = explorer;
      threadSafeJmdnsManager = manager;
    }

    /**
     * A lock that is still held is reused. Otherwise a new lock is created, including after a
     * release, which set the field to null.
     */
    private void acquireMulticastLock() {
      if (multicastLock != null && multicastLock.isHeld()) {
        return;
      }
      WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
      multicastLock = wifiManager.createMulticastLock("WP JMDNS Explorer");
      multicastLock.acquire();
      Log.debug(TAG, "Multicast Lock acquired");
    }

    private void clearDiscoveredCache() {
      serviceListener.clearDiscoveredCache();
      jmdns.cleanAllCache();
    }

    /**
     * Each call first unregisters all services and gives up if that throws, then registers the
     * description again. For example, right after unregisterService lastUpdatedDevice is null,
     * device.equals(null) is false, and so the sequence number is advanced. Registering with an
     * unchanged device and snapshot reuses the old sequence.
     */
    private void createOrResetService(final Description description) {
      Log.debug(TAG, "Creating or resetting service for Description: " + description);
      if (!WhisperLinkUtil.isDeviceManagerService(description)) {
        Log.warning(TAG,
            "Description not supported. Unable to create or reset service for Description: "
                + description);
        return;
      }

      try {
        jmdns.unregisterAllServices();
      } catch (Exception e) {
        Log.error(TAG, "Failed unregistering service", e);
        return;
      }
      String snapshot = discoveryStore.getLocalSnapshotHash();
      Device device = WhisperLinkUtil.getLocalDevice(true);
      boolean needsAnnouncement = !device.equals(lastUpdatedDevice)
          || !StringUtil.sameString(lastUpdatedSnapshot, snapshot);
      Log.debug(
          TAG,
          String.format(
              "Last updated snapshot: %s Current snapshot: %s Changed: %s",
              lastUpdatedSnapshot, snapshot, needsAnnouncement));
      registerService(device, description, snapshot, needsAnnouncement);
      // Runs even when registerService skipped or failed the registration.
      discoveryStore.addSelfToHashServiceMap();
    }

    /**
     * With showAll the search targets the account subtype. If there is no account hint the method
     * returns after the old listener was already removed, which leaves no search active. Any
     * exception is logged, not thrown.
     */
    private void doSearch(boolean showAll) {
      try {
        removeSearchListener();
        String subType = null;
        if (showAll) {
          subType = getTypeWithSubType();
        } else {
          subType = WP_SERVICE_TYPE;
        }
        if (subType == null) {
          Log.info(TAG, "Not searching, account hint null or empty");
          return;
        }
        jmdns.addServiceListener(subType, getServiceListener());
        lastPerformedSearch = subType;
      } catch (Exception e) {
        Log.error(TAG, "failed adding service listener", e);
      }
    }

    /**
     * Created once and reused, so that removeServiceListener gets the same object that
     * addServiceListener received.
     */
    private ServiceListener getServiceListener() {
      if (serviceListener == null) {
        serviceListener = new JmdnsServiceListener(explorer, threadSafeJmdnsManager,
            descriptionProvider);
      }
      return serviceListener;
    }

    private String getTypeWithSubType() {
      String accountHint = AndroidMdnsUtil.getAccountHint();
      if (!StringUtil.isEmpty(accountHint)) {
        // For example, the hint abc gives _abc._sub._amzn-wplay._tcp.local., matching the subtype
        // that registerService passes to ServiceInfo.create.
        return '_' + accountHint + "._sub." + WP_SERVICE_TYPE;
      }
      return null;
    }

    /**
     * The sequence number is advanced before the route check, so it moves on even when
     * registration is then skipped for a missing inet route or fails with an IOException. The
     * advertised port is the unsecure port of the inet route.
     */
    private void registerService(Device device, Description description, String snapshot,
        boolean useNextSeq) {
      if (useNextSeq) {
        sequenceNumber = AndroidMdnsUtil.getNextSequence(sequenceNumber);
      }
      Route route;
      if (!device.getRoutes().containsKey("inet")) {
        Log.warning(TAG, "skipping registerService as local device does not contain inet route");
        return;
      }
      route = device.getRoutes().get("inet");
      int port = route.getUnsecurePort();
      String name = AndroidMdnsUtil.compileAvahiServiceName(description.getSid(),
          device.getUuid(), snapshot, sequenceNumber);
      Map<String, String> map = AndroidMdnsUtil.compileAvahiTxtRecordPairs(
          "tcp", null, device, description);
      // Drop empty TXT record values
      for (Iterator<Map.Entry<String, String>> it = map.entrySet().iterator(); it.hasNext();) {
        Map.Entry<String, String> element = it.next();
        if (StringUtil.isEmpty(element.getValue())) {
          it.remove();
        }
      }
      // The account hint is passed as the subtype, and weight and priority are both 0.
      ServiceInfo serviceInfo = ServiceInfo.create(WP_SERVICE_TYPE, name,
          AndroidMdnsUtil.getAccountHint(), port, 0, 0, map);
      try {
        jmdns.registerService(serviceInfo);
        // The last device and snapshot are updated only after a successful registration, so a
        // failure makes the next call count as changed again.
        lastUpdatedSnapshot = snapshot;
        lastUpdatedDevice = device;
        Log.debug(TAG, "Successfully registered. Service Name: " + serviceInfo.getName());
      } catch (IOException e) {
        Log.error(TAG, "Failed to register service", e);
      }
    }

    private void releaseMulticastLock() {
      if (multicastLock != null && multicastLock.isHeld()) {
        multicastLock.release();
        multicastLock = null;
        Log.debug(TAG, "Multicast Lock released");
      }
    }

    /**
     * lastPerformedSearch is cleared only when the removal succeeds. After an exception it keeps
     * the old type and the next search tries to remove that type again.
     */
    private void removeSearchListener() {
      try {
        if (lastPerformedSearch != null) {
          jmdns.removeServiceListener(lastPerformedSearch, getServiceListener());
          lastPerformedSearch = null;
        }
      } catch (Exception e) {
        Log.error(TAG, "failed removing service listener", e);
      }
    }

    /**
     * Without lastUpdatedDevice from an earlier successful registration the search is always
     * reset. unregisterService sets it to null. When the account hint changed, known devices are
     * disabled and the search moves to the new account subtype.
     */
    private void resetSearch(Device otherDevice) {
      boolean update = lastUpdatedDevice == null
          || !StringUtil.sameString(lastUpdatedDevice.getAccountHint(),
          otherDevice.getAccountHint());
      // The first call after start always runs, because a failed or skipped registration leaves
      // lastUpdatedDevice null.
      if (update) {
        Log.debug(TAG, "account hint changed, disable all devices known");
        discoveryStore.disableAllDevices(explorer);
        doSearch(true);
      }
    }

    private void resolve(String serviceType, String name, String subtype) {
      Log.info(TAG, String.format(
          "Requesting to resolve service Service Type: %s Service Name: %s Subtype: %s",
          serviceType, name, subtype));
      jmdns.requestServiceInfo(serviceType, name, subtype);
    }

    private boolean startJmdns(DescriptionProvider provider, DiscoveryStore store,
        Registrar.Iface iface, boolean showAll) {
      // The collaborators are stored before the network check, so they are set even when start
      // returns false.
      descriptionProvider = provider;
      discoveryStore = store;
      registrar = iface;
      if (!NetworkUtil.isWifiOrEthernetConnected(context)) {
        Log.info(TAG, "Ignoring start, network is not connected.");
        return false;
      }
      Log.info(TAG, "Starting JMDNS");
      try {
        acquireMulticastLock();
        // JmDNS is bound to the local IP address that NetworkUtil reports.
        jmdns = JmDNS.create(InetAddress.getByName(NetworkUtil.getLocalIpAddress()));
        doSearch(showAll);
        createOrResetService(WhisperLinkUtil.getDeviceManagerServiceDescription());
      } catch (IOException e) {
        Log.error(TAG, "Failed to initialize JMDNS", e);
        releaseMulticastLock();
        Log.metric(null, "JMDNS_START_FAILURE", Log.LogHandler.Metrics.COUNTER,
            1.0);
        return false;
      }
      return true;
    }

    /**
     * The services are unregistered before JmDNS is closed, so the goodbye announcements can still
     * be sent. The multicast lock is released in finally even if close fails. Discovered devices
     * are then disabled, and the fields are nulled so that only a new start can use this object
     * again.
     */
    private void stopJmdns() {
      unregisterService();
      // Close jmDNS
      try {
        Log.info(TAG, "Stopping JMDNS");
        jmdns.close();
      } catch (IOException e) {
        Log.error(TAG, "Failed to stop JMDNS", e);
        Log.metric(null, "JMDNS_STOP_FAILURE",
            Log.LogHandler.Metrics.COUNTER, 1.0);
      } finally {
        releaseMulticastLock();
      }
      // Update the Discovery Store with disabled entries.
      DiscoveryUtil.disableDiscoveredDevices(explorer, descriptionProvider, registrar);
      jmdns = null;
      descriptionProvider = null;
      discoveryStore = null;
      registrar = null;
    }

    /**
     * searchComplete is reported even if the listener removal threw, because removeSearchListener
     * catches the exception.
     */
    private void stopSearch() {
      removeSearchListener();
      descriptionProvider.searchComplete(explorer);
    }

    private void unregisterService() {
      // Cleared before the call that can fail, so the next createOrResetService always advances
      // the sequence number.
      lastUpdatedDevice = null;
      lastUpdatedSnapshot = null;
      try {
        jmdns.unregisterAllServices();
      } catch (Exception e) {
        Log.error(TAG, "failed unregistering service", e);
      }
    }

  }
}
