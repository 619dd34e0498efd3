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

public final class BonjourManager implements Callback {
	private static BonjourManager instance = null;
	private Context context = null;
	private gkc jmdns = null;
	private Handler handler = null;
	private HandlerThread handlerThread = null;

	private ArrayList<gkf> services = new ArrayList<gkf>();
	private ArrayList<ListenerEntry> listeners = new ArrayList<ListenerEntry>();

	private static final String TAG = "BonjourManager";

	private BonjourManager(Context context) {
		this.context = context;
		handlerThread = new HandlerThread(TAG);
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper(), this);
	}

	private gkc ensureJmDNS(boolean create) {
		InetAddress ip = NetworkUtils.getLocalAddress(context);
		if (ip == null)
			return null;

		try {
			if ((jmdns == null && create)
					|| (jmdns != null && !jmdns.a().equals(ip))) {
				if (jmdns != null)
					jmdns.close();

				jmdns = gkc.a(ip, ip.getHostAddress().replace(".", "-"));

				// Re-register copies of all known services on the new instance
				ArrayList<gkf> l = new ArrayList<gkf>();
				Iterator<gkf> it = services.iterator();
				while (it.hasNext()) {
					gkf s = it.next().t();
					jmdns.a(s);
					it.remove();
					l.add(s);
				}
				services = l;

				for (ListenerEntry listener : listeners)
					jmdns.a(listener.type, listener.listener);
			}
		} catch (Exception e) {
			Log.e(TAG, "JmDNS create error", e);
			jmdns = null;
		} catch (Error err) {
			Log.e(TAG, "JmDNS create error", err);
			jmdns = null;
		}

		return jmdns;
	}

	public final static BonjourManager getInstance(Context context) {
		synchronized (BonjourManager.class) {
			if (instance == null)
				instance = new BonjourManager(context.getApplicationContext());
		}
		return instance;
	}

	public static void shutdown() {
		synchronized (BonjourManager.class) {
			if (instance != null)
				instance.sendRefresh();
		}
	}

	private static class ListenerEntry {
		ListenerEntry(String t, gkg l) {
			type = t;
			listener = l;
		}

		final String type;
		final gkg listener;
	}

	private void closeIfUnused() {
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

	public void requestServiceInfo(gke event) {
		handler.sendMessage(handler.obtainMessage(7, event.d()));
	}

	public void registerService(gkf service) {
		if (service == null)
			throw new IllegalArgumentException("null argument");

		handler.sendMessage(handler.obtainMessage(1, service));
	}

	public void addServiceListener(String type, gkg listener) {
		addServiceListener(type, listener, false);
	}

	public void addServiceListener(String type, gkg listener,
			boolean alwaysNew) {
		if (type == null || listener == null)
			throw new IllegalArgumentException("null argument");

		ListenerEntry l = new ListenerEntry(type, listener);
		if (!alwaysNew) {
			synchronized (listeners) {
				if (listeners.contains(l))
					return;
			}
		}

		Message m = handler.obtainMessage(3, l);
		m.arg1 = alwaysNew ? 1 : 0;
		handler.sendMessage(m);
	}

	public void nudgeService(gkf service) {
		if (service == null)
			throw new IllegalArgumentException("null argument");

		handler.sendMessage(handler.obtainMessage(5, service));
	}

	public void removeServiceListener(String type, gkg listener) {
		if (type == null || listener == null)
			throw new IllegalArgumentException("null argument");

		ListenerEntry l = new ListenerEntry(type, listener);
		handler.sendMessage(handler.obtainMessage(4, l));
	}

	public void unregisterService(gkf service) {
		if (service == null)
			throw new IllegalArgumentException("null argument");

		handler.sendMessage(handler.obtainMessage(2, service));
	}

	@Override
	public boolean handleMessage(Message msg) {
		final gkf service = (msg.obj instanceof gkf) ? ((gkf) msg.obj) : null;
		final ListenerEntry listener = (msg.obj instanceof ListenerEntry) ? ((ListenerEntry) msg.obj)
				: null;

		switch (msg.what) {
		case 1: // REGISTER_SERVICE
			if (services.contains(service))
				break;

			gkc jm = ensureJmDNS(true);
			if (jm == null) {
				Log.e(TAG, "REGISTER_SERVICE: null JmDNS");
				break;
			}

			try {
				services.add(service);
				jm.a(service);
			} catch (Exception e) {
				Log.e(TAG, "registerService error", e);
			}

			break;
		case 2: // UNREGISTER_SERVICE
			if (services.contains(service)) {
				jm = ensureJmDNS(false);
				if (jm != null) {
					try {
						jm.b(service);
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
				if (msg.arg1 == 1 && listeners.contains(listener))
					jm.b(listener.type, listener.listener);
				jm.a(listener.type, listener.listener);
				listeners.add(listener);
			} catch (Exception e) {
				Log.e(TAG, "addServiceListener error", e);
			}
			break;
		case 4: // REMOVE_LISTENER
			jm = ensureJmDNS(false);
			if (jm != null) {
				try {
					jm.b(listener.type, listener.listener);
					listeners.remove(listener);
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
					if (((gkq) service).u() == jm) {
						jm.b(service);
						SystemClock.sleep(2000);
						jm.a(service);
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
					jm.a(service.b(), service.c(), true);
				} catch (Exception e) {
					Log.e(TAG, "requestServiceInfo error", e);
				}
			} else
				Log.e(TAG, "REQUEST_INFO: null JmDNS");
			break;
		default:
			return false;
		}

		return true;
	}
}
