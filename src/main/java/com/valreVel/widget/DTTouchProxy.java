/*
 * Forwards this view's touch events to another view, named by a layout attribute, so touches here
 * drive that view. The destination is looked up in the parent after each layout pass; until it is
 * found, touches get default View handling.
 */
package com.valreVel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import unnamed.R;

public class DTTouchProxy extends View {

    private int destinationId = -1;
    private View destinationView = null;

    public DTTouchProxy(Context context) {
        this(context, null, 0);
    }

    public DTTouchProxy(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DTTouchProxy(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DTTouchProxy);

        try {
            destinationId = a.getResourceId(0, -1);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        ViewParent parent = getParent();
        if (parent != null && parent instanceof ViewGroup && destinationId != -1) {
            // findViewById searches the parent and all its descendants, so the destination need
            // not be a direct sibling.
            destinationView = ((ViewGroup) getParent()).findViewById(destinationId);
        } else {
            Log.e("DTTouchProxy", "no destination");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (destinationView != null) {
            // forward only the horizontal position to the destination view
            event.setLocation(event.getX(), 0);
            // setLocation modifies the event passed in, and x stays in this view's coordinates,
            // not the destination's.
            return destinationView.onTouchEvent(event);
        }

        return super.onTouchEvent(event);
    }
}
