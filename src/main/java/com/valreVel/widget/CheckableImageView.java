/*
 * An image view that carries a checked flag and reports it to its drawables as the checked state,
 * so state-list images can follow it. setChecked refreshes the drawable state only when the value
 * changes. A listener set through setOnClickListener runs after the click has toggled the flag.
 */
package com.valreVel.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

public class CheckableImageView extends AppCompatImageView implements Checkable {

	private boolean checked = false;
	
	private static final int[] CHECKED_STATE_SET = {
		android.R.attr.state_checked
	};

	public CheckableImageView(Context context) {
		super(context);
	}

	public CheckableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isChecked() {
		return checked;
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is reserved so the checked attribute can be merged into the returned
		// array.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}

	public void setChecked(boolean b) {
		if (checked != b) {
			checked = b;
			refreshDrawableState();
		}
	}

	@Override
	public void setOnClickListener(final View.OnClickListener listener) {
		super.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckableImageView.this.toggle();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
	}

	public void toggle() {
		setChecked(!checked);
	}
}
