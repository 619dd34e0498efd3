package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import unnamed.R;

/**
 * A {@link FrameLayout} that resizes itself to match a specified aspect ratio.
 */
public final class AspectRatioFrameLayout extends FrameLayout {

  /**
   * Listener to be notified about changes of the aspect ratios of this view.
   */
  public interface AspectRatioListener {

    /**
     * Called when the aspect ratios have been measured.
     *
     * @param targetAspectRatio The aspect ratio that has been set as a target.
     * @param naturalAspectRatio The measured aspect ratio of this view (width / height).
     * @param aspectRatioMismatch True if the two aspect ratios differ by more than the tolerance.
     */
    public void onAspectRatioUpdated(float targetAspectRatio, float naturalAspectRatio,
                                     boolean aspectRatioMismatch);

  }

  /**
   * Folds listener notifications from repeated measure passes into one posted callback.
   */
  private final AspectRatioUpdater updater;
  private AspectRatioListener aspectRatioListener;
  private int resizeMode = 0;
  private float aspectRatio;

  public AspectRatioFrameLayout(Context context) {
    this(context, null);
  }

  /**
   * resize_mode defaults to 0 when the attribute is absent. The TypedArray is recycled even if
   * reading fails.
   */
  public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    if (attrs != null) {
      TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
              R.styleable.AspectRatioFrameLayout, 0, 0);
      try {
        resizeMode = a.getInt(R.styleable.AspectRatioFrameLayout_resize_mode, 0);
      } finally {
        a.recycle();
      }
    }
    updater = new AspectRatioUpdater();
  }

  /**
   * Returns the resize mode.
   */
  public int getResizeMode() {
    return resizeMode;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // A ratio of 0 or less keeps the normal measurement and notifies no listener.
    if (aspectRatio <= 0) {
      // Aspect ratio not set.
      return;
    }

    int width = getMeasuredWidth();
    int height = getMeasuredHeight();
    float viewAspectRatio = (float) width / height;
    // Example: a 1920x1080 view gives 1.778, and a target of 1.333 yields a deformation of about
    // -0.25.
    float aspectDeformation = aspectRatio / viewAspectRatio - 1;
    // Within 1% the measured size is kept.
    if (Math.abs(aspectDeformation) <= 0.01f) {
      // We're within the allowed tolerance.
      updater.scheduleUpdate(aspectRatio, viewAspectRatio, false);
      return;
    }

    // Mode 1 keeps width and mode 2 keeps height. Mode 0 shrinks one side and mode 4 enlarges one.
    // Mode 3 and unknown values keep the measured size. In the example above, mode 0 gives width
    // 1080 * 1.333 = 1440 and mode 4 gives height 1920 / 1.333 = 1440.
    switch (resizeMode) {
      case 1:
        // Width is kept, height follows the aspect ratio.
        height = (int) (width / aspectRatio);
        break;
      case 2:
        // Height is kept, width follows the aspect ratio.
        width = (int) (height * aspectRatio);
        break;
      case 0:
        // Either the width or height is decreased to obtain the desired aspect ratio.
        if (aspectDeformation > 0) {
          height = (int) (width / aspectRatio);
        } else {
          width = (int) (height * aspectRatio);
        }
        break;
      case 4:
        // Either the width or height is increased to obtain the desired aspect ratio.
        if (aspectDeformation > 0) {
          width = (int) (height * aspectRatio);
        } else {
          height = (int) (width / aspectRatio);
        }
        break;
      case 3: {
        // Fill the whole layout.
        break;
      }
      default:
        break;
    }


    // Either we needed to scale one dimension, or there is a mismatch between the
    // view size and the target aspect ratio.
    boolean aspectRatioMismatch =  true;
    updater.scheduleUpdate(aspectRatio, viewAspectRatio, aspectRatioMismatch);
    // Measures again with exact specs so children are laid out at the adjusted size.
    super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
  }

  /**
   * 缩放类型 {@link AspectRatioFrameLayout}
   *
   * @param resizeMode 缩放类型
   */
  public void setResizeMode(int resizeMode) {
    if (this.resizeMode != resizeMode) {
      this.resizeMode = resizeMode;
      requestLayout();
    }
  }

  /**
   * 缩放比例
   *
   * @param aspectRatio 缩放比例
   */
  public void setAspectRatio(float aspectRatio) {
    // Only a changed value triggers a new layout pass.
    if (this.aspectRatio != aspectRatio) {
      this.aspectRatio = aspectRatio;
      requestLayout();
    }
  }

  /**
   * 监听 {@link AspectRatioListener}
   *
   * @param listener the listener to notify about changes
   */
  public void setAspectRatioListener(AspectRatioListener listener) {
    this.aspectRatioListener = listener;
  }

  final class AspectRatioUpdater implements Runnable {

    private float targetAspectRatio;
    private float naturalAspectRatio;
    private boolean aspectRatioMismatch;
    private boolean updatePending;

    private AspectRatioUpdater() {}

    @Override
    public void run() {
      // Cleared first so a measure during the callback can post another update.
      updatePending = false;
      if (aspectRatioListener == null) {
        return;
      }
      aspectRatioListener.onAspectRatioUpdated(targetAspectRatio, naturalAspectRatio,
          aspectRatioMismatch);
    }

    /**
     * Only the latest values are kept. A callback is posted only if none is pending, so several
     * measures before it runs produce one notification.
     */
    public void scheduleUpdate(float targetAspectRatio, float naturalAspectRatio,
        boolean aspectRatioMismatch) {
      this.targetAspectRatio = targetAspectRatio;
      this.naturalAspectRatio = naturalAspectRatio;
      this.aspectRatioMismatch = aspectRatioMismatch;
      if (!updatePending) {
        updatePending = true;
        post(this);
      }
    }

  }

}
