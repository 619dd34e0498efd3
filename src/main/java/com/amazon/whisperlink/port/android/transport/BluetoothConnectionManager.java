package com.amazon.whisperlink.port.android.transport;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.amazon.whisperlink.util.NotSupportedException;

import java.util.ArrayList;

/**
 * This class is an interface to bluetooth. It tracks the discoverability,
 * enabled state of the adapter and connection state of the adapter.
 * 
 */
public class BluetoothConnectionManager {
    private BluetoothAdapter mBtAdapter;
    private ArrayList<BTListener> listeners;
    private boolean isEnabled;
    private boolean isConnected;
    private Context ctx;
    private BroadcastReceiver receiver;

    /**
     * Constructor that takes in a context so the manager can hook into the
     * broadcast receiver.
     * 
     * @param ctx
     * @throws NotSupportedException
     */
    public BluetoothConnectionManager(Context ctx) throws NotSupportedException {
        try {
            // All failures, including the deliberate null checks, are rethrown as
            // NotSupportedException. An adapter with no address is treated as unsupported.
            mBtAdapter = BluetoothAdapter.getDefaultAdapter();
            listeners = new ArrayList<BluetoothConnectionManager.BTListener>();
            isEnabled = false;
            isConnected = false;
            this.ctx = ctx;
            if (mBtAdapter == null) {
                throw new NullPointerException();
            }
            if (mBtAdapter.getAddress() == null)
                throw new NullPointerException();
        } catch (Exception e) {
            throw new NotSupportedException("Bluetooth not supported on this device.");
        }
    }

    /**
     * Runs callbacks on the thread that delivers the broadcasts, and only while registered through
     * start().
     */
    class BluetoothEventReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                deviceFound((BluetoothDevice) intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                discoverStart();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                discoverFinished();
            } else if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)) {
                int mode = intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE, -1);
                int lastMode = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_SCAN_MODE, -1);
                // Only a move out of connectable-discoverable mode counts. A change between other
                // modes gives no callback.
                if (lastMode == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE
                        && mode != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
                    discoverableFinished();
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (state == BluetoothAdapter.STATE_OFF) {
                    // bluetooth has been turned off
                    deviceSetEnabled(false);
                } else if (state == BluetoothAdapter.STATE_ON) {
                    // bluetooth has been turned on
                    deviceSetEnabled(true);
                }
            } else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
                // The device is passed only on connect. Disconnect passes null, and intermediate
                // connection states are ignored.
                if (state == BluetoothAdapter.STATE_CONNECTED) {
                    BluetoothDevice device = intent
                            .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    deviceConnected(true, device);

                } else if (state == BluetoothAdapter.STATE_DISCONNECTED) {
                    deviceConnected(false, null);
                }
            }
        }
    }

    /**
     * Gets the underlying BluetoothAdapter used to communicate to the
     * BluetoothService.
     * 
     * @return
     */
    public BluetoothAdapter getBluetoothAdapter() {
        return mBtAdapter;
    }

    /**
     * Returns true if we are connected to a bluetooth device.
     * 
     * @return
     */
    public boolean isConnected() {
        synchronized (this) {
            return isConnected;
        }
    }

    /**
     * Returns true if we are discoverable.
     * 
     * @return
     */
    public boolean isDiscoverable() {
        synchronized (this) {
            // Reads the adapter live on each call, unlike isConnected and isEnabled, which only
            // reflect broadcasts.
            return mBtAdapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE;
        }
    }

    /**
     * Returns true if bluetooth is enabled.
     * 
     * @return
     */
    public boolean isEnabled() {
        synchronized (this) {
            // Starts false and changes only when a state broadcast arrives after start(), so it
            // can be false while the adapter is already on.
            return isEnabled;
        }
    }

    /**
     * Returns true if we are currently scanning for other bluetooth devices.
     * 
     * @return
     */
    public boolean isSearching() {
        synchronized (this) {
            return mBtAdapter.isDiscovering();
        }
    }

    private void deviceConnected(boolean state, BluetoothDevice device) {
        // Listeners are called while this lock is held. Other threads calling any locked method
        // wait until every callback returns. A callback that registers or deregisters changes the
        // list during the iteration.
        synchronized (this) {
            isConnected = state;
            for (BTListener listener : listeners) {
                listener.connected(state, device);
            }
        }
    }

    private void deviceFound(BluetoothDevice newDevice) {
        synchronized (this) {
            for (BTListener listener : listeners) {
                listener.deviceFound(newDevice);
            }
        }
    }

    private void deviceSetEnabled(boolean state) {
        synchronized (this) {
            isEnabled = state;
            for (BTListener listener : listeners) {
                listener.setEnabled(state);
            }
        }
    }

    private void discoverFinished() {
        synchronized (this) {
            for (BTListener listener : new ArrayList<BTListener>(listeners)) {
                listener.discoveryStopped();
            }
        }
    }

    private void discoverStart() {
        synchronized (this) {
            for (BTListener listener : listeners) {
                listener.discoveryStarted();
            }
        }
    }

    private void discoverableFinished() {
        synchronized (this) {
            for (BTListener listener : listeners) {
                listener.discoverableFinished();
            }
        }
    }

    /**
     * Allows for the unregistering of a BTListener.
     * 
     * @param btListener
     */
    public void deregisterListener(BTListener btListener) {
        synchronized (this) {
            // Removes one occurrence; a listener added twice must be removed twice.
            listeners.remove(btListener);
        }
    }

    /**
     * This is a interface meant to be implemented when you want to listen for
     * bluetooth state changes. The largest reason for this is being notified
     * when devices ar found and when the connection state changes.
     * 
     */
    public interface BTListener {
        /**
         * Called when a device has been found. Not fully paired with it.
         * 
         * @param newDevice
         */
        public void deviceFound(BluetoothDevice newDevice);

        /**
         * Notification that a device has connected to the adapter.
         * 
         * @param state
         * @param device
         */
        public void connected(boolean state, BluetoothDevice device);

        /**
         * Notification that discoverability has exitted.
         */
        public void discoverableFinished();

        /**
         * Notification that discovery has started.
         */
        public void discoveryStarted();

        /**
         * Notification that discovery of other devices has stopped.
         */
        public void discoveryStopped();

        /**
         * Notification that bluetooth has been enabled or disabled. isEnabled
         * will now return the given state.
         * 
         * @param state
         */
        public void setEnabled(boolean state);
    }

    /**
     * Calls the Intent that tell Android to start asking to be discoverable.
     * The user will be prompted and at that point the state of discoverability
     * changes.
     */
    public void setDiscoverable() {
        Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        // Requests 300 seconds of discoverability. Leaving the mode is reported through
        // discoverableFinished once start() is active.
        discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
        // Needed because ctx need not be an Activity, and starting an activity from another
        // context requires a new task.
        discoverableIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(discoverableIntent);
    }

    /**
     * Sets up all the required receivers to hear from Bluetooth and calling
     * registerListener will start calling the correct functions.
     */
    public void start() {
        synchronized (this) {
            // A second start is a no-op; the filter must cover every action BluetoothEventReceiver
            // handles.
            if (receiver == null) {
                receiver = new BluetoothEventReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                filter.addAction(BluetoothDevice.ACTION_FOUND);
                filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
                filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                ctx.registerReceiver(receiver, filter);
            }
        }
    }

    /**
     * Turns off listening for the different Android Bluetooth broadcasts.
     */
    public void stop() {
        synchronized (this) {
            if (receiver != null) {
                // Must be the same ctx that registered the receiver. Clearing the field lets
                // start() register again.
                ctx.unregisterReceiver(receiver);
                receiver = null;
            }
        }
    }

    /**
     * Allows for the registering of a BTListener.
     * 
     * @param btListener
     */
    public void registerListener(BTListener btListener) {
        synchronized (this) {
            // Duplicates are allowed, and each copy is notified.
            listeners.add(btListener);
        }
    }
}
