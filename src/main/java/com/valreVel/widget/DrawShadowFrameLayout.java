/*
 * Frame layout that paints a vertical gradient shadow across the full width of its bottom edge, on
 * top of its children, with a height set by attribute. The shadow can be shown or hidden at once,
 * or faded by an ObjectAnimator that drives shadowAlpha through a Property. setWillNotDraw is kept
 * in step with this state so the draw override runs only when a shadow can appear.
 */
package com.valreVel.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Property;
import android.widget.FrameLayout;

import unnamed.R;
import android.support.v4.view.ViewCompat;

public class DrawShadowFrameLayout extends FrameLayout {

	private int shadowHeight;
	private boolean shadowEnabled;

	private int viewWidth;
	private int viewHeight;

    private ObjectAnimator alphaAnimator = null;

    private float shadowAlpha = 1.0f;
    private Paint shadowPaint = null;

    private static final int shadowStartColor = Color.parseColor("#37000000");
    private static final int shadowMidColor = Color.parseColor("#14000000");
    private static final int shadowEndColor = Color.parseColor("#00000000");

    /**
     * Animator hook for shadowAlpha; each set requests a redraw on the next animation frame so the
     * fade becomes visible.
     */
    private static Property<DrawShadowFrameLayout, Float> shadowAlphaProperty =
            new Property<DrawShadowFrameLayout, Float>(Float.class, "shadowAlpha") {
                @Override
                public Float get(DrawShadowFrameLayout object) {
                    return object.shadowAlpha;
                }

                @Override
                public void set(DrawShadowFrameLayout object, Float value) {
                    object.shadowAlpha = value;
                    ViewCompat.postInvalidateOnAnimation(object);
                }
            };

	
	public DrawShadowFrameLayout(Context context)
	{
        this(context, null);
	}
	public DrawShadowFrameLayout(Context context, AttributeSet attrs)
	{
        this(context, attrs, 0);
	}
	public DrawShadowFrameLayout(Context context, AttributeSet attrs, int defStyle)
	{
        super(context, attrs, defStyle);
        
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DrawShadowFrameLayout, 0, 0);
        
        try
        {
        	shadowHeight = a.getDimensionPixelSize(0, 0);
        	shadowEnabled = a.getBoolean(1, true);
        }
        finally
        {
        	a.recycle();
        }
        
        // With the shadow off or zero height, the layout is marked as not drawing itself, so the
        // framework can skip the draw override.
        setWillNotDraw(!shadowEnabled || (shadowHeight == 0));
        
        // Shadow paint
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setDither(true);
	}
	
	private void updateShadowGradient()
	{
        // The gradient runs upward from the bottom edge: start colour at the bottom, middle colour
        // halfway, end colour shadowHeight pixels up. It depends on viewHeight, so onSizeChanged
        // rebuilds it.
        shadowPaint.setShader(new LinearGradient(0, viewHeight, 0, viewHeight - shadowHeight,
                new int[] { shadowStartColor, shadowMidColor, shadowEndColor },
                new float[] { 0, 0.5f, 1 }, Shader.TileMode.CLAMP));
	}

    public void setShadowVisibleAnimated(boolean visible, boolean animated) {
        shadowEnabled = visible;

        // A running fade is cancelled first so that two animators never drive shadowAlpha at once.
        if (alphaAnimator != null) {
            alphaAnimator.cancel();
            alphaAnimator = null;
        }

        // Fades over 1000 ms, from 0 to 1 when showing and from 1 to 0 when hiding. Without
        // animation, or with no shadow height, alpha returns to full and visibility follows
        // shadowEnabled alone.
        if (animated && shadowHeight != 0) {
            alphaAnimator = ObjectAnimator.ofFloat(DrawShadowFrameLayout.this, shadowAlphaProperty,
                    visible ? 0.0f : 1.0f, visible ? 1.0f : 0.0f);
            alphaAnimator.setDuration(1000);
            alphaAnimator.start();
        } else {
            shadowAlpha = 1.0f;
        }

        ViewCompat.postInvalidateOnAnimation(DrawShadowFrameLayout.this);

        // Drawing stays enabled while an animator exists, so a fade-out can still be drawn after
        // shadowEnabled turns false.
        setWillNotDraw((!shadowEnabled && alphaAnimator == null) || (shadowHeight == 0));
    }

    public void setShadowVisible(boolean visible) {
        setShadowVisibleAnimated(visible, false);
    }

    @Override
    public void draw(Canvas canvas)
	{
		super.draw(canvas);
		
		// Drawn after super.draw so it lies over the children; a hidden shadow is still painted
		// while its fade-out animator runs.
		if ((shadowEnabled || (alphaAnimator != null && alphaAnimator.isRunning())) && shadowHeight > 0)
        {
            // Converts the 0..1 alpha to a paint alpha, for example 0.5 gives 127.
            shadowPaint.setAlpha((int)(255 * shadowAlpha));

            canvas.drawRect(0, viewHeight - shadowHeight, viewWidth, viewHeight, shadowPaint);
        }
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		// draw and updateShadowGradient read this stored size, and both are zero until the first
		// size change.
		viewWidth = w;
		viewHeight = h;
		
		updateShadowGradient();
	}
}
