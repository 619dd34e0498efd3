/*
 * Animates by scheduling itself through the Drawable callback. start posts run every 50 ms, each
 * run bumps drift and redraws, and stop clears running and the pending post. draw paints the sky,
 * then four ovals placed from the CLOUDS fractions, the drift and the scroll offset.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.valreVel.cloudPlayer.R;

/**
 * The onboarding pages' background: a sky with clouds that drift while started and move with the
 * page's scroll (scrollBy). Set 0 is the first page's sky, 1 the second's.
 */
public class CloudBackgroundDrawable extends Drawable implements Runnable {
    private static final long FRAME_MILLIS = 50;
    private static final float[][] CLOUDS = {{0.1f, 0.15f}, {0.55f, 0.3f}, {0.25f, 0.55f}, {0.7f, 0.75f}};

    private final Paint skyPaint = new Paint();
    private final Paint cloudPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF cloud = new RectF();
    private int scrollOffset = 0;
    private int drift = 0;
    private boolean running = false;

    public CloudBackgroundDrawable(Context context, int set) {
        skyPaint.setColor(context.getResources().getColor(set == 0 ? R.color.onboarding_sky : R.color.onboarding_sky_second));
        cloudPaint.setColor(context.getResources().getColor(R.color.onboarding_cloud));
    }

    public void start() {
        // The guard keeps a second start from posting a second chain of frames.
        if (!running) {
            running = true;
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MILLIS);
        }
    }

    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    /** Moves the clouds vertically by dy pixels. */
    public void scrollBy(int dy) {
        // This replaces the offset rather than adding to it; the clouds then sit dy/2 pixels from
        // rest.
        scrollOffset = dy;
        invalidateSelf();
    }

    @Override
    public void run() {
        if (running) {
            drift++;
            invalidateSelf();
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MILLIS);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        int w = getBounds().width(), h = getBounds().height();
        canvas.drawRect(getBounds(), skyPaint);
        // With zero width the modulus below would be zero and give NaN positions.
        if (w == 0) {
            return;
        }
        for (float[] c : CLOUDS) {
            // Clouds wrap every w + w/4 pixels, starting w/8 left of the edge, so a cloud w/4 wide
            // leaves on the right before it reappears. For example, w=400, fraction 0.1 and drift
            // 0 give 40 % 500 - 50 = -10.
            float x = (c[0] * w + drift) % (w + w / 4) - w / 8;
            float y = c[1] * h + scrollOffset / 2;
            cloud.set(x, y, x + w / 4, y + w / 10);
            canvas.drawOval(cloud, cloudPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the clouds fade; the sky keeps full alpha, so getOpacity stays OPAQUE.
        cloudPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        cloudPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
