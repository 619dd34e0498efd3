/*
 * A horizontal bar whose stripes scroll sideways inside a frame shape, drawn over the view's
 * background. For each frame, the frame drawable is painted into an offscreen bitmap and the tiled
 * stripe shader is drawn over it, shifted by scrollOffset and kept only where the frame is. The
 * bitmap is then copied onto the view. start runs a handler loop that advances scrollOffset and
 * invalidates; stop ends it after the pending message. onSizeChanged creates the offscreen bitmap,
 * so nothing but the background is drawn before it runs.
 */
package com.valreVel.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class DTBarberPole extends View
{
	Bitmap stripeBitmap;
	Drawable frameDrawable;
	int stripeWidth = 0;
	int yOffset = 0;
	Bitmap backBuffer;
	Canvas backCanvas;
	Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Rect clipRect;
	BitmapShader stripeShader;
	boolean animating = false;
	float scrollOffset = 5;
	float scrollStep = 1;
	
	public DTBarberPole(Context context)
	{
		this(context, null);
	}

	public DTBarberPole(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public DTBarberPole(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		stripeBitmap = BitmapFactory.decodeResource(this.getResources(),
				com.valreVel.cloudPlayer.R.drawable.barber_pole_stripes);
		stripeWidth = stripeBitmap.getWidth();

		this.frameDrawable = this.getResources().getDrawable(
				com.valreVel.cloudPlayer.R.drawable.barber_pole_frame);

		stripeShader = new BitmapShader(stripeBitmap, TileMode.REPEAT, TileMode.REPEAT);
		maskPaint.setShader(stripeShader);
		// SRC_IN keeps stripe pixels only where the frame was already drawn, giving the stripes
		// the frame's shape.
		maskPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
	}
	
	public void start() {
		animating = true;
		animationHandler.sendEmptyMessageDelayed(0, 16);		
	}
	
	public void stop() {
		animating = false;		
	}

	Handler animationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			scrollOffset -= scrollStep;
			// The stripe pattern repeats every stripeWidth pixels, so wrapping there is seamless:
			// with a width of 20 the offset goes 1, 0, then -1 resets to 20.
			if (scrollOffset < 0)
				scrollOffset = stripeWidth;
			
			DTBarberPole.this.postInvalidate();
			// Dropping pending messages before rescheduling keeps a single loop even after
			// repeated start calls.
			animationHandler.removeMessages(0);
			if (animating) {
				animationHandler.sendEmptyMessageDelayed(0, 32);
			}
		}
	}

	;

	@Override
	public void draw(Canvas canvas)
	{
		// The background must be non-null here and in onSizeChanged, where its intrinsic height
		// sets the bar height.
		this.getBackground().draw(canvas);

		if (backCanvas == null) {
			Log.e("DTBarberPole", "NPE protection for MR-498. This is an error though, please report if you see anything weird in the UI.");
			return;
		}

		backCanvas.drawColor(0, Mode.CLEAR);

		frameDrawable.draw(backCanvas);


		backCanvas.save();
		// clipRect is stripeWidth wider than the view, so shifting it left by up to stripeWidth
		// still covers the whole bar.
		backCanvas.translate(-scrollOffset, 0);
		backCanvas.drawRect(clipRect, maskPaint);
		backCanvas.restore();

		canvas.drawBitmap(backBuffer, 0, yOffset, bitmapPaint);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(stripeBitmap.getHeight() + this.getPaddingTop() + this.getPaddingBottom(), MeasureSpec.EXACTLY));
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		Drawable bg = this.getBackground();

		int barHeight = bg.getIntrinsicHeight();
		// Centers the bar vertically: h 40, bar 20 and top padding 4 give 14.
		yOffset = (h-barHeight)/2 + this.getPaddingTop(); 

		bg.setBounds(0, yOffset, w, yOffset+barHeight);

		// createBitmap rejects zero sizes, hence the minimum of 1.
		backBuffer = Bitmap.createBitmap(Math.max(1, w), Math.max(1, barHeight), Bitmap.Config.ARGB_8888);
		backCanvas = new Canvas(backBuffer);

		frameDrawable.setBounds(0, 0, w, barHeight);
		clipRect = new Rect(0,0,w + stripeWidth, barHeight);

	}

	@Override
	public void setVisibility(int visibility)
	{
		super.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			start();
		} else {
			stop();
		}
	}
}
