/*
 * A ScrollView that forwards each scroll position change to one optional listener, called after
 * the framework has handled the change.
 */
package com.valreVel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class DTScrollView extends ScrollView {

    public interface OnScrollListener {
        void onScroll(int x, int y, int oldX, int oldY);
    }

    /**
     * Null means no listener; setOnScrollListener replaces any earlier one.
     */
    protected OnScrollListener scrollListener = null;

    public DTScrollView(Context context) {
        this(context, null);
    }

    public DTScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.scrollViewStyle);
    }

    public DTScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollListener != null) {
            scrollListener.onScroll(x, y, oldX, oldY);
        }
    }

    public void setOnScrollListener(final OnScrollListener onScrollListener) {
        scrollListener = onScrollListener;
    }
}
