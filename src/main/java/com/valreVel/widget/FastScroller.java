/*
 * Draws a draggable handle and an optional text bubble beside a RecyclerView and keeps the two in
 * step in both directions. Scroll callbacks from the attached list move the handle to the list's
 * scroll fraction and fade it in on fast scrolls. Touch drags on the handle map the finger's Y
 * across the track to an adapter position and scroll the list there. The shared dragging flag
 * stops scroll callbacks from fighting a drag, and one delayed runnable fades the whole widget out
 * half a second after scrolling or dragging stops. Nothing reacts until setRecyclerView attaches a
 * list and onSizeChanged has set trackHeight.
 */
package com.valreVel.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valreVel.cloudPlayer.R;

public class FastScroller extends LinearLayout {

    /**
     * Implemented by the list adapter to opt in to the bubble; when the adapter lacks it or
     * reports false, dragging still scrolls the list but the bubble is neither shown nor updated.
     */
    public interface SectionAdapter {
        boolean isFastScrollEnabled();
        String getSectionText(int position);
    }

    private TextView bubble = null;
    private View handle = null;
    /**
     * Height between top and bottom padding, set in onSizeChanged; handle and bubble positions are
     * clamped inside it.
     */
    private int trackHeight = 0;
    /**
     * Each animator field is non-null only while its fade runs, because its listeners null it on
     * end or cancel; the show and hide methods test it to avoid starting a second fade.
     */
    private ObjectAnimator handleFadeOut = null;
    private ObjectAnimator handleFadeIn = null;
    private ObjectAnimator bubbleFade = null;
    private RecyclerView recyclerView = null;
    /**
     * Set from a touch-down on the handle until up or cancel; while set, scroll callbacks leave
     * the handle where the finger put it.
     */
    private boolean dragging = false;

    /**
     * Removing autoHideRunnable from this handler in showHandle is what cancels a pending hide.
     */
    private Handler handler = new Handler();
    private Runnable autoHideRunnable = new Runnable() {
        @Override
        public void run() {
            // A running fade-out is left to finish; a running fade-in is cancelled so the two
            // never overlap.
            if (handleFadeOut != null) return;
            if (handleFadeIn != null) handleFadeIn.cancel();
            if (getVisibility() == INVISIBLE) return;
            handleFadeOut = ObjectAnimator.ofFloat(handle, "alpha", 1f, 0f).setDuration(150);
            handleFadeOut.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animator) {
                    // The whole widget, not only the handle, becomes invisible whether the fade
                    // ends or is cut short by showHandle.
                    setVisibility(INVISIBLE);
                    handleFadeOut = null;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    setVisibility(INVISIBLE);
                    handleFadeOut = null;
                }
            });
            handleFadeOut.start();
        }
    };

    public FastScroller(Context context) {
        this(context, null);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastScroller(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Children moved with setY may then draw past this layout's bounds.
        setClipChildren(false);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.fast_scroller, this, true);
        bubble = (TextView) findViewById(R.id.fastscroller_bubble);
        handle = findViewById(R.id.fastscroller_handle);
        bubble.setVisibility(INVISIBLE);
    }

    /**
     * Limits value to the range from min to max; if max is below min, max wins, e.g. clamp(0, -5,
     * 3) gives -5.
     */
    private int clamp(int min, int max, int value) {
        return Math.min(Math.max(min, value), max);
    }

    private void showBubble() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (!(adapter instanceof SectionAdapter) || !((SectionAdapter)adapter).isFastScrollEnabled()) return;
        // Cancelling a running fade-out lets its listener set the bubble INVISIBLE, so the check
        // below starts a fresh fade-in; a fade-in that was already running leaves the bubble
        // VISIBLE and the method returns.
        if (bubbleFade != null) bubbleFade.cancel();
        if (bubble.getVisibility() == VISIBLE) return;
        bubbleFade = ObjectAnimator.ofFloat(bubble, "alpha", 0f, 1f).setDuration(200);
        bubbleFade.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                bubble.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                bubbleFade = null;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                bubbleFade = null;
            }
        });
        bubbleFade.start();
    }

    private void showHandle(boolean animation) {
        // Any pending auto-hide is dropped first, so each call postpones hiding until the next
        // idle state or touch-up posts it again.
        handler.removeCallbacks(autoHideRunnable);
        if (handleFadeIn != null) return;
        // Cancelling the fade-out makes its listener set the widget INVISIBLE, so the test below
        // falls through and the handle is shown again.
        if (handleFadeOut != null) handleFadeOut.cancel();
        if (getVisibility() == View.VISIBLE && handle.getAlpha() == 1.0f) return;
        // Touch-down passes false, so the handle appears at full alpha at once.
        if (!animation) {
            setVisibility(View.VISIBLE);
            handle.setAlpha(1.0f);
            return;
        }
        handleFadeIn = ObjectAnimator.ofFloat(handle, "alpha", 0f, 1f).setDuration(250);
        handleFadeIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                handleFadeIn = null;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                handleFadeIn = null;
            }
        });
        handleFadeIn.start();
    }

    private void hideBubble() {
        if (bubbleFade != null) bubbleFade.cancel();
        if (bubble.getVisibility() == INVISIBLE) return;
        bubbleFade = ObjectAnimator.ofFloat(bubble,  "alpha", 1f, 0f).setDuration(200);
        bubbleFade.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animator) {
                bubble.setVisibility(INVISIBLE);
                bubbleFade = null;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                bubble.setVisibility(INVISIBLE);
                bubbleFade = null;
            }
        });
        bubbleFade.start();
    }

    /**
     * Centres the handle on y and puts the bubble's bottom at y, both offset by top padding.
     * Example: trackHeight 400, handle 40, bubble 60, y 390 gives handle clamp(0, 360, 370) = 360
     * and bubble clamp(0, 320, 330) = 320.
     */
    private void setPosition(float y) {
        int bubbleHeight = bubble.getHeight();
        int handleHeight = handle.getHeight();
        int paddingTop = getPaddingTop();
        handle.setY(paddingTop + clamp(0, trackHeight - handleHeight, (int)(y - handleHeight / 2)));
        bubble.setY(paddingTop + clamp(0, trackHeight - bubbleHeight - handleHeight / 2, (int) (y - bubbleHeight)));
    }

    /**
     * Relies on setPosition having just moved the handle: a handle Y of 0 selects the first item,
     * and a handle bottom within 5 px of the track end selects the last. Otherwise, e.g. y 100 on
     * a 400 px track with 80 items gives (int)(0.25 * 80) = 20.
     */
    private void setRecyclerViewPosition(float y)  {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        int itemCount = adapter.getItemCount();
        // With an empty adapter nothing scrolls and the bubble text stays as it was.
        if (itemCount == 0) return;
        float proportion;
        if (handle.getY() == 0)
            proportion = 0f;
        else if (handle.getY() + handle.getHeight() >= trackHeight - 5)
            proportion = 1f;
        else
            proportion = y / trackHeight;
        // The clamp turns a proportion of 1, which yields itemCount, into the last valid index.
        int targetPos = clamp(0, itemCount - 1, (int)(proportion * (float)itemCount));
        recyclerView.scrollToPosition(targetPos);
        if (adapter instanceof SectionAdapter) {
            SectionAdapter sectionAdapter = (SectionAdapter) adapter;
            if (sectionAdapter.isFastScrollEnabled()) {
                bubble.setText(((SectionAdapter) adapter).getSectionText(targetPos));
            }
        }
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dragging) return;
            // Only steps larger than 10 px or 1.8% of this view's height, whichever is bigger,
            // fade the handle in; with a height of 1000 the threshold is 18, so slow scrolls just
            // move a hidden handle.
            if (Math.abs(dy) > Math.max(10, (int) (getHeight() * 0.018f))) {
                showHandle(true);
            }
            int scrollRange = FastScroller.this.recyclerView.computeVerticalScrollRange();
            int scrollExtent = FastScroller.this.recyclerView.computeVerticalScrollExtent();
            // Scroll offset over the scrollable distance goes from 0 at the top to 1 at the
            // bottom; e.g. range 5000, extent 1000, offset 2000 gives 0.5.
            float proportion = (float) FastScroller.this.recyclerView.computeVerticalScrollOffset() / (float)(scrollRange - scrollExtent);
            setPosition(trackHeight * proportion);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int state) {
            if (dragging) return;
            // When all content fits on screen no auto-hide is posted.
            if (recyclerView.computeVerticalScrollRange() == recyclerView.computeVerticalScrollExtent()) return;
            if (state == RecyclerView.SCROLL_STATE_IDLE) {
                handler.postDelayed(autoHideRunnable, 500);
            } else if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
                return;
            }
        }
    };

    /**
     * Moves the scroll listener from the old list to the new one; passing null only detaches.
     */
    public void setRecyclerView(RecyclerView rv) {
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        recyclerView = rv;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        trackHeight = h - getPaddingTop() - getPaddingBottom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recyclerView == null) return super.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        float hx = handle.getX();
        float hy = handle.getY();
        float handleHeight = (float) handle.getHeight();
        float slop = handleHeight / 2.0f; // enlarge the touch rect of the handle a bit
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touches left of the handle, or more than half a handle height above or below it,
                // return false so the rest of that gesture goes elsewhere; there is no right-edge
                // test.
                if (x < hx || y < Math.max(0, hy - slop) || y >= hy + handleHeight + slop)
                    return false;
                handle.setSelected(true);
                dragging = true;
                showHandle(false);
                showBubble();
            // ACTION_DOWN falls through here, so the first touch already moves the handle and
            // scrolls the list.
            case MotionEvent.ACTION_MOVE:
                setPosition(y);
                setRecyclerViewPosition(y);
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Cancel is handled like up: the bubble fades now and the handle half a second
                // later.
                handler.postDelayed(autoHideRunnable, 500);
                handle.setSelected(false);
                dragging = false;
                hideBubble();
                return true;
        }
        return super.onTouchEvent(event);
    }
};
