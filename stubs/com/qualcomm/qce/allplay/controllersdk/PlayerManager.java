// Stand-in for the AllPlay controller SDK's player manager (the SDK is not served). The SDK's native
// library (AllJoyn) can't be had: startManager() reports that it failed to load, so no speaker is
// ever found through it. It keeps the onboardees that OnboardingManager finds and hands the
// connection and onboarding states on to a listener, on its own handler thread.
package com.qualcomm.qce.allplay.controllersdk;

import android.os.Handler;
import android.os.HandlerThread;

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

    /** Loads the SDK's native library; false when it can't be loaded. */
    public boolean startManager() {
        startedByCalls = true;
        try {
            System.loadLibrary("alljoyn_java");
            startedNative = true;
        } catch (UnsatisfiedLinkError e) {
            startedNative = false;
        }
        return startedNative;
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
