/*
 * Image view whose measured height is its content width plus extraHeight plus vertical padding,
 * but only when extraHeight is set and both incoming sizes are non-zero; otherwise it measures
 * normally.
 */
package com.valreVel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import unnamed.R;

public class SquareImageView extends AppCompatImageView {
    /**
     * Measures the view so that its height is the width plus a fixed extra dimension
     */

    private int extraHeight = 0;

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SquareImageView);
        try {
            // Reads the first attribute of the SquareImageView styleable as a dimension rounded to
            // pixels; the default 0 turns the resizing off.
            extraHeight = Math.round(a.getDimension(0, 0));
        } finally {
            a.recycle();
        }
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Example: width 300, left and right padding 10 each, extraHeight 40, top and bottom
        // padding 5 each gives height 280 + 40 + 10 = 330.
        if (extraHeight != 0 && width != 0 && height != 0)
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight() + extraHeight + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY));
        else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
