package com.valreVel.cloudPlayer;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import unnamed.MediaEntity;

/**
 * Only repeat mode and shuffle are persisted, by the custom writeObject/readObject at the end of
 * this class; every other field comes back at its Java default after a restore.
 */
public abstract class PlayQueue implements Serializable {
    private static final long serialVersionUID = 0L;

    public enum RepeatMode {
        None(0),
        One(1),
        All(2);

        private final int mValue;

        RepeatMode(int value) {
            mValue = value;
        }

        /**
         * An unknown value throws. When this happens inside readObject, restoreFromFile catches it
         * and returns null.
         */
        public static RepeatMode fromValue(int value) {
            for (RepeatMode repeatMode : values()) {
                if (repeatMode.mValue == value) {
                    return repeatMode;
                }
            }
            throw new UnsupportedOperationException("invalid RepeatMode value: " + value);
        }

        public int getValue() {
            return mValue;
        }
    }

    public interface PlayQueueListener {
        public void onQueueChanged();
        public void onPlaybackChanged();
        public void onCurrentChanged();

        public void onEvent(int event, boolean fromUser);
    }

    /**
     * What the player hears from its queue, on the handler given to setListener. The reason of
     * onCurrentItemChanged is the move: 1 one back, 2 one forward, 4 the current item removed, 5 a
     * jump, 6 a gapless advance the player has already made.
     */
    public interface Listener {
        public void onQueueBecameEmpty();
        public void onCurrentItemChanged(int reason, boolean startPlayback);
        public void onQueueChanged();
        public void onEndOfQueue();
    }

    /**
     * This field is not written to the stream, and field initializers do not run on
     * deserialization, so readObject must recreate it.
     */
    protected Object mLock = new Object();
    protected Context mContext = null;
    private Handler mEventHandler = null;
    private PlayQueueListener mEventListener = null;
    private Handler mListenerHandler = null;
    private Listener mListener = null;

    protected RepeatMode mRepeatMode = null;
    protected Boolean mShuffleEnabled = null;

    public PlayQueue() {
    }

    /** Sets the Context used by saveToFile.
     *
     * @param context Context, preferably the ApplicationContext to be safe
     */
    public void setContext(Context context) {
        synchronized (mLock) {
            mContext = context;
        }
    }

    public void setEventListener(Handler handler, PlayQueueListener listener) {
        synchronized (mLock) {
            mEventHandler = handler;
            mEventListener = listener;
        }
    }

    public void setListener(Handler handler, Listener listener) {
        synchronized (mLock) {
            mListenerHandler = handler;
            mListener = listener;
        }
    }

    /** Posts one call of the Listener to its handler; the listener is captured under the lock. */
    private void postToListener(final int call, final int reason, final boolean startPlayback) {
        synchronized (mLock) {
            final Listener listener = mListener;
            if (mListenerHandler == null || listener == null) {
                return;
            }
            mListenerHandler.post(new Runnable() {
                @Override
                public void run() {
                    switch (call) {
                        case 0: listener.onQueueChanged(); break;
                        case 1: listener.onEndOfQueue(); break;
                        case 2: listener.onQueueBecameEmpty(); break;
                        default: listener.onCurrentItemChanged(reason, startPlayback); break;
                    }
                }
            });
        }
    }

    protected void onQueueChanged() {
        postToListener(0, 0, false);
    }

    protected void onQueueEnd() {
        postToListener(1, 0, false);
    }

    protected void onQueueEmpty() {
        postToListener(2, 0, false);
    }

    protected void notifyTrackChanged(int reason, boolean startPlayback) {
        postToListener(3, reason, startPlayback);
    }

    /**
     * Moves to the next item. advancing is true when the player moves on by itself (end of the
     * item, gapless switch) and false for a user's skip. Returns false when there is no next item.
     */
    public boolean next(int reason, boolean advancing) {
        return false;
    }

    public boolean previous() {
        return false;
    }

    public boolean canShuffle() {
        return false;
    }

    public boolean canRepeat() {
        return false;
    }

    /**
     * The listener is captured under the lock and called later on the handler's thread. A listener
     * swapped in after posting does not receive callbacks that are already pending.
     */
    protected void notifyQueueChanged() {
        synchronized (mLock) {
            if (mEventHandler != null && mEventListener != null) {
                final PlayQueueListener listener = mEventListener;
                mEventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueueChanged();
                    }
                });
            }
        }
    }

    protected void notifyPlaybackChanged() {
        synchronized (mLock) {
            if (mEventHandler != null && mEventListener != null) {
                final PlayQueueListener listener = mEventListener;
                mEventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPlaybackChanged();
                    }
                });
            }
        }
    }

    protected void notifyCurrentChanged() {
        synchronized (mLock) {
            if (mEventHandler != null && mEventListener != null) {
                final PlayQueueListener listener = mEventListener;
                mEventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCurrentChanged();
                    }
                });
            }
        }
    }

    protected void postEvent(final int event, final boolean fromUser) {
        synchronized (mLock) {
            final PlayQueueListener listener = mEventListener;
            if (mEventHandler != null && mEventListener != null) {
                mEventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEvent(event, fromUser);
                    }
                });
            }
        }
    }

    public boolean setRepeatAll(boolean repeat) {
        setRepeatMode(repeat ? RepeatMode.All : RepeatMode.None);
        return handleRequest(2, true);
    }

    public boolean unsetRepeatAll() {
        return setRepeatAll(false);
    }

    /**
     * A null mode reads as None. Use isRepeatUnset to tell "never set" apart from an explicit
     * None.
     */
    public RepeatMode getRepeatMode() {
        synchronized (mLock) {
            return mRepeatMode != null ? mRepeatMode : RepeatMode.None;
        }
    }

    public boolean isRepeatUnset() {
        synchronized (mLock) {
            return mRepeatMode == null;
        }
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        synchronized (mLock) {
            mRepeatMode = repeatMode;
        }
    }

    public boolean isShuffleEnabled() {
        synchronized (mLock) {
            return mShuffleEnabled != null ? mShuffleEnabled : false;
        }
    }

    public boolean isShuffleUnset() {
        synchronized (mLock) {
            return mShuffleEnabled == null;
        }
    }

    /**
     * Returns true only when the effective value changes. Example: from unset, false returns false
     * but records false so it saves as 0 rather than -1; true returns true. The nested
     * isShuffleEnabled call re-enters the same lock, which Java allows.
     */
    public boolean setShuffleEnabled(boolean shuffle) {
        synchronized (mLock) {
            if (mShuffleEnabled == null && !shuffle) {
                // "capture" the shuffle disabled state in case we need to save it
                mShuffleEnabled = false;
                return false;
            }
            if (isShuffleEnabled() == shuffle) {
                return false;
            }
            mShuffleEnabled = shuffle;
            return true;
        }
    }

    public MediaEntity getCurrentItem() {
        return null;
    }

    public MediaEntity getNextItem() {
        return null;
    }

    /**
     * The base version only notifies about the current item, and only for user requests, and it
     * always reports the request as not handled.
     */
    public boolean handleRequest(int event, boolean fromUser) {
        if (fromUser) {
            notifyCurrentChanged();
        }

        return false;
    }

    public boolean canSkipNext() {
        return false;
    }

    public boolean canSkipPrevious() {
        return false;
    }

    public boolean isPlaying() {
        return false;
    }

    public boolean isLoading() {
        return false;
    }

    public boolean isEmpty() {
        return false;
    }

    /**
     * Save state to a file (context must be provided first!)
     *
     * @return true if successfully saved
     */
    public boolean saveToFile() {
        // A missing context throws instead of returning false. A restored queue has no context, so
        // setContext is needed again after restoreFromFile.
        if (mContext == null) {
            throw new IllegalStateException("setContext must be called before saveToFile");
        }

        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // MODE_PRIVATE replaces any previous save in the app's private storage.
            fos = mContext.openFileOutput("PlayQueue", Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(this);
            oos.flush();

            // The finally block still runs after this return; the object stream was already
            // flushed above, so a write failure is reported as false.
            return true;
        }
        catch (Exception e) {
            Log.e("PlayQueue", "saveToFile error", e);
        }
        finally {
            if (oos != null) {
                try {
                    oos.close();
                }
                catch (Exception ignored) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                }
                catch (Exception ignored) {
                }
            }
        }

        return false;
    }

    /**
     * Deletes the saved PlayQueue object from file
     *
     * @return true if successfully deleted
     */
    public static boolean deleteSavedFile(Context context) {
        // Returns false when no saved file exists.
        File queueFile = context.getFileStreamPath("PlayQueue");
        return queueFile.delete();
    }

    /**
     * Restores the PlayQueue from saved state in the provided file
     *
     * @return the restored PlayQueue, or null if it could not be restored
     */
    public static PlayQueue restoreFromFile(Context context) {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            // A missing file is the normal "nothing saved" case and returns null without logging.
            fis = context.openFileInput("PlayQueue");
            ois = new ObjectInputStream(fis);
            // The object comes back as the concrete subclass that was saved.
            PlayQueue playQueue = (PlayQueue)ois.readObject();

            return playQueue;
        }
        catch (FileNotFoundException ignored) {
            // file probably didn't exist
        }
        catch (Exception e) {
            Log.e("PlayQueue", "restoreFromFile error", e);
        }
        finally {
            if (ois != null) {
                try {
                    ois.close();
                }
                catch (Exception ignored) {
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                }
                catch (Exception ignored) {
                }
            }
        }

        return null;
    }

    private void readObject(ObjectInputStream aInputStream) throws IOException {
        mLock = new Object();

        // this should be an int matching RepeatMode value, or -1 if not specified
        int repeatMode = aInputStream.readInt();
        // The reads must stay in the same order as the writes in writeObject: repeat mode, then
        // shuffle. -1 leaves the field unset (null).
        if (repeatMode != -1) {
            mRepeatMode = RepeatMode.fromValue(repeatMode);
        }

        // this should be 0 if shuffle false, 1 if true, or -1 if not specified
        int shuffleEnabled = aInputStream.readInt();
        if (shuffleEnabled != -1) {
            // Any nonzero value restores as true.
            mShuffleEnabled = shuffleEnabled != 0;
        }
    }

    private void writeObject(ObjectOutputStream aOutputStream) throws IOException {
        synchronized (mLock) {
            // if repeat mode not set, save -1
            int repeatMode = mRepeatMode != null ? mRepeatMode.getValue() : -1;
            aOutputStream.writeInt(repeatMode);

            // if shuffle not set, save -1
            int shuffleEnabled = mShuffleEnabled != null ? (mShuffleEnabled ? 1 : 0) : -1;
            aOutputStream.writeInt(shuffleEnabled);
        }
    }
}
