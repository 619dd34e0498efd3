/*
 * A horizontal scroller whose single child is a ViewGroup of items that it sizes and snaps
 * between. On each layout it applies item width, side margins and optional centering padding from
 * its attributes, given in pixels or as ratios of its own width, then records each item's center
 * x. On finger lift it scrolls so the item nearest the viewport center is centered, and
 * scrollToNext moves one item on. Scroll changes report a fractional item index to an optional
 * listener. That index, truncated, is saved and restored with the view's state.
 */
package com.valreVel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.BaseSavedState;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.HorizontalScrollView;

import unnamed.R;

public class DTHorizontalScrollView extends HorizontalScrollView {
	/**
	 * -1 means unset; a ratio of 0 or more overrides the pixel value at each layout.
	 */
	int itemWidth = -1, itemMargin = -1;
	float itemWidthRatio = -1.0f, itemMarginRatio = -1.0f;
	boolean centerItems = false;
	private ViewGroup childContainer;
	int[] itemCenters;	// These are scrolls we need to hit.
	int currentItem = 0;
	int widthSpec, heightSpec;
	float offsetPosition;
	float scrollCenter;

	public DTHorizontalScrollView(Context context) {
		this(context, null, 0);
	}

	public DTHorizontalScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DTHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Indices follow the styleable's order: 0 centering, 1 margin, 2 margin ratio, 3 width, 4
		// width ratio.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DTHorizontalScrollView, defStyle, 0);
		try {
			this.itemWidth = a.getDimensionPixelSize(3, -1);
			this.itemWidthRatio = a.getFloat(4, -1.0f);
			this.itemMargin = a.getDimensionPixelSize(1, -1);
			this.itemMarginRatio = a.getFloat(2, -1.0f);
			this.centerItems = a.getBoolean(0, false);
		} finally {
			a.recycle();
		}
		
	}
	
	/**
	 * Navigate this ScrollView to the next item.
	 */
	public void scrollToNext() {
		scrollToItem(1);
	}
	
	private void scrollToItem(int distance) {
		int nextItem = -1;
		int minDistance = Integer.MAX_VALUE;
		// Half the width, so w plus scrollX is the content x under the viewport center.
		int w = this.getWidth() / 2;
		int scrollX = this.getScrollX();

		for (int i = 0; i < itemCenters.length; i++) {
			int distX = Math.abs(w + scrollX - itemCenters[i]);

			// We heavily weight the current item.
			if (i == currentItem) {
				// E.g. a current item 30 px off scores 150, so a neighbor 100 px off is chosen
				// instead.
				distX *= 5;
			}
			if (distX < minDistance) {
				minDistance = distX;
				nextItem = i;
			}
		}

		if (nextItem == -1) {
			return;
		}
		nextItem += distance;
		// An index past either end is ignored, so scrollToNext on the last item does nothing.
		if (nextItem < 0 || nextItem > itemCenters.length - 1) {
			return;
		}

		currentItem = nextItem;
		// Scroll so the item's center meets the viewport center: center 700 with w 200 gives 500.
		final int offset = itemCenters[currentItem] - w;
		if (offset != scrollX) {
			smoothScrollTo(offset, 0);
		}
	}
    
	private void applyChildLayout() {
		View child = this.getChildAt(0);
		if (!(child instanceof ViewGroup)) {
			return;
		}
		
		childContainer = (ViewGroup)child;
		
		int childCount = ((ViewGroup)child).getChildCount();
		
		if (itemWidthRatio >= 0.0f) {
			// E.g. a 400 px view with ratio 0.8 gives items 320 px wide.
			this.itemWidth = Math.round(this.getWidth() * itemWidthRatio);
		}
		if (itemMarginRatio >= 0.0f) {
			this.itemMargin = Math.round(this.getWidth() * itemMarginRatio);
		}
	
		// Check for change
		if (itemWidth >= 0) {
			for (int i = 0; i < childCount; i++) {
				View grandChild = ((ViewGroup)child).getChildAt(i);
				ViewGroup.LayoutParams lp2 = grandChild.getLayoutParams();
				if (lp2.width != itemWidth) {
					lp2.width = itemWidth;
					grandChild.setLayoutParams(lp2);
					grandChild.requestLayout();
				}
			}			
		}

		if (itemMargin >= 0) {
			for (int i = 0; i < childCount; i++) {
				View grandChild = ((ViewGroup)child).getChildAt(i);
				MarginLayoutParams mp = (MarginLayoutParams)grandChild.getLayoutParams();
				// Items are cast to MarginLayoutParams, so the container must give its items
				// margin params. The first item's left margin and the last item's right margin are
				// left alone, so no gap is added at the ends.
				if (mp.leftMargin != itemMargin && mp.rightMargin != itemMargin) {
					if (i != 0) {
						mp.leftMargin = itemMargin;
					}
					if (i < childCount - 1) {
						mp.rightMargin = itemMargin;
					}
					grandChild.setLayoutParams(mp);
					grandChild.requestLayout();
				}
			}			
		}
		
		if (centerItems) {
			// Padding that lets the first and last items sit centered: 400 px wide with 320 px
			// items gives 40 on each side.
			int requiredInset = (this.getWidth() - itemWidth) / 2;
			if (requiredInset != child.getPaddingLeft() || requiredInset != child.getPaddingRight()) {
				child.setPadding(requiredInset, child.getPaddingTop(), requiredInset, child.getPaddingBottom());
				child.requestLayout();
			}
		}
		
		int heightLimit = this.getHeight() -
					this.getPaddingBottom() - this.getPaddingTop();
		int heightSpec = MeasureSpec.makeMeasureSpec(heightLimit, MeasureSpec.AT_MOST);
		// MeasureSpec.UNSPECIFIED used as a whole spec is unspecified mode with size 0, so the row
		// can be as wide as its items while its height is capped at this view's inner height.
		childContainer.measure(MeasureSpec.UNSPECIFIED, heightSpec);
	}
	
	private void updateItemCenters() {
		View child = this.getChildAt(0);
		if (child instanceof ViewGroup) {
			childContainer = (ViewGroup)child;
			
			int childCount = ((ViewGroup)child).getChildCount();
			
			itemCenters = new int[childCount];
			for (int i = 0; i < childCount; i++) {
				View grandChild = ((ViewGroup)child).getChildAt(i);
				int r = grandChild.getRight();
				int l = grandChild.getLeft();
				// Centers are in the container's coordinates, the same space as scrollX.
				int centerX = (r+l)/2;
				
				itemCenters[i] = centerX;
			}
		} else if (child != null) {
			int x = (child.getRight()+child.getLeft())/2;
			// A child that is not a ViewGroup counts as one item.
			itemCenters = new int[]{ x };
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean retval = super.dispatchTouchEvent(event);
		
		/* On ACTION_UP reposition ourselves to lock onto the nearest preview */
		if (event.getAction() == MotionEvent.ACTION_UP) {
			scrollToItem(0);
		}
		
		return retval;
	}
	
	/**
	 * Returns a sub-pixel position within this horizontal scroll view.
	 * @return 0 if not measured, otherwise the sub pixel scroll position
	 */
	public float getOffsetPosition() {
		if (itemCenters == null) {
			return 0.0f;
		}

		// Finds the pair of item centers around the viewport center and interpolates: centers 100,
		// 500 and 900 with the viewport center at 300 give 0.5. At or past the last center the
		// result is the last index, and with no items it stays -1.
		offsetPosition = -1.0f;
		scrollCenter = this.getScrollX() + this.getWidth() * 0.5f;
		for (int i = 0; i < itemCenters.length; i++) {
			if (i >= itemCenters.length - 1) {
				offsetPosition = i;
			} else	if (scrollCenter >= itemCenters[i] && scrollCenter < itemCenters[i+1]) {
				offsetPosition = i + (float)(scrollCenter - itemCenters[i]) / (itemCenters[i+1] - itemCenters[i]);
				break;
			}
		};
		return offsetPosition;
	}
	
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {	
		super.onLayout(changed, l, t, r, b);

		applyChildLayout();

		updateItemCenters();
		if (changed) {
			// With changed bounds, layout runs again at the same bounds so the sizes and padding
			// set by applyChildLayout are laid out.
			layout(l, t, r, b);
		}
	}
	
    @Override
    public void onMeasure(int wrapWidthSpec, int wrapHeightSpec) {
    	widthSpec = wrapWidthSpec;
    	heightSpec = wrapHeightSpec;
        super.onMeasure(widthSpec, heightSpec);
    }

	@Override
    public void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}
		SavedState ss = (SavedState)state;
		
		super.onRestoreInstanceState(ss.getSuperState());
		
		// Stored now so a snap that happens before the posted scroll uses the restored item.
		currentItem = ss.position;
		// Posting waits until layout has filled itemCenters. If they are still null, or the saved
		// position is negative, the saved position is dropped.
		this.post(new Runnable() {
			
			@Override
			public void run() {
				if (itemCenters == null || currentItem < 0) {
					return;
				}
		        int sw = DTHorizontalScrollView.this.getWidth()/2;
		        // Same centering as scrollToItem, applied without animation.
		        int offset = DTHorizontalScrollView.this.itemCenters[DTHorizontalScrollView.this.currentItem] - sw;
		        DTHorizontalScrollView.this.scrollTo(offset, 0);
			}
		});
	}

	@Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        // Truncated, e.g. 2.7 is saved as item 2; with no items it is -1, which restore then
        // skips.
        ss.position = (int)this.getOffsetPosition();
        return ss;
    }

    /**
     * Carries the item index with the superclass state; the Parcel constructor must read fields in
     * the order writeToParcel writes them.
     */
    static class SavedState extends BaseSavedState {
        int position;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            position = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(position);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
    
	public interface OnOffsetChangedListener {
		void onOffsetChanged(float offset);
	}

	/**
	 * Only one listener is kept; setListener replaces it, and null stops the reports.
	 */
	private OnOffsetChangedListener listener;

	@Override
	public void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);

		if (listener == null) {
			return;
		}

		// The fractional index is recomputed only while a listener is set.
		offsetPosition = getOffsetPosition();
		listener.onOffsetChanged(offsetPosition);
	}

	/**
	 * Registers an {@link com.valreVel.widget.DTHorizontalScrollView.OnOffsetChangedListener}
	 * to be notified when sub-pixel scrolls occur.
	 *
	 * @param listener The listener that will observe offset changes
	 */
	public void setListener(OnOffsetChangedListener listener) {
		this.listener = listener;
	}



}
