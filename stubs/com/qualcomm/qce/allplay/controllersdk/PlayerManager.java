// Stand-in for the AllPlay controller SDK's player manager (the SDK is not served). The SDK's native
// library (AllJoyn) can't be had, and the stand-in runs without it: once started, getPlayers() finds
// the speakers (Player) at the addresses the system property "allplay.devices" names (host:port,
// comma-separated), each that answers. It keeps the onboardees that OnboardingManager finds and hands
// the connection and onboarding states on to a listener, on its own handler thread.
package com.qualcomm.qce.allplay.controllersdk;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlayerManager {
    public interface Listener {
        void onConnectionStateChanged(IOnboardee onboardee, ConnectionState state);

        void onOnboardingStateChanged(String deviceId, OnboardingState state);
    }

    private static PlayerManager instance;

    private final Handler handler;
    private final List<IOnboardee> onboardees = new CopyOnWriteArrayList<>();
    private volatile Listener listener;
    private boolean startedNative;
    private boolean startedByCalls;

    private PlayerManager() {
        HandlerThread thread = new HandlerThread("AllPlay");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static synchronized PlayerManager getInstance() {
        if (instance == null) instance = new PlayerManager();
        return instance;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public List<IOnboardee> getOnboardees() {
        return onboardees;
    }

    void addOnboardee(IOnboardee onboardee) {
        onboardees.add(onboardee);
    }

    void removeOnboardee(IOnboardee onboardee) {
        onboardees.remove(onboardee);
    }

    /** Starts the manager (no native library is loaded). */
    public boolean startManager() {
        startedByCalls = true;
        startedNative = true;
        return true;
    }

    /** The speakers that answer now; none while the manager is stopped. */
    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        String devices = System.getProperty("allplay.devices");
        if (!startedNative || devices == null) return players;
        for (String device : devices.split(",")) {
            Player player = Player.find(device.substring(0, device.lastIndexOf(':')), Integer.parseInt(device.substring(device.lastIndexOf(':') + 1)));
            if (player != null) players.add(player);
        }
        return players;
    }

    public void stopManager() {
        startedNative = false;
        startedByCalls = false;
    }

    boolean isStartedNative() {
        return startedNative;
    }

    boolean startedByCalls() {
        return startedByCalls;
    }

    void connectionStateChanged(IOnboardee onboardee, ConnectionState state) {
        Listener l = listener;
        if (l != null) l.onConnectionStateChanged(onboardee, state);
    }

    void onboardingStateChanged(String deviceId, OnboardingState state) {
        Listener l = listener;
        if (l != null) l.onOnboardingStateChanged(deviceId, state);
    }
}
