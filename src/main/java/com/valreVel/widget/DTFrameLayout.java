/*
 * A FrameLayout that can measure itself square. When the squareEnabled attribute is true, both
 * sides take the smaller of the offered sizes, and extraSize is added to the height. Only the
 * two-argument constructor reads attributes; the others keep plain FrameLayout measuring.
 */
package com.valreVel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;

import unnamed.R;

/**
 * This view allows the caller to create a square frame or make the contents of the frame a 
 * square.
 */
public class DTFrameLayout extends FrameLayout {
	private boolean squareEnabled;
	private int extraSize;

	public DTFrameLayout(Context context) {
		super(context);
		this.squareEnabled = false;
		this.extraSize = 0;
	}

	public DTFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.squareEnabled = false;
		this.extraSize = 0;
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DTFrameLayout);
		try {
			squareEnabled = a.getBoolean(0, false);
			// Dimension rounded to whole pixels.
			extraSize = Math.round(a.getDimension(1, 0.0f));
		} finally {
			a.recycle();
		}
		
	}

	public DTFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	if (squareEnabled) {
	        // Sizes are taken regardless of mode, e.g. 300 by 500 with extraSize 40 is measured
	        // exactly 300 by 340.
	        int extremity = Math.min(MeasureSpec.getSize(widthMeasureSpec),
	                MeasureSpec.getSize(heightMeasureSpec));
	        super.onMeasure(MeasureSpec.makeMeasureSpec(extremity, MeasureSpec.EXACTLY),
	        		MeasureSpec.makeMeasureSpec(extremity + this.extraSize, MeasureSpec.EXACTLY));
    	} else {
    		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	}
    }

}
