/*
 * An image view that paints a filled circle behind its content and, when inflated without an
 * image, shows a ProgressDrawable instead. The color-and-radius constructor builds the circle.
 * From API 21 the shadow comes from elevation; below that ShadowOvalShape paints it, so padding is
 * set and onMeasure adds shadowRadius on every side. The progress drawable is started and stopped
 * as the view attaches, detaches or changes visibility. Animation start and end callbacks are
 * passed on to an optional listener.
 */
package com.valreVel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;

import unnamed.ProgressDrawable;
import android.support.v4.view.ViewCompat;

public class CircleImageView extends ImageView {
	private ProgressDrawable progressDrawable = null;
	private AnimationListener animationListener;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, int backgroundColor, float radius) {
		super(context);

		float density = this.getContext().getResources().getDisplayMetrics().density;
		// Diameter in pixels from a radius in dp, e.g. radius 20 at density 2 gives 80.
		int circleDiameter = (int) (radius * density * 2.0f);
		int xOffset = (int) (0.0f * density);
		int yOffset = (int) (1.75f * density);
		// 3.5 dp of shadow, 7 px at density 2; below API 21 it is used as padding and added twice
		// to each measured dimension.
		shadowRadius = (int) (3.5f * density);

		ShapeDrawable circle;
		if (isLollipop()) {
			circle = new ShapeDrawable(new OvalShape());
			ViewCompat.setElevation(this, 4.0f * density);
		} else {
			circle = new ShapeDrawable(new ShadowOvalShape(shadowRadius, circleDiameter));
			// Layer type 1 is the software layer, which the paint's shadow layer needs in order to
			// be drawn.
			ViewCompat.setLayerType(this, 1, circle.getPaint());
			circle.getPaint().setShadowLayer(shadowRadius, xOffset, yOffset, KEY_SHADOW_COLOR);
			int padding = shadowRadius;
			setPadding(padding, padding, padding, padding);
		}

		circle.getPaint().setColor(backgroundColor);
		setBackgroundDrawable(circle);
	}

	// AttributeSet is needed for layout inflation
	public CircleImageView(Context context, AttributeSet attrs) {
		// Constructors taking an AttributeSet set no background, and shadowRadius stays 0, so
		// onMeasure adds nothing below API 21.
		this(context, attrs, 0);
	}

	// AttributeSet is needed for layout inflation
	public CircleImageView(Context context, AttributeSet attrs, int padding) {
		super(context, attrs);
	}

	private final static int KEY_SHADOW_COLOR = 0x1E000000;
	private int shadowRadius;

	class ShadowOvalShape extends OvalShape {
		private RadialGradient shadowGradient;
		private Paint shadowPaint = new Paint();
		private int shadowSize;

		public ShadowOvalShape(int shadowRadius, int circDiameter) {
			CircleImageView.this.shadowRadius = shadowRadius;
			shadowSize = circDiameter;
			// The gradient fades from the first color to transparent across shadowRadius pixels;
			// CLAMP keeps the last, transparent color beyond that radius.
			shadowGradient = new RadialGradient(shadowSize / 2, shadowSize / 2, CircleImageView.this.shadowRadius,
					new int[] { 0x3D000000, 0x00000000 }, null, TileMode.CLAMP);
			shadowPaint.setShader(shadowGradient);
		}

		@Override
		public void draw(Canvas canvas, Paint paint) {
			final int viewWidth = CircleImageView.this.getWidth();
			final int viewHeight = CircleImageView.this.getHeight();
			// The shadow circle is shadowRadius wider than the fill, e.g. 47 px against 40 for an
			// 80 px diameter and a 7 px shadow. The fill is drawn second so it covers the shadow's
			// center.
			canvas.drawCircle(viewWidth / 2, viewHeight / 2, (shadowSize / 2) + CircleImageView.this.shadowRadius, shadowPaint);
			canvas.drawCircle(viewWidth / 2, viewHeight / 2, (shadowSize / 2), paint);
		}
	}

	private boolean isLollipop() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	@Override
	public void onAnimationEnd() {
		super.onAnimationEnd();
		if (animationListener != null) {
			animationListener.onAnimationEnd(getAnimation());
		}
	}

	@Override
	public void onAnimationStart() {
		super.onAnimationStart();
		if (animationListener != null) {
			animationListener.onAnimationStart(getAnimation());
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (progressDrawable != null) {
			// The drawable only runs while the view is visible, as in onVisibilityChanged.
			boolean isVisible = getVisibility() == VISIBLE;
			progressDrawable.setVisible(isVisible, false);
			if (isVisible) {
				progressDrawable.start();
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (progressDrawable != null) {
			progressDrawable.stop();
			progressDrawable.setVisible(false, false);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getDrawable() == null) {
			// Created only when the layout supplied no image, so a given image is never replaced.
			progressDrawable = new ProgressDrawable(getContext(), this);
			progressDrawable.updateSizes(0);
			progressDrawable.setAlpha(255);
			setImageDrawable(progressDrawable);

			if (getVisibility() == VISIBLE) {
				progressDrawable.setVisible(true, false);
				progressDrawable.start();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (!isLollipop()) {
			setMeasuredDimension(getMeasuredWidth() + shadowRadius * 2, getMeasuredHeight() + shadowRadius * 2);
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// This callback also fires when an ancestor's visibility changes; only this view's own
		// changes are acted on.
		if (changedView == this && progressDrawable != null) {
			boolean isVisible = visibility == VISIBLE;
			if (isVisible) {
				progressDrawable.start();
			} else {
				progressDrawable.stop();
			}
			progressDrawable.setVisible(isVisible, false);
		}
	}

	public void setAnimationListener(AnimationListener animationListener) {
		this.animationListener = animationListener;
	}

	@Override
	public void setBackgroundColor(int backgroundColor) {
		// Only the ShapeDrawable built by the color-and-radius constructor is recolored. With any
		// other background the call does nothing, since super is not called.
		if (getBackground() instanceof ShapeDrawable) {
			((ShapeDrawable)getBackground()).getPaint().setColor(backgroundColor);
		}
	}

	public void setBackgroundColorRes(int res) {
		setBackgroundColor(getContext().getResources().getColor(res));
	}
}
