// Stand-in for the support library's RemotePlaybackClient (mediarouter-v7 is not served), with
// its callbacks ItemActionCallback, SessionActionCallback and StatusCallback. Requests
// go, one at a time on a worker thread, to the route's controller (MediaRouteManager.RouteController),
// which talks to the device; results and errors come back through the callbacks on that thread. While
// an item plays, the status the route publishes (its controller's status, read each second) goes to
// the status callback whenever its state changes, up to the item's end, as the support library's
// client delivers a provider's item status updates.
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class RemotePlaybackClient {
    public abstract static class ItemActionCallback {
        public void onResult(Bundle data, String sessionId, MediaSessionStatus sessionStatus, String itemId, MediaItemStatus itemStatus) {
        }

        public void onError(String error, int code, Bundle data) {
        }
    }

    public abstract static class SessionActionCallback {
        public void onResult(Bundle data, String sessionId, MediaSessionStatus sessionStatus) {
        }

        public void onError(String error, int code, Bundle data) {
        }
    }

    public abstract static class StatusCallback {
        public void onSessionStatusChanged(Bundle data, String sessionId, MediaSessionStatus sessionStatus) {
        }

        public void onItemStatusChanged(Bundle data, String sessionId, MediaSessionStatus sessionStatus, String itemId, MediaItemStatus itemStatus) {
        }
    }

    private interface Request {
        void run() throws Exception;
    }

    private final MediaRouteManager.RouteController controller;
    private final boolean sessions;
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> updates;
    private int lastState = -1;
    private volatile StatusCallback statusCallback;
    private volatile String sessionId;
    private volatile String itemId;

    public RemotePlaybackClient(Context context, MediaRouter.RouteInfo route) {
        controller = route.route.getController();
        sessions = route.supportsControlAction("android.media.intent.category.REMOTE_PLAYBACK", "android.media.intent.action.START_SESSION");
    }

    public void setStatusCallback(StatusCallback statusCallback) {
        this.statusCallback = statusCallback;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean hasSession() {
        return sessionId != null;
    }

    /** Whether the route keeps sessions (takes START_SESSION). */
    public boolean isSessionManagementSupported() {
        return sessions;
    }

    /** play */
    public void play(final Uri uri, final String mimeType, Bundle metadata, final long positionMs, Bundle extras, final ItemActionCallback callback) {
        item(callback, () -> {
            controller.play(uri, mimeType, positionMs);
            itemId = UUID.randomUUID().toString();
            follow(true);
        });
    }

    /** seek */
    public void seek(String itemId, final long positionMs, Bundle extras, final ItemActionCallback callback) {
        item(callback, () -> controller.seek(positionMs));
    }

    /** pause */
    public void pause(Bundle extras, SessionActionCallback callback) {
        session(callback, controller::pause);
    }

    /** resume */
    public void resume(Bundle extras, SessionActionCallback callback) {
        session(callback, controller::resume);
    }

    /** stop: the item is gone */
    public void stop(Bundle extras, SessionActionCallback callback) {
        session(callback, () -> {
            controller.stop();
            itemId = null;
            follow(false);
        });
    }

    /** startSession */
    public void startSession(final Bundle extras, SessionActionCallback callback) {
        session(callback, () -> {
            controller.startSession(extras);
            sessionId = UUID.randomUUID().toString();
        });
    }

    /** endSession */
    public void endSession(Bundle extras, SessionActionCallback callback) {
        session(callback, () -> {
            controller.stop();
            itemId = null;
            follow(false);
            sessionId = null;
        });
    }

    public void release() {
        worker.shutdown();
    }

    private void item(final ItemActionCallback callback, final Request request) {
        worker.execute(() -> {
            try {
                request.run();
                long[] status = controller.getStatus();
                MediaItemStatus itemStatus = new MediaItemStatus((int) status[0], status[1]);
                if (callback != null) callback.onResult(null, sessionId, new MediaSessionStatus(0), itemId, itemStatus);
                deliver(itemStatus);
            } catch (Exception e) {
                if (callback != null) callback.onError(String.valueOf(e.getMessage()), 0, null);
            }
        });
    }

    private void deliver(MediaItemStatus itemStatus) {
        lastState = itemStatus.getPlaybackState();
        StatusCallback status = statusCallback;
        if (status != null) status.onItemStatusChanged(null, sessionId, new MediaSessionStatus(0), itemId, itemStatus);
    }

    /** Reads the status of the item played last each second until it ends (4 and on), or stops. */
    private void follow(boolean item) {
        if (updates != null) updates.cancel(false);
        if (!item) return;
        updates = worker.scheduleWithFixedDelay(() -> {
            try {
                long[] status = controller.getStatus();
                if (status[0] != lastState) deliver(new MediaItemStatus((int) status[0], status[1]));
                if (status[0] >= 4) updates.cancel(false);
            } catch (java.io.IOException e) {
                // no update while the device doesn't answer
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    private void session(final SessionActionCallback callback, final Request request) {
        worker.execute(() -> {
            try {
                request.run();
                if (callback != null) callback.onResult(null, sessionId, new MediaSessionStatus(0));
                if (itemId != null) {
                    long[] item = controller.getStatus();
                    deliver(new MediaItemStatus((int) item[0], item[1]));
                }
            } catch (Exception e) {
                if (callback != null) callback.onError(String.valueOf(e.getMessage()), 0, null);
            }
        });
    }
}
