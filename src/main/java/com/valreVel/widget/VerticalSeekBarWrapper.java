/*
 * Frame hosting one SeekBar whose length should run along the frame's height. onMeasure measures
 * the child with the two specs swapped unless the width is exact, and reports the child's sizes
 * back swapped. onSizeChanged then sets the child's width to the frame's height and translates it
 * so its centre sits on the frame's centre.
 */
package com.valreVel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import android.support.v4.view.ViewCompat;

public class VerticalSeekBarWrapper extends FrameLayout {
    public VerticalSeekBarWrapper(Context context) {
        this(context, null, 0);
    }

    public VerticalSeekBarWrapper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalSeekBarWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View seekBar = getChildAt(0);
        // With no child, or an exact width, plain frame measuring applies.
        if (seekBar == null || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // The child is drawn rotated, so it is measured with width and height swapped.
            seekBar.measure(heightMeasureSpec, widthMeasureSpec);
            int width = seekBar.getMeasuredHeight();
            int height = seekBar.getMeasuredWidth();
            // Fits each desired size to its spec's mode and limit, with no extra state flags.
            width = ViewCompat.resolveSizeAndState(width, widthMeasureSpec, 0);
            height = ViewCompat.resolveSizeAndState(height, heightMeasureSpec, 0);
            setMeasuredDimension(width, height);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Now that the size is known, re-measure the seek bar lying along our height
        // and translate it into place.
        SeekBar seekBar = (SeekBar) getChildAt(0);
        if (seekBar != null) {
            // Tell seekBar its new size measurements
            seekBar.measure(MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST));
            int paddingTop = seekBar.getPaddingTop();
            int paddingBottom = seekBar.getPaddingBottom();
            // Thickness the bar needs besides the thumb; the thumb offset is added once for each
            // side below.
            int seekBarHeight = paddingTop+paddingBottom;
            int seekBarThumbOffset = seekBar.getThumbOffset();

            // The seek bar's length is our height
            ViewGroup.LayoutParams lp = seekBar.getLayoutParams();
            lp.width = h;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            seekBar.setLayoutParams(lp);

            // Now setup the transform
            float dx = -(h - w) * 0.5f;
            ViewCompat.setTranslationX(seekBar, dx);
            // Shifts down by half the height left over after the bar's thickness, never upwards;
            // with w 48, h 300 and a thinner bar this is 126, centring the bar at 150.
            float dy = Math.max(0, (h - Math.max(w, seekBarHeight+seekBarThumbOffset*2)) * 0.5f);
            ViewCompat.setTranslationY(seekBar, dy);
        }
        // The superclass runs only after the child has been resized and moved.
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
