/*
 * A button that tints its background with a color filter, using a base color and a pressed color
 * read from its attributes or set in code. From API 21 the base color is a filter on the existing
 * background, and the pressed color goes into a RippleDrawable's color list. Below API 21
 * onTouchEvent imitates pressing by switching filters on each touch event. A color of 0 means
 * unset everywhere, so fully transparent black cannot be chosen.
 */
package com.valreVel.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import unnamed.R;

public class DTButton extends android.widget.Button {
    private int buttonColor = 0;
    private int rippleColor = 0;

    public DTButton(Context context) {
        super(context);
    }

    public DTButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public DTButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DTButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Position 0 holds the button color and 1 the ripple color; the default 0 leaves the
        // matching setter uncalled.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DTButton);
        try {
            int colorArgb = a.getInt(0, 0);
            int rippleArgb = a.getInt(1, 0);

            if (colorArgb != 0) {
                setButtonColor(colorArgb);
            }

            if (rippleArgb != 0) {
                setRippleColor(rippleArgb);
            }
        } finally {
            // Recycled in finally so the array is returned even if a setter throws.
            a.recycle();
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tint work below only changes appearance; the superclass result is returned
        // unchanged.
        boolean handled = super.onTouchEvent(event);

        if (Build.VERSION.SDK_INT < 21) {
            // ACTION_UP and ACTION_CANCEL restore buttonColor or clear the filter. Every other
            // action, MOVE included, applies rippleColor when it is set.
            if (Build.VERSION.SDK_INT >= 11) {
            /*
             * if there is API support we set the background to pick up the hot
             * color
             */
                if (event.getActionMasked() == MotionEvent.ACTION_UP
                        || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    /* remove the color from the button background */
                    if (buttonColor != 0) {
                        // SRC_ATOP colors only the background's non-transparent pixels.
                        this.getBackground().setColorFilter(buttonColor, Mode.SRC_ATOP);
                    } else {
                        this.getBackground().clearColorFilter();
                    }
                } else {
                    /* add the color to the button background */
                    if (rippleColor != 0) {
                        if (Build.VERSION.SDK_INT >= 16) {
                            // From API 11 to 20, each press event, MOVE included, replaces the
                            // background with button_ripple_background before tinting it. The
                            // release tint then lands on that replacement rather than on the
                            // original background.
                            this.setBackground(this.getResources().getDrawable(
                                    R.drawable.button_ripple_background));
                        } else {
                            this.setBackgroundDrawable(this.getResources().getDrawable(
                                    R.drawable.button_ripple_background));
                        }
                        this.getBackground().setColorFilter(rippleColor, Mode.SRC_ATOP);
                    }
                }
            } else {
                /* no support for hot color */
                if (event.getActionMasked() == MotionEvent.ACTION_UP
                        || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    /* remove the color from the button background */
                    if (buttonColor != 0) {
                        this.getBackground().setColorFilter(buttonColor, Mode.SRC_ATOP);
                    } else {
                        this.getBackground().clearColorFilter();
                    }
                } else {
                    /* add the color to the button background */
                    if (rippleColor != 0) {
                        // Below API 11 the existing background is tinted in place.
                        this.getBackground().setColorFilter(rippleColor, Mode.SRC_ATOP);
                    }
                }
            }
        }
        return handled;
    }

    public void setButtonColor(int color) {
        this.buttonColor = color;
        Drawable bg = this.getBackground();

        if (Build.VERSION.SDK_INT >= 21) {
            // The current background is kept, so a RippleDrawable from the theme or layout
            // survives for setRippleColor.
            bg.setColorFilter(this.buttonColor, Mode.SRC_ATOP);
        } else if (Build.VERSION.SDK_INT >= 16) {
            /*
             * have to set the background to a known value and only then can we
             * set a color filter.
             */
            this.setBackground(this.getResources()
                    .getDrawable(R.drawable.button_background));
            // On API 16 to 20 the background was just swapped for button_background, discarding
            // any background set in the layout.
            this.getBackground().setColorFilter(color, Mode.SRC_ATOP);
        } else {
            // Below API 16 setBackground is unavailable, so the current background is tinted
            // directly.
            bg.setColorFilter(color, Mode.SRC_ATOP);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setRippleColor(final int color) {
        this.rippleColor = color;

        if (Build.VERSION.SDK_INT >= 21) {
            final Drawable bg = this.getBackground();
            // Below API 21, or when the background is not a ripple, only the field is stored;
            // onTouchEvent uses it on older devices.
            if (!(bg instanceof RippleDrawable)) {
                Log.d("DTButton", "background not RippleDrawable");
                return;
            }

            int[] SA = new int[1];
            SA[0] = android.R.attr.state_pressed;
            int[][] s = new int[1][];
            s[0] = SA;
            int[] c = new int[1];
            c[0] = this.rippleColor;
            // A one-entry color list mapping the pressed state to rippleColor.
            ColorStateList colorStates = new ColorStateList(s, c);

            ((RippleDrawable) bg).setColor(colorStates);
        }
    }
}
