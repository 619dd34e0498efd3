/*
 * Keeps one shared JmDNS instance for the device's Wi-Fi address and routes every service
 * registration and browse-listener change through a single background HandlerThread. The public
 * methods only check their arguments and post numbered messages. handleMessage runs those messages
 * one at a time on that thread, so jmdns and services are touched only there. listeners is also
 * read by callers, so it is guarded by its own lock. ensureJmDNS creates the instance lazily,
 * rebuilds it when the address changes and replays the known services and listeners onto it,
 * closeIfUnused drops it once nothing is registered, and shutdown posts a final message that
 * clears everything and stops the thread.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;
import javax.jmdns.impl.ServiceInfoImpl;

public final class BonjourManager implements Callback {
	/**
	 * Process-wide singleton, created by getInstance and cleared by shutdown, both under the class
	 * lock.
	 */
	private static BonjourManager instance = null;
	private Context context = null;
	private JmDNS jmdns = null;
	private Handler handler = null;
	private HandlerThread handlerThread = null;

	/**
	 * Services currently registered with jmdns; ensureJmDNS swaps them for their clones whenever
	 * it rebuilds the instance.
	 */
	private ArrayList<ServiceInfo> services = new ArrayList<ServiceInfo>();
	/**
	 * Listener entries to replay onto a rebuilt jmdns; addServiceListener reads this on caller
	 * threads, hence the synchronized blocks around it.
	 */
	private ArrayList<ListenerEntry> listeners = new ArrayList<ListenerEntry>();

	private static final String TAG = "BonjourManager";

	private BonjourManager(Context context) {
		this.context = context;
		handlerThread = new HandlerThread(TAG);
		handlerThread.start();
		// The manager itself is the Handler callback, so every message below is handled on
		// handlerThread in the order it was posted.
		handler = new Handler(handlerThread.getLooper(), this);
	}

	/**
	 * Returns the current JmDNS, or null when NetUtils.getWifiAddress gives no address or creation
	 * fails. With create false it never makes a first instance, but it still rebuilds an existing
	 * one whose address no longer matches.
	 */
	private JmDNS ensureJmDNS(boolean create) {
		InetAddress ip = NetUtils.getWifiAddress(context);
		if (ip == null)
			return null;

		try {
			if ((jmdns == null && create)
					|| (jmdns != null && !jmdns.getInetAddress().equals(ip))) {
				if (jmdns != null)
					jmdns.close();

				jmdns = JmDNS.create(ip, ip.getHostAddress().replace(".", "-"));

				// Re-register copies of all known services on the new instance
				ArrayList<ServiceInfo> l = new ArrayList<ServiceInfo>();
				Iterator<ServiceInfo> it = services.iterator();
				while (it.hasNext()) {
					ServiceInfo s = it.next().clone();
					jmdns.registerService(s);
					it.remove();
					l.add(s);
				}
				services = l;

				// Listeners are re-attached so browsing continues on the new address.
				for (ListenerEntry listener : listeners)
					jmdns.addServiceListener(listener.type, listener.listener);
			}
		} catch (Exception e) {
			Log.e(TAG, "JmDNS create error", e);
			// Resetting to null makes the next call try a fresh create.
			jmdns = null;
		} catch (Error err) {
			Log.e(TAG, "JmDNS create error", err);
			jmdns = null;
		}

		return jmdns;
	}

	/**
	 * Stores the application context, so the singleton does not keep the caller's own context,
	 * such as an Activity, alive.
	 */
	public final static BonjourManager getInstance(Context context) {
		synchronized (BonjourManager.class) {
			if (instance == null)
				instance = new BonjourManager(context.getApplicationContext());
		}
		return instance;
	}

	public static void shutdown() {
		synchronized (BonjourManager.class) {
			if (instance != null) {
				// The clearing runs on the handler thread after any messages already queued;
				// nulling instance at once means a later getInstance builds a new manager with its
				// own thread.
				instance.handler.sendMessage(instance.handler.obtainMessage(8));
				instance = null;
			}
		}
	}

	private static class ListenerEntry {
		ListenerEntry(String t, ServiceListener l) {
			type = t;
			listener = l;
		}

		final String type;
		final ServiceListener listener;

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof ListenerEntry))
				return false;
			ListenerEntry e = (ListenerEntry) o;
			// Value equality lets the fresh entries built by addServiceListener and
			// removeServiceListener match stored ones in contains and remove.
			return type.equals(e.type) && listener.equals(e.listener);
		}

		@Override
		public int hashCode() {
			return type.hashCode() * 31 + listener.hashCode();
		}
	}

	private void closeIfUnused() {
		// Closes only when both lists are empty, for example after the last listener is removed
		// while no services are registered.
		if (listeners.size() + services.size() <= 0 && jmdns != null) {
			try {
				jmdns.close();
			} catch (Exception e) {
				Log.e(TAG, "JmDNS close error", e);
			}
			jmdns = null;
		}
	}

	private void sendRefresh() {
		handler.sendMessage(handler.obtainMessage(6));
	}

	public void requestServiceInfo(ServiceEvent event) {
		handler.sendMessage(handler.obtainMessage(7, event.getInfo()));
	}

	public void registerService(ServiceInfo service) {
		if (service == null)
			throw new IllegalArgumentException("null argument");

		handler.sendMessage(handler.obtainMessage(1, service));
	}

	public void addServiceListener(String type, ServiceListener listener) {
		addServiceListener(type, listener, false);
	}

	public void addServiceListener(String type, ServiceListener listener,
			boolean alwaysNew) {
		if (type == null || listener == null)
			throw new IllegalArgumentException("null argument");

		ListenerEntry l = new ListenerEntry(type, listener);
		if (!alwaysNew) {
			synchronized (listeners) {
				// Skips posting a duplicate; alwaysNew bypasses this check so the listener gets
				// re-attached.
				if (listeners.contains(l))
					return;
			}
		}

		Message m = handler.obtainMessage(3, l);
		// arg1 carries alwaysNew to the handler, where 1 means detach first and then attach again.
		m.arg1 = alwaysNew ? 1 : 0;
		handler.sendMessage(m);
	}

	public void nudgeService(ServiceInfo service) {
		if (service == null)
			throw new IllegalArgumentException("null argument");

		handler.sendMessage(handler.obtainMessage(5, service));
	}

	public void removeServiceListener(String type, ServiceListener listener) {
		if (type == null || listener == null)
			throw new IllegalArgumentException("null argument");

		ListenerEntry l = new ListenerEntry(type, listener);
		handler.sendMessage(handler.obtainMessage(4, l));
	}

	public void unregisterService(ServiceInfo service) {
		if (service == null)
			throw new IllegalArgumentException("null argument");

		handler.sendMessage(handler.obtainMessage(2, service));
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Each message carries either a ServiceInfo or a ListenerEntry in obj, and the other local
		// stays null.
		final ServiceInfo service = (msg.obj instanceof ServiceInfo) ? ((ServiceInfo) msg.obj) : null;
		final ListenerEntry listener = (msg.obj instanceof ListenerEntry) ? ((ListenerEntry) msg.obj)
				: null;

		switch (msg.what) {
		case 1: // REGISTER_SERVICE
			// Already registered: nothing to do, and no JmDNS is created for it.
			if (services.contains(service))
				break;

			JmDNS jm = ensureJmDNS(true);
			if (jm == null) {
				Log.e(TAG, "REGISTER_SERVICE: null JmDNS");
				break;
			}

			try {
				jm.registerService(service);
				services.add(service);
			} catch (Exception e) {
				Log.e(TAG, "registerService error", e);
			}

			break;
		case 2: // UNREGISTER_SERVICE
			if (services.contains(service)) {
				// false means unregistering never creates an instance; if none exists, the service
				// stays in the list.
				jm = ensureJmDNS(false);
				if (jm != null) {
					try {
						jm.unregisterService(service);
						services.remove(service);
						closeIfUnused();
					} catch (Exception e) {
						Log.e(TAG, "unregisterService error", e);
					}
				} else
					Log.e(TAG, "UNREGISTER_SERVICE: null JmDNS");
			}
			break;
		case 3: // ADD_LISTENER
			jm = ensureJmDNS(true);
			if (jm == null) {
				Log.e(TAG, "ADD_LISTENER called with null JmDNS");
				break;
			}
			try {
				// With alwaysNew, an entry that is already known is removed from JmDNS before it
				// is added again.
				if (msg.arg1 == 1 && listeners.contains(listener))
					jm.removeServiceListener(listener.type, listener.listener);
				jm.addServiceListener(listener.type, listener.listener);
				synchronized (listeners) {
					listeners.add(listener);
				}
			} catch (Exception e) {
				Log.e(TAG, "addServiceListener error", e);
			}
			break;
		case 4: // REMOVE_LISTENER
			jm = ensureJmDNS(false);
			if (jm != null) {
				try {
					jm.removeServiceListener(listener.type, listener.listener);
					synchronized (listeners) {
						listeners.remove(listener);
					}
					closeIfUnused();
				} catch (Exception e) {
					Log.e(TAG, "removeServiceListener error", e);
				}
			} else
				Log.e(TAG, "REMOVE_LISTENER: null JmDNS");
			break;
		case 5: // NUDGE_SERVICE
			jm = ensureJmDNS(false);
			if (jm != null) {
				try {
					// Only nudges a service registered on the current instance. The unregister,
					// two-second pause and register all run on the handler thread, so every other
					// queued message waits for them.
					if (((ServiceInfoImpl) service).getDns() == jm) {
						jm.unregisterService(service);
						SystemClock.sleep(2000);
						jm.registerService(service);
					}
				} catch (Exception e) {
					Log.e(TAG, "nudge error", e);
				}
			} else
				Log.e(TAG, "NUDGE_SERVICE: null JmDNS");
			break;
		case 6: // REFRESH
			ensureJmDNS(false);
			break;
		case 7: // REQUEST_INFO
			jm = ensureJmDNS(false);
			if (jm != null) {
				try {
					jm.requestServiceInfo(service.getType(), service.getName(), true);
				} catch (Exception e) {
					Log.e(TAG, "requestServiceInfo error", e);
				}
			} else
				Log.e(TAG, "REQUEST_INFO: null JmDNS");
			break;
		case 8: // SHUTDOWN
			// Emptying both lists first lets closeIfUnused close jmdns; quitSafely then lets
			// messages that are already due finish before the thread stops.
			services.clear();
			synchronized (listeners) {
				listeners.clear();
			}
			closeIfUnused();
			handlerThread.quitSafely();
			break;
		default:
			// Unknown codes are reported to the Handler as not handled.
			return false;
		}

		return true;
	}
}
