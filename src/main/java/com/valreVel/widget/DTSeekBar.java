/*
 * A seek bar that paints its own track, start cap, fill and thumb over the default drawing and
 * handles touches itself. Drawable bounds are recomputed on layout, size and padding changes, and
 * draw positions the fill and thumb from the progress ratio. Touches that start outside the view
 * or in its padding are rejected. Dragging above the bar slows horizontal movement for fine
 * adjustment. setEnabled only switches interactivity, which hides the thumb and swallows touches.
 */
package com.valreVel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import unnamed.R;

public class DTSeekBar extends SeekBar {

    public DTSeekBar(Context context) {
        this(context, null, 0);
    }

    public DTSeekBar(Context context, AttributeSet set) {
        this(context, set, 0);
    }

    public DTSeekBar(Context context, AttributeSet set, int defStyleAttr) {

        super(context, set);
        // Attributes are read by index, so these indices must match the DTSeekBar styleable order.
        TypedArray a = context.obtainStyledAttributes(set, R.styleable.DTSeekBar);

        try {
            fillDrawable = a.getDrawable(4);
            trackDrawable = a.getDrawable(3);
            progressDrawable = a.getDrawable(6);
            thumbDrawable = a.getDrawable(5);
            touchWithinBounds = a.getBoolean(2, false);

            // The thumb size comes from its intrinsic size or 0 without a thumb. The inset
            // defaults to the thumb width and the vertical offset to half of it.
            thumbWidth = thumbDrawable == null ? 0 : thumbDrawable.getIntrinsicWidth();
            thumbHeight = thumbDrawable == null ? 0 : thumbDrawable.getIntrinsicHeight();
            thumbInset = a.getDimensionPixelSize(7, thumbWidth);
            thumbStartOffset = a.getDimensionPixelOffset(9, 0);
            thumbEndOffset = a.getDimensionPixelOffset(8, 0);
            thumbYOffset = a.getDimensionPixelOffset(1, thumbWidth / 2);
        } finally {
            a.recycle();
        }
    }

    private Drawable trackDrawable;
    private Drawable progressDrawable;
    private Drawable fillDrawable;

    /**
     * Distances above the bar's top in pixels (100, 200 and 400) that set the fine-drag speed
     * steps in onTouchEvent.
     */
    protected final int minDrag = 100;
    protected final int midDrag = minDrag + 100;
    protected final int maxDrag = minDrag + minDrag + 200;

    private volatile boolean dragging = false;
    private volatile float dragStartX;

    int thumbWidth = 0;
    int thumbHeight = 0;
    int thumbInset = 0;
    int thumbStartOffset = 0;
    int thumbEndOffset = 0;
    int thumbYOffset = 0;
    Drawable thumbDrawable = null;
    boolean touchWithinBounds = false;
    boolean interactive = true;

    /**
     * Sizes the track to the content box at the origin and the start cap to its intrinsic width at
     * full content height; draw translates by the padding afterwards.
     */
    private void layoutDrawables(int w, int h) {

        final int paddingH = getPaddingRight();
        final int paddingW = getPaddingLeft();
        final int paddingV = getPaddingBottom() + getPaddingTop();

        final int dw = w - paddingH - paddingW;
        final int dh = h - paddingV;

        if (trackDrawable != null) {
            trackDrawable.setBounds(0, 0, dw, dh);
        }

        if (null != progressDrawable) {
            progressDrawable.setBounds(0, 0, progressDrawable.getIntrinsicWidth(), dh);
        }

        invalidate(); // request draw
    }

    /**
     * Drawn after the framework's own drawing. trackDrawable and fillDrawable are used without
     * null checks here, so both must come from the attributes.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        final int paddingTop = getPaddingTop();
        final int paddingLeft = getPaddingLeft();
        final int width = trackDrawable.getBounds().right;
        final int height = trackDrawable.getBounds().bottom;

        canvas.save();
        canvas.translate(paddingLeft, paddingTop);
        trackDrawable.draw(canvas);

        if (null != progressDrawable)
            progressDrawable.draw(canvas);

        canvas.restore();

        int thumbInset = this.thumbInset;
        int thumbStartOffset = this.thumbStartOffset;
        int thumbEndOffset = this.thumbEndOffset;

        final float progressRatio = getProgress() / (float) getMax();
        final int progressOffset = progressDrawable != null ? progressDrawable.getIntrinsicWidth() : 0;
        // Example: track width 400, inset 20, no offsets, progress 50 of 100 gives floor(380 *
        // 0.5) = 190.
        final int fillWidth = (int) Math.floor((width - thumbInset - thumbStartOffset - thumbEndOffset) * progressRatio);
        final int fillSubOffset = thumbInset / 2;
        canvas.save();
        canvas.translate(progressOffset + paddingLeft, paddingTop);
        // The fill starts after the start cap, so its width drops by that cap and gains half the
        // inset: with a cap of 10 and inset 20, 190 - 10 + 10 = 190.
        fillDrawable.setBounds(0, 0, fillWidth - progressOffset + fillSubOffset, height);
        fillDrawable.draw(canvas);
        canvas.restore();

        if (interactive) {
            final int thumbYPos = paddingTop - getThumbOffset();
            // Centres the thumb's uninset part on the fill end: a thumb 20 wide with inset 20
            // lands at paddingLeft + 190 in the example above.
            final int thumbXPos = paddingLeft + fillWidth + thumbStartOffset - ((thumbWidth - thumbInset) / 2);

            if (null != thumbDrawable) {
                thumbDrawable.setBounds(thumbXPos, thumbYPos, thumbXPos + thumbWidth, thumbYPos + thumbHeight);
                thumbDrawable.draw(canvas);
            }
        }
    }

    /**
     * Returns the styled vertical offset, which draw subtracts from the top padding to place the
     * thumb.
     */
    @Override
    public int getThumbOffset() {
        return thumbYOffset;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        layoutDrawables(r - l, b - t);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutDrawables(w, h);
    }

    /**
     * On ACTION_DOWN, a false return rejects the gesture: with touchWithinBounds, anything outside
     * the view; otherwise points in the top padding, below the bottom padding edge, at or left of
     * the left padding, or right of the right padding.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                int y = (int) ev.getY();
                int x = (int) ev.getX();

                if (touchWithinBounds) {
                    if (y < 0 || y > getHeight() || x < 0 || x > getWidth())
                        return false;
                } else if (y >= 0 && y < getPaddingTop() || y > getHeight() - getPaddingBottom() || x <= getPaddingLeft() || x > getWidth() - getPaddingRight())
                    return false;
                break;

        }

        // When not interactive, touches are consumed but never change progress.
        if (!interactive)
            return true;

        // Negative y means the finger is above the bar; beyond 100 px fine dragging starts and
        // anchors at the current x.
        if (!dragging && (ev.getY() * -1) > minDrag) {
            dragging = true;
            dragStartX = ev.getX();
        }

        // Horizontal travel from the anchor is scaled by 0.5 (100-200 px up), 0.25 (up to 400) or
        // 0.1 (beyond). Example: anchor 100, x 180, 250 px up gives 100 + 0.25 * 80 = 120. Moving
        // back within 100 px ends fine dragging and uses the raw position.
        if (dragging) {
            float multiplier = 1.0f;
            final int dragY = ((int) ev.getY()) * -1;

            if (dragY > maxDrag) {
                multiplier = 0.1f;
            } else if (dragY > midDrag) {
                multiplier = 0.25f;
            } else if (dragY > minDrag) {
                multiplier = 0.5f;
            } else {
                dragging = false;
            }

            if (dragging) {
                ev.setLocation(dragStartX + multiplier * (ev.getX() - dragStartX), ev.getY());
            }

        }

        // The framework sees the rewritten location, so progress follows the scaled position.
        super.onTouchEvent(ev);

        if (ev.getAction() == MotionEvent.ACTION_DOWN && null != thumbDrawable) {
            thumbDrawable.setState(new int[]{android.R.attr.state_pressed});
        }

        // Releasing or cancelling clears the thumb's pressed state and the fine-drag mode, and
        // redraws.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            if (null != thumbDrawable) {
                thumbDrawable.setState(new int[]{});
            }

            dragging = false;
            invalidate();
        }

        return true;
    }

    /**
     * Stores only the interactive flag; super is not called, so the framework's enabled state does
     * not change.
     */
    @Override
    public void setEnabled(boolean newState) {
        interactive = newState;
    }

    @Override
    public void setPadding(int l, int t, int r, int b) {
        super.setPadding(l, t, r, b);

        // Before the first layout the width is 0 and onSizeChanged lays out the drawables instead.
        if (getWidth() > 0)
            layoutDrawables(getWidth(), getHeight());
    }
}
