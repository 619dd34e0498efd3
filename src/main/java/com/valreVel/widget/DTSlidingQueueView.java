/*
 * Draws a horizontal strip of square cover images centred on the data source's current index and
 * slides it sideways in response to drags, flings, showNext/showPrevious and outside changes of
 * the current index. Motion is held as targetIndex, the item the strip is heading to, plus
 * currentOffset and targetOffset, which are fractions of a tile width. Each draw pass eases
 * currentOffset toward targetOffset and requests another frame until a fling settles. On settling,
 * the offset is folded into targetIndex, the listener hears onNext or onPrevious, and the view
 * returns to IDLE with targetIndex reset to -1. setDataSource must be called before any touch or
 * show call, because those read the data source without a null check.
 */
package com.valreVel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.DecelerateInterpolator;

import unnamed.R;

public class DTSlidingQueueView extends View {
  public enum ScrollState {
    IDLE, SCROLLING, FLINGING
  }

  /**
   * onNext and onPrevious receive the index the strip settled on after a user drag, fling or show
   * call; this view calls onTap and onLongPress2 with -1.
   */
  public interface Listener {
    public void onNext(int index);

    public void onPrevious(int index);

    public void onTap(int index);

    public void onLongPress2(int index);
  }

  /**
   * If getCurrentIndex returns -1 or getCount returns 0, the view draws only its background.
   */
  public interface DataSource {
    public Cover getCover(int index);

    public int getCurrentIndex();

    public int getCount();
  }

  public interface Cover {
    public Bitmap getBitmap();

    /**
     * The view calls setInUse(false) on each cover right after drawing its bitmap.
     */
    public void setInUse(boolean state);
  }

  /**
   * Slots are drawn in this order: the middle slot 3 first, then the right and left neighbours
   * alternately, working outward. A slot number minus centerIndex is that slot's distance in tiles
   * from the middle.
   */
  private static final int[] drawOrder = new int[] { 3, 4, 2, 5, 1, 6, 0 };

  private static final int orderCount = drawOrder.length; // ASSERT: always an odd number

  private static final int centerIndex = (orderCount - 1) / 2;

  /**
   * Per-millisecond fraction of the gap between currentOffset and targetOffset that each draw pass
   * closes.
   */
  private final float smoothing;

  private DataSource dataSource;

  private Listener listener;

  private boolean squareMode = false;

  private int extraHeight = 0;

  private int tileSize = 0;

  private Drawable defaultCover;

  private ScrollState state = ScrollState.IDLE;

  /**
   * Index shown when the view last went idle, or -1 before that; draw compares it with the data
   * source to detect outside steps of one.
   */
  private int settledIndex = -1;

  /**
   * Index the strip is moving to, or -1 when no motion is in progress.
   */
  private int targetIndex = -1;

  /**
   * True while animating a step that came from the data source rather than the user, so that
   * settling skips the listener.
   */
  private boolean jumping = false;

  private long lastFrameTime = 0;

  /**
   * Horizontal shift of the drawn strip in tile widths; positive values move covers right, toward
   * earlier items.
   */
  private float currentOffset = 0;

  /**
   * Value that currentOffset eases toward: a whole number while flinging, equal to currentOffset
   * while scrolling.
   */
  private float targetOffset = 0;

  private GestureDetector gestureDetector = null;

  private int touchSlop = 0;

  private float downX = 0;

  private RectF bounds = new RectF();

  private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

  private DecelerateInterpolator interpolator = new DecelerateInterpolator(0.925f);

  public DTSlidingQueueView(Context context) {
    this(context, null);
  }

  public DTSlidingQueueView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public DTSlidingQueueView(Context context, AttributeSet attrs, int defStyleAttr) {
    // Attributes are read by index: square mode, extra height added below the square in onMeasure,
    // and an optional default cover resource, where a resource id of 0 means none.
    super(context, attrs);

    smoothing = 0.009330001f;

    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DTSlidingQueueView, defStyleAttr, 0);
    try {
      squareMode = a.getBoolean(15, false);
      extraHeight = Math.round(a.getDimension(16, 0));

      int defaultCoverResId = a.getResourceId(7, 0);
      if (defaultCoverResId != 0)
        defaultCover = context.getResources().getDrawable(defaultCoverResId);
    } finally {
      a.recycle();
    }

    final ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
    touchSlop = viewConfiguration.getScaledTouchSlop();

    // onTouchEvent feeds the detector before its own switch, so on ACTION_UP a fling has already
    // called snap and set FLINGING.
    GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
      public boolean onSingleTapUp(MotionEvent event) {
        if (listener != null) {
          sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
          listener.onTap(-1);
          return true;
        }

        return false;
      }

      public boolean onScroll(MotionEvent me1, MotionEvent me2, float distanceX, float distanceY) {
        // The detector's distanceX is the previous x minus the current x, so a leftward drag is
        // positive and moves toward later items.
        scrollBy(distanceX);

        return true;
      }

      public boolean onFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
        applyFling(velocityX);
        return false;
      }

      public void onLongPress(MotionEvent me) {
        if (listener != null) {
          sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_LONG_CLICKED);
          performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
          listener.onLongPress2(-1);
        }
      }
    };

    gestureDetector = new GestureDetector(context, gestureListener);
  }

  /**
   * Moves the strip with the finger by converting pixels to tile widths, at half strength once the
   * position passes the first or last item. targetOffset follows, so nothing eases during a drag.
   * Example on a 1000 px view: distanceX 200 lowers the offset by 0.2. Past two tiles, whole tiles
   * move into targetIndex, so -2.3 becomes -0.3 with targetIndex two higher.
   */
  private void scrollBy(float distanceX) {
    if (targetIndex == -1)
      targetIndex = dataSource.getCurrentIndex();

    boolean beyondBounds = (targetIndex - currentOffset <= 0)
        || (targetIndex - currentOffset >= dataSource.getCount() - 1);
    float rubberBanding = beyondBounds ? 0.5f : 1f;

    currentOffset -= rubberBanding * distanceX / getWidth();

    targetOffset = currentOffset;

    float scrollAmount = Math.abs(targetOffset);
    if (scrollAmount > 2.0f)
      moveBy(-(int) targetOffset);

    if (state != ScrollState.SCROLLING) {
      Log.d("DTSlidingQueueView", "State -> SCROLLING");

      lastFrameTime = System.currentTimeMillis();
      state = ScrollState.SCROLLING;
      invalidate();
    }
  }

  /**
   * Shifts targetIndex by deltaIndex, clamped to the data range, and moves both offsets by the
   * amount actually applied so the drawn position does not jump. Example with count 10 and
   * targetIndex 8: moveBy(3) is cut to 1, targetIndex becomes 9 and each offset grows by 1.
   */
  private void moveBy(int deltaIndex) {
    if (deltaIndex > 0) {
      int amount = deltaIndex;

      amount = Math.min(amount, dataSource.getCount() - 1 - targetIndex);

      targetIndex += amount;
      deltaIndex = amount;
    } else if (deltaIndex < 0) {
      int amount = -deltaIndex;

      amount = Math.min(amount, targetIndex);

      targetIndex -= amount;
      deltaIndex = -amount;
    } else {
      return;
    }

    targetOffset += deltaIndex;
    currentOffset += deltaIndex;
  }

  /**
   * Steps a whole-tile offset back one tile at a time until targetIndex - offset lands inside
   * 0..count-1. Example: targetIndex 4, count 5 and offset -1 give 5, past the end, so it retries
   * with 0 and returns 0.
   */
  private float findSnapOffset(float snapOffset) {
    if (-snapOffset > 0.0f && targetIndex - snapOffset >= dataSource.getCount())
      snapOffset = findSnapOffset(snapOffset + 1.0f);

    if (-snapOffset < 0.0f && targetIndex - snapOffset < 0.0f)
      snapOffset = findSnapOffset(snapOffset - 1.0f);

    return snapOffset;
  }

  /**
   * Rounds targetOffset to a whole tile, keeps it in range and starts the eased settle; a call
   * made while already flinging changes nothing.
   */
  private void snap() {
    if (state != ScrollState.FLINGING) {
      Log.d("DTSlidingQueueView", "State -> FLINGING (snap)");

      targetOffset = Math.round(targetOffset);
      targetOffset = findSnapOffset(targetOffset);

      state = ScrollState.FLINGING;

      invalidate();
    }
  }

  /**
   * Adds a third of the velocity, in view widths per second, capped at half a tile while the
   * offset is under one tile and at 0.425 otherwise. The total is limited to two tiles before
   * snapping. Example on a 1000 px view: velocity -3000 gives -0.99, capped to -0.5; from -0.3
   * this makes -0.8, which snap rounds to -1, one item forward.
   */
  private void applyFling(float velocityX) {
    if (Math.abs(targetOffset) < 1.0f) {
      targetOffset += Math.min(0.5f, Math.max(-0.5f, velocityX / getWidth() * 0.33f));
    } else {
      targetOffset += Math.min(0.425f, Math.max(-0.425f, velocityX / getWidth() * 0.33f));
    }

    final float maxOffset = 2.0f;
    targetOffset = Math.min(maxOffset, Math.max(-maxOffset, targetOffset));

    snap();
  }

  /**
   * Starts a one-tile move back from dataIndex, or no move at index 0. A repeated call during a
   * fling adds a tile, up to targetIndex so the strip stops at item 0. Resetting lastFrameTime
   * makes the next draw's easing start from now.
   */
  private void flingPrevious(int dataCount, int dataIndex) {
    if (state != ScrollState.FLINGING) {
      Log.d("DTSlidingQueueView", "State -> FLINGING (previous)");

      targetOffset = (dataIndex - 1) < 0 ? 0 : 1;
      targetIndex = dataIndex;

      state = ScrollState.FLINGING;
    } else {
      targetOffset += 1.0f;
      targetOffset = Math.min(targetOffset, targetIndex);
    }

    float moveAmount = Math.abs(targetOffset);
    if (moveAmount > 2.0f)
      moveBy(-(int) targetOffset);

    lastFrameTime = System.currentTimeMillis();
  }

  /**
   * Mirrors flingPrevious toward later items: a one-tile negative offset, or none at the last
   * item, with repeated calls capped at dataCount - 1 - targetIndex tiles.
   */
  private void flingNext(int dataCount, int dataIndex) {
    if (state != ScrollState.FLINGING) {
      Log.d("DTSlidingQueueView", "State -> FLINGING (next)");

      targetOffset = (dataIndex == dataCount - 1) ? 0 : -1;
      targetIndex = dataIndex;

      state = ScrollState.FLINGING;
    } else {
      targetOffset -= 1.0f;
      targetOffset = -Math.min(Math.abs(targetOffset), dataCount - 1 - targetIndex);
    }

    float moveAmount = Math.abs(targetOffset);
    if (moveAmount > 2.0f)
      moveBy(-(int) targetOffset);

    lastFrameTime = System.currentTimeMillis();
  }

  private boolean translateCover(Canvas canvas, int index) {
    // Slot 0 at zero offset sits three tiles left of the middle. The translation is applied even
    // when false is returned, and the caller's save and restore undo it.
    float dx = (index - centerIndex + currentOffset) * tileSize;

    canvas.translate(dx, 0);

    if (dx < -getWidth() || dx > getWidth())
      return false;

    return true;
  }

  /**
   * Draws into the centred square bounds, which the canvas translation has moved to the slot. With
   * no cover it draws the default drawable clipped to that square; with neither, nothing is drawn.
   * Failures are logged so one bad image does not abort the frame.
   */
  private void drawCover(Canvas canvas, int index) {
    Cover cover = dataSource.getCover(index);
    if (cover != null) {
      try {
        canvas.drawBitmap(cover.getBitmap(), null, bounds, paint);
      } catch (RuntimeException e) {
        Log.e("DTSlidingQueueView", "error drawing bitmap", e);
      }

      cover.setInUse(false);
    } else if (defaultCover != null) {
      canvas.save();
      canvas.clipRect(bounds);

      defaultCover.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);

      try {
        defaultCover.draw(canvas);
      } catch (OutOfMemoryError e) {
        Log.e("DTSlidingQueueView", "oom drawing default cover", e);
      }

      canvas.restore();
    }
  }

  public void showNext() {
    flingNext(dataSource.getCount(), dataSource.getCurrentIndex());

    invalidate();
  }

  public void showPrevious() {
    flingPrevious(dataSource.getCount(), dataSource.getCurrentIndex());

    invalidate();
  }

  @Override
  public void draw(Canvas canvas) {
    super.draw(canvas);

    // The opaque fill comes before the early returns, so an empty data source still paints a
    // background.
    canvas.drawARGB(255, 56, 65, 74);

    if (dataSource == null)
      return;

    int dataCount = dataSource.getCount();
    int dataIndex = dataSource.getCurrentIndex();
    if (dataCount == 0 || dataIndex == -1)
      return;

    // When idle and the data source's index is one away from the last settled index, the change is
    // animated from the settled index as a jump; larger differences are drawn directly at the new
    // index. A jump whose target drifts more than one item away is dropped and the view resets.
    if (targetIndex == -1 && settledIndex != -1 && settledIndex != dataIndex) {
      if (dataIndex == settledIndex + 1) {
        jumping = true;
        flingNext(dataCount, settledIndex);
      } else if (dataIndex == settledIndex - 1) {
        jumping = true;
        flingPrevious(dataCount, settledIndex);
      }
    } else if (jumping && targetIndex != -1 && Math.abs(targetIndex - dataIndex) > 1) {
      jumping = false;

      targetIndex = -1;
      targetOffset = 0;
      currentOffset = 0;
      state = ScrollState.IDLE;
    }

    long currentFrameTime = System.currentTimeMillis();
    // Capping dt at 100 ms keeps smoothing * dt below 1, so one frame never carries currentOffset
    // past targetOffset.
    long dt = Math.min(100, currentFrameTime - lastFrameTime);
    lastFrameTime = currentFrameTime;

    currentOffset += smoothing * dt * (targetOffset - currentOffset);

    int centerIndex = dataIndex;

    // Within 0.0025 of the target the fling ends: moveBy(-targetOffset) folds the whole-tile
    // offset into targetIndex (-1 moves it one forward), and both offsets return to zero.
    if (state == ScrollState.FLINGING && (Math.abs(currentOffset - targetOffset)) < 0.0025f) {
      moveBy((int) -targetOffset);

      targetOffset = 0;
      currentOffset = 0;

      if (jumping)
        jumping = false;
      else if (listener != null) {
        if (targetIndex > dataIndex)
          listener.onNext(targetIndex);
        else if (targetIndex < dataIndex)
          listener.onPrevious(targetIndex);
      }

      centerIndex = targetIndex;

      state = ScrollState.IDLE;

      Log.d("DTSlidingQueueView", "State FLINGING -> IDLE");
    }

    if (state != ScrollState.IDLE && targetIndex != -1)
      centerIndex = targetIndex;

    for (int index = 0; index < drawOrder.length; index++) {
      // Slot n shows item centerIndex - 3 + n; items outside 0..dataCount-1 are skipped.
      int coverIndex = centerIndex - DTSlidingQueueView.centerIndex + drawOrder[index];
      if (coverIndex >= 0 && coverIndex < dataCount) {
        canvas.save();

        if (translateCover(canvas, drawOrder[index]))
          drawCover(canvas, coverIndex);

        canvas.restore();
      }
    }

    // Non-idle frames invalidate again to keep animating; an idle frame records the shown index
    // and clears targetIndex.
    if (state != ScrollState.IDLE)
      invalidate();
    else {
      settledIndex = centerIndex;
      targetIndex = -1;
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Square mode makes the view exactly min(width, height) wide and that plus extraHeight tall.
    if (squareMode) {
      int width = View.MeasureSpec.getSize(widthMeasureSpec);
      int height = View.MeasureSpec.getSize(heightMeasureSpec);
      int size = Math.min(width, height);

      super.onMeasure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(size + extraHeight, View.MeasureSpec.EXACTLY));
    } else {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }

  public void onSizeChanged(int w, int h, int oldw, int oldh) {
    // Tiles are squares of the smaller side, centred. Example: 400 by 480 gives tileSize 400 and
    // bounds left 0, top 40, right 400, bottom 440.
    tileSize = Math.min(w, h);

    bounds.top = (h - tileSize) / 2;
    bounds.bottom = bounds.top + tileSize;
    bounds.left = (w - tileSize) / 2;
    bounds.right = bounds.left + tileSize;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean consumed = gestureDetector.onTouchEvent(event);

    switch (event.getAction()) {
    case MotionEvent.ACTION_DOWN:
      // ACTION_DOWN is always consumed so that the rest of the gesture is delivered to this view.
      downX = event.getX();
      consumed = true;
      break;

    case MotionEvent.ACTION_MOVE:
      // A horizontal move past the touch slop stops ancestors from intercepting the gesture.
      if (Math.abs(event.getX() - downX) > touchSlop)
        getParent().requestDisallowInterceptTouchEvent(true);
      break;

    case MotionEvent.ACTION_CANCEL:
    case MotionEvent.ACTION_UP:
      // A drag that ends without a fling snaps to the nearest tile.
      if (state == ScrollState.SCROLLING)
        snap();
      consumed = true;
      break;
    }

    return consumed;
  }

  public void setDataSource(DataSource dataSource) {
    this.dataSource = dataSource;
  }

  public void setDefaultCover(Drawable drawable) {
    defaultCover = drawable;

    invalidate();
  }

  public void setListener(Listener listener) {
    this.listener = listener;
  }
}
