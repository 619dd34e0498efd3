/*
 * Tracks open connections through a process-wide singleton and periodically asks each tracked
 * connection to close itself if it is idle. startTracking adds a connection and lazily starts a
 * shared Timer. stopTracking removes it and cancels the timer once the set is empty, and the
 * timer's task checks a snapshot of the set every check period. start registers for system time
 * changes, which are forwarded to every tracked connection. shutDown deregisters, cancels the
 * timer, and closes and forgets all tracked connections, with timer creation and cancellation
 * serialized on timerLock.
 */
package com.amazon.whisperlink.impl;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.annotation.Nullable;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.platform.listener.TimeChangeEventListener;
import com.amazon.whisperlink.thrift.ConnectionV2;
import com.amazon.whisperlink.util.ConnectionOptions;
import com.amazon.whisperlink.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Manager which will track which @Connection objects are
 * open. It has an internal thread which will
 * check and close connections which the number of idle seconds
 * passed as an argument.
 */
public class ConnectionManager implements TimeChangeEventListener {
    private final static String TAG = "ConnectionManager";
    /**
     * Serves as both the delay before the first idle check and the period between checks; 2 * 60 *
     * 1000 gives 120000 ms.
     */
    private final static int DEFAULT_SCHEDULE_TIME_IN_MILLIS = 2 * 60 * 1000; // 2 minutes
    /** Idle timeout value for connections that are never auto-closed; such connections are not tracked. */
    private final static int NO_IDLE_TIMEOUT = Integer.parseInt("-1");

    /**
     * Iterating this synchronized set requires holding the set's own monitor, which
     * handleSystemTimeChange and CloseConnectionTask do.
     */
    private Set<ConnectionV2> managedConnections = Collections.synchronizedSet(new HashSet<ConnectionV2>());
    @Concurrency.GuardedBy("timerLock")
    private Timer timer;
    /**
     * Set only in the constructor, so every timer uses the same delay and period.
     */
    private int checkFrequency;

    private final Object timerLock = new Object();

    private ConnectionManager() {
        checkFrequency = DEFAULT_SCHEDULE_TIME_IN_MILLIS;
    }

    /**
     * Cancels the timer if not cancelled already.
     */
    private void cancelTimer() {
        // Setting timer to null after cancel lets a later setUpTimer create a fresh Timer, because
        // a cancelled java.util.Timer cannot schedule new tasks.
        synchronized (timerLock) {
            if (timer != null) {
                timer.cancel();
                timer = null;
                Log.debug(TAG, "canceled timer");
            }
        }
    }

    /**
     * Closes all the connection in the provided set.
     */
    private void closeAllConnections(Set<ConnectionV2> connections) {
        // Each close is wrapped on its own, so one failing connection does not stop the rest from
        // being closed.
        synchronized (connections) {
            for (ConnectionV2 connection : connections) {
                try {
                    connection.close();
                } catch (Exception e) {
                    Log.warning(TAG, "Error closing all connections", e);
                }
            }
        }

    }

    public static ConnectionManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Set up an internal timer thread which will wake up periodically
     * and close idle connections.
     */
    private void setUpTimer() {
        // A timer is created only when none exists, so repeated startTracking calls share one
        // timer thread, and its first check runs checkFrequency ms after creation.
        synchronized (timerLock) {
            if (timer == null) {
                timer = new Timer();
                timer.scheduleAtFixedRate(new CloseConnectionTask(), checkFrequency, checkFrequency);
                Log.debug(TAG, "scheduled timer to run every " + checkFrequency);
            }
        }
    }

    @Override
    public void handleSystemTimeChange() {
        Log.debug(TAG, "Sytem time changed");
        synchronized (managedConnections) {
            for (ConnectionV2 connection : managedConnections) {
                connection.handleSystemTimeChange();
            }
        }
    }

    public void shutDown() {
        PlatformManager.getPlatformManager().deregisterListener(this);
        cancelTimer();
        // Closing iterates a copy taken before clear(), so the tracked set is emptied only after a
        // close has been attempted on every connection.
        closeAllConnections(new HashSet<>(managedConnections));
        managedConnections.clear();
    }

    public void start() {
        PlatformManager.getPlatformManager().registerListener(this);
    }

    public void startTracking(@NotNull ConnectionV2 connection,
                              @Nullable ConnectionOptions connectionOptions) {
        // A null options object still counts as tracked; only an idle timeout of exactly -1 skips
        // tracking, and then no timer is started either.
        if (connectionOptions == null || connectionOptions.getIdleTimeout() != NO_IDLE_TIMEOUT) {
            // Adding and starting the timer under timerLock pairs with the empty check in
            // stopTracking: either the check sees the new connection, or the timer it cancels is
            // recreated right after.
            synchronized (timerLock) {
                managedConnections.add(connection);
                setUpTimer();
            }
        }
    }

    public void stopTracking(@NotNull ConnectionV2 connection) {
        managedConnections.remove(connection);
        synchronized (timerLock) {
            // Cancelling when the last connection leaves stops the timer thread; the next
            // startTracking recreates it.
            if (managedConnections.isEmpty()) {
                cancelTimer();
            }
        }
    }

    /**
     * The holder class defers creating the instance until getInstance first touches it, and class
     * initialization guarantees it is created once even across threads.
     */
    static class SingletonHolder {
        private static final ConnectionManager INSTANCE = new ConnectionManager();

        private SingletonHolder() {}
    }

    /**
     * Iterate through managed connections and close stale
     * connections.
     */
    class CloseConnectionTask extends TimerTask {
        private CloseConnectionTask() {}

        @Override
        public void run() {
            Set<ConnectionV2> managedConnectionsCopy;
            // Copying under the set's lock and checking outside it keeps the lock short and lets
            // other threads add or remove connections while checkAndAutoClose runs.
            synchronized (managedConnections) {
                managedConnectionsCopy = new HashSet<>(managedConnections);
            }
            for (ConnectionV2 connection : managedConnectionsCopy) {
                connection.checkAndAutoClose();
            }
            Log.debug(TAG, "CloseConnectionTask completed: " +
                    "new set =" + managedConnections);
        }

    }
}
