/*
 * An image view that can draw a centred secondary drawable behind the main image, force a fixed
 * alpha on the main drawable, spin the main image about its centre with an interpolated,
 * time-based animation, and paint a pressed overlay either under or over the image. onSizeChanged
 * computes the bounds that onDraw later uses for the main drawable, the inner drawable and the
 * overlay, so drawing and rotation depend on a size pass having run. While spinning, onDraw
 * advances the angle from wall-clock time and invalidates itself, so each frame schedules the
 * next. onMeasure keeps the drawable's aspect ratio for CENTER_CROP and otherwise clamps to the
 * max width and height.
 */
package com.valreVel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView.ScaleType;

import unnamed.R;

public class DTImageView extends AppCompatImageView {

    public DTImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DTImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        // Attributes are read by index into the DTImageView styleable, so the indices below must
        // match that array's order.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DTImageView, defStyle, 0);

        try {
            innerDrawable = a.getDrawable(1);
            alpha = a.getFloat(0, -1.0f);
            // A missing alpha attribute gives -1, meaning "leave the drawable's alpha alone";
            // otherwise 0..1 maps to 0..255, for example 0.5 gives Math.round(127.5) = 128.
            alphaValue = alpha >= 0 ? Math.round(alpha * 255.0f) : -1;
            showPressed = a.getBoolean(2, false);
            pressedOnTop = a.getBoolean(4, true);
            // Without attribute index 3 the overlay falls back to the image_pressed_overlay
            // resource, so pressedDrawable is normally non-null.
            pressedDrawable = a.hasValue(3) ? a.getDrawable(3) : getResources().getDrawable(R.drawable.image_pressed_overlay);
        } catch (OutOfMemoryError ignored) {
        } finally {
            a.recycle();
        }
    }

    private boolean showPressed;
    private boolean pressedOnTop;
    private Drawable pressedDrawable = null;

    private boolean autoRotate = false;
    private float spinAngle = 0.f;
    private float elapsedTime = 0.f;

    /**
     * Length in milliseconds of the current sweep; rotation mode 1 may change it between sweeps,
     * while baseDuration holds the value startRotation set.
     */
    private float duration = 1333.0f;
    private float baseDuration = 1333.0f;
    /**
     * 1 plays a sweep forwards (0 to 360 degrees), -1 plays it backwards by mirroring the
     * fraction.
     */
    private int direction = 1;
    /**
     * Chooses what happens at the end of each sweep in advanceRotation: 0 repeats forwards, 1
     * alternates direction, 2 switches to backwards.
     */
    private int rotationMode = 0;

    private Interpolator interpolator = new AccelerateDecelerateInterpolator();

    /**
     * Added to spinAngle when drawing; a non-zero value alone makes isRotating true, so the canvas
     * is rotated even without animation.
     */
    private float baseRotation = 0.f;
    float pivotX;
    float pivotY;
    float rotation;

    private float alpha = 0.f;
    private int alphaValue = -1;

    private Drawable innerDrawable = null;
    private Rect bounds = null;

    /**
     * Zero means no frame has been timed yet; advanceRotation then only records the time.
     */
    private double lastTime = 0;
    private double currentTime = 0;
    private float frameDelta = 0.f;
    private float fraction = 0.f;

    /**
     * Advances the spin by the wall-clock time since the previous frame. The step is clamped to
     * 1..299 ms so a stall cannot jump the animation far. Example: duration 1333, 50 ms since the
     * last frame, elapsed 0 gives fraction 50/1333 = 0.0375 forwards, and spinAngle is 360 times
     * the interpolated value. In mode 1, finishing a forward sweep sets the next duration to
     * baseDuration and turns backwards; finishing a backward sweep halves the duration and turns
     * forwards, so 1333 ms forward, 1333 back, then 666.5 forward.
     */
    private void advanceRotation() {
        currentTime = System.currentTimeMillis();
        if (0 == lastTime) {
            lastTime = currentTime;
            return;
        }

        frameDelta = Math.max(1.f, Math.min(299.f, (float) (currentTime - lastTime)));
        lastTime = currentTime;
        elapsedTime += frameDelta;
        elapsedTime = Math.min(duration, elapsedTime);
        // Backwards sweeps use 1 - fraction, so the angle runs from 360 down towards 0 through the
        // same interpolator.
        fraction = (direction > 0 ? elapsedTime / duration : 1.f - elapsedTime / duration);
        spinAngle = 360.f * interpolator.getInterpolation(fraction);

        if (elapsedTime >= duration) {
            if (0 == rotationMode) {
                direction = 1;
            } else if (1 == rotationMode) {
                duration = (direction > 0 ? baseDuration : baseDuration * 0.5f);
                direction = -direction;
            } else if (2 == rotationMode) {
                direction = -1;
            }
            elapsedTime = 0;
        }
    }

    /**
     * Centres the inner drawable at its intrinsic size without scaling, so it can extend past the
     * view: w=200 with intrinsic width 50 gives left = 100 - 25 = 75. Callers check innerDrawable
     * for null first.
     */
    private void layoutInnerDrawable(int w, int h) {
        int innerWidth = innerDrawable.getIntrinsicWidth();
        int innerHeight = innerDrawable.getIntrinsicHeight();
        int left = (w / 2) - (innerWidth / 2);
        int top = (h / 2) - (innerHeight / 2);
        innerDrawable.setBounds(left, top, left + innerWidth, top + innerHeight);
    }

    private boolean pressed = false;

    private boolean isRotating() {
        return (autoRotate || spinAngle != 0.f || baseRotation != 0.f);
    }

    /**
     * Resets the sweep to its start with d as both base and current duration, forwards. lastTime
     * is set to now so the first measured step starts from this call rather than from an old
     * frame; with fromZero false the spin resumes from its current angle.
     */
    public void startRotation(boolean rotating, float d, boolean fromZero) {
        autoRotate = rotating;
        elapsedTime = 0.0f;
        baseDuration = d;
        duration = baseDuration;
        direction = 1;
        if (fromZero) {
            spinAngle = 0.f;
        }
        lastTime = System.currentTimeMillis();
        invalidate();
    }

    /**
     * Tracks the pressed state only while showPressed is set, scanning the drawable state for
     * state_pressed and redrawing only when it changes. While showPressed is false, pressed keeps
     * its last value.
     */
    @Override
    protected void drawableStateChanged() {

        super.drawableStateChanged();

        if (!showPressed)
            return;

        final int[] states = getDrawableState();
        boolean newPressed = false;

        for (int state : states) {
            if (state == android.R.attr.state_pressed) {
                newPressed = true;
                break;
            }
        }

        final boolean doInvalidate = (newPressed != pressed);

        pressed = newPressed;

        if (doInvalidate)
            invalidate();
    }

    public boolean getAutoRotate() {
        return autoRotate;
    }

    /**
     * Draw order: overlay underneath, then the unrotated inner drawable, then the main drawable
     * inside a save/restore so the rotation touches only it, then the overlay on top. When an
     * inner drawable exists the main drawable is drawn directly into the bounds from
     * onSizeChanged, bypassing ImageView's own matrix; otherwise super.onDraw draws it, still
     * rotated.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        if (showPressed && pressed && !pressedOnTop && pressedDrawable != null)
            pressedDrawable.draw(canvas);

        Drawable drawable = getDrawable();

        if (drawable != null && alphaValue != -1)
            drawable.setAlpha(alphaValue);

        if (innerDrawable != null)
            innerDrawable.draw(canvas);

        canvas.save();

        if (bounds != null && isRotating()) {

            if (autoRotate || spinAngle != 0.f) {
                // Only the animated part advances here; a rotation made only of baseRotation stays
                // fixed.
                advanceRotation();
            }

            // The pivot is the centre of the drawable bounds, for example bounds (50, 50, 150,
            // 150) give pivot (100, 100).
            pivotX = Math.round((bounds.right + bounds.left) * 0.5f);
            pivotY = Math.round((bounds.bottom + bounds.top) * 0.5f);
            rotation = baseRotation + spinAngle;
            canvas.rotate(rotation, pivotX, pivotY);
        }

        if (null != innerDrawable && drawable != null) {
            if (bounds != null) {
                drawable.setBounds(bounds);
            }
            drawable.draw(canvas);
        } else {
            super.onDraw(canvas);
        }

        canvas.restore();

        if (showPressed && pressed && pressedOnTop && pressedDrawable != null)
            pressedDrawable.draw(canvas);

        // Requesting another draw keeps the animation running frame after frame while autoRotate
        // is set or the angle is non-zero.
        if (autoRotate || spinAngle != 0.f) {
            invalidate();
        }
    }

    /**
     * For CENTER_CROP with a drawable, both sizes start from the spec sizes (the spec mode is
     * ignored), each capped by a smaller positive layout-param size. A fixed or MATCH_PARENT width
     * derives the height from the intrinsic aspect ratio; otherwise the height derives the width.
     * Example: width 300 and intrinsic 200x100 give height round(0.5 * 300) = 150, raised to the
     * suggested minimum if smaller.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (getScaleType() == ScaleType.CENTER_CROP && null != getDrawable()) {
            int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
            int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            if (layoutParams.width > 0 && layoutParams.width < measuredWidth) {
                measuredWidth = layoutParams.width;
            }

            if (layoutParams.height > 0 && layoutParams.height < measuredHeight) {
                measuredHeight = layoutParams.height;
            }

            Drawable d = getDrawable();

            int intrinsicWidth = d.getIntrinsicWidth();
            int intrinsicHeight = d.getIntrinsicHeight();

            if (layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT || layoutParams.width > 0) {
                measuredHeight = Math.round(((float) intrinsicHeight / intrinsicWidth) * measuredWidth);
                measuredHeight = (measuredHeight < getSuggestedMinimumHeight() ? getSuggestedMinimumHeight() : measuredHeight);
            } else {
                measuredWidth = Math.round(((float) intrinsicWidth / intrinsicHeight) * measuredHeight);
                measuredWidth = (measuredWidth < getSuggestedMinimumWidth() ? getSuggestedMinimumWidth() : measuredWidth);
            }

            setMeasuredDimension(measuredWidth, measuredHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            final int measuredWidth = getMeasuredWidth();
            final int measuredHeight = getMeasuredHeight();
            final int maxWidth = getMaxWidth();
            final int maxHeight = getMaxHeight();

            // The other path only trims each dimension to the ImageView max width or height,
            // leaving smaller values as measured.
            if (measuredWidth > maxWidth || measuredHeight > maxHeight) {
                setMeasuredDimension(
                        measuredWidth > maxWidth ? maxWidth : measuredWidth,
                        measuredHeight > maxHeight ? maxHeight : measuredHeight);
            }
        }

    }

    /**
     * Recomputes the geometry used by onDraw for the new size: the inner drawable's centred
     * bounds, the main drawable's bounds, its alpha, and a centred square for the pressed overlay.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (innerDrawable != null) {
            layoutInnerDrawable(w, h);
        }

        Drawable drawable = getDrawable();

        if (drawable != null) {
            int paddingH = getPaddingLeft() + getPaddingRight();
            int paddingV = getPaddingTop() + getPaddingBottom();

            // The drawable keeps its intrinsic size, shrunk to fit the content box and centred in
            // it. Example: w=200, padding 10+10, intrinsic 100 gives left = 10 + 90 - 50 = 50.
            int dw = w - paddingH;
            int dh = h - paddingV;

            int intrinsicWidth = drawable.getIntrinsicWidth();
            int intrinsicHeight = drawable.getIntrinsicHeight();

            int iw = Math.min(intrinsicWidth, dw);
            int ih = Math.min(intrinsicHeight, dh);

            int _left = getPaddingLeft() + (dw / 2) - (iw / 2);
            int _top = getPaddingTop() + (dh / 2) - (ih / 2);

            bounds = new Rect(_left, _top, _left + iw, _top + ih);
        }

        if (null != drawable && alphaValue != -1)
            drawable.setAlpha(alphaValue);

        if (null != pressedDrawable) {
            // The overlay is a square with the side of the shorter dimension: w=100, h=200 gives
            // offset 50 and bounds (0, 50, 100, 150).
            if (w != h) {
                if (w < h) { // portrait
                    int offset = (h - w) / 2;
                    pressedDrawable.setBounds(0, offset, w, offset + w);
                } else { // landscape
                    int offset = (w - h) / 2;
                    pressedDrawable.setBounds(offset, 0, offset + h, h);
                }
            } else
                pressedDrawable.setBounds(0, 0, w, h);
        }
    }

    /**
     * Restarts the spin from zero using the last base duration, starting with the default 1333 ms.
     */
    public void setAutoRotate(boolean rotate) {
        startRotation(rotate, baseDuration, true);
    }

    /**
     * Clamps to 0..1 before scaling, so 1.4 becomes 1 and then 255, and applies the result through
     * the int overload.
     */
    public void setDtAlpha(float value) {
        alpha = Math.min(1.f, Math.max(0.f, value));
        alphaValue = Math.round(alpha * 255.f);
        setDtAlpha(alphaValue);
    }

    /**
     * The clamped value is applied now and again in onDraw and onSizeChanged, so it also reaches a
     * drawable set later.
     */
    public void setDtAlpha(int value) {
        alphaValue = Math.min(255, Math.max(0, value));

        Drawable drawable = getDrawable();
        if (drawable != null)
            drawable.setAlpha(alphaValue);

        invalidate();
    }

    /**
     * A negative id clears the inner drawable, while 0 and above load it. If the view already has
     * a width it is laid out at once; otherwise onSizeChanged lays it out later.
     */
    public void setInnerSrc(int resId) {

        if (resId >= 0) {
            innerDrawable = getContext().getResources().getDrawable(resId);

            if (getWidth() > 0)
                layoutInnerDrawable(getWidth(), getHeight());
        } else
            innerDrawable = null;

        requestLayout();
    }

    /**
     * Only toggles the flag and redraws; the pressed flag itself is refreshed on the next drawable
     * state change.
     */
    public void setShowPressed(boolean _showPressed) {
        showPressed = _showPressed;

        invalidate();
    }
}
