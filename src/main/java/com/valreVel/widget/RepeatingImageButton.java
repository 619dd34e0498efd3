/*
 * Turns a long press into a stream of repeat callbacks for as long as the button stays pressed,
 * then one final callback on release. performLongClick records the start time, resets the counter
 * and posts a runnable that reports elapsed time and an increasing count, reposting itself every
 * repeatInterval ms while pressed. Touch-up, or release of the centre or Enter key, removes the
 * runnable and, if a long press had started, fires a last callback with count -1.
 */
package com.valreVel.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class RepeatingImageButton extends DTImageView {
    /**
     * Zero means no long press is active; the release handlers use that to send the final callback
     * once.
     */
    private long startTime;
    private int repeatCount;
    private RepeatListener repeatListener;
    /**
     * Delay in ms between repeats, 500 until setRepeatListener replaces it.
     */
    private long repeatInterval = 500;

    public RepeatingImageButton(Context context) {
        this(context, null);
    }

    public RepeatingImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RepeatingImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFocusable(true);
        setLongClickable(true);
    }

    public interface RepeatListener {
        void onRepeat(View v, long duration, int repeatCount);
    }

    private void fireRepeat(boolean isLongPress) {
        final long now = SystemClock.elapsedRealtime();
        if (repeatListener != null) {
            // The post-increment makes the first repeat report 0, then 1, 2 and so on; the release
            // call passes -1 and leaves the counter alone.
            repeatListener.onRepeat(this, now - startTime, isLongPress ? -1 : repeatCount++);
        }
    }

    private Runnable repeatRunnable = new Runnable() {
        public void run() {
            fireRepeat(false);
            // the first inital call to this gets made in performLongClick() when repeatCount is 0
            if (isPressed()) postDelayed(this, repeatInterval);
        }
    };

    public void setRepeatListener(RepeatListener l, long interval) {
        repeatListener = l;
        repeatInterval = interval;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Centre and Enter are reported as handled whatever the superclass returns.
                super.onKeyDown(keyCode, event);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                removeCallbacks(repeatRunnable);
                if (startTime != 0) {
                    fireRepeat(true);
                    startTime = 0;
                }
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                removeCallbacks(repeatRunnable);
                if (startTime != 0) {
                    fireRepeat(true);
                    startTime = 0;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performLongClick() {
        // Keeps parents from intercepting the gesture, so a scrolling container cannot end the
        // press while repeats run.
        getParent().requestDisallowInterceptTouchEvent(true);
        startTime = SystemClock.elapsedRealtime();
        repeatCount = 0;
        post(repeatRunnable); 	    // kick off the first repeat now!
        return true; 				// handled
    }
}
