/*
 * A media route button whose measured width is capped by a styled maximum width, unlimited when
 * the attribute is absent, and whose setEnabled override has an empty body so calls leave the
 * enabled state unchanged.
 */
package com.valreVel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import unnamed.MediaRouteButtonBase;
import unnamed.R;

public class DTMediaRouteButton extends MediaRouteButtonBase {

    private int maxWidth;

    public DTMediaRouteButton(Context context) {
        this(context, null);
    }

    public DTMediaRouteButton(Context context, AttributeSet attrs) {
        this(context, attrs, 2130968921);
    }

    public DTMediaRouteButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Integer.MAX_VALUE is both the starting value and the fallback for the attribute read at
        // index 0, so without it no cap applies.
        maxWidth = Integer.MAX_VALUE;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DTMediaRouteButton, defStyle, 0);

        try {
            maxWidth = a.getDimensionPixelSize(0, maxWidth);
        } finally {
            a.recycle();
        }

    }

    /**
     * Only the width is trimmed and the measured height is kept: a measured width of 300 with a
     * cap of 200 gives 200.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        if (measuredWidth > maxWidth) {
            int newWidth = measuredWidth;
            if (measuredWidth > maxWidth) {
                newWidth = maxWidth;
            }
            setMeasuredDimension(newWidth, measuredHeight);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {}
}
