/*
 * Static color helpers: a brightness estimate behind a dark/light test, darkening through HSV,
 * tinting drawables with a fallback for old API levels, and replacing a color's alpha.
 */
package unnamed;

import android.support.v4.graphics.drawable.TintAwareDrawable;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class ColorUtils
{
	// perceived brightness of an RGB color
	public static int luminance(final int color)
	{
		final int[] c = { Color.red(color), Color.green(color), Color.blue(color) };
		// Weights sum to 1.0, so the root stays in 0..255; white gives exactly 255.
		final double linear = c[0] * c[0] * 0.241 + c[1] * c[1] * 0.691 + c[2] * c[2] * 0.068;
		return (int) Math.sqrt(linear);
	}

	public static boolean isDarkColor(final int color)
	{
		// Pure blue scores 255*sqrt(0.068) ≈ 66, so it counts as dark.
		return luminance(color) < 130;
	}

	public static int darkenColor(final int color)
	{
		return darkenColor(color, 0.3f);
	}

	public static int darkenColor(final int color, final float amount)
	{
		final float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		// Only HSV value shrinks; the default 0.3 turns V 1.0 into 0.7, and HSVToColor returns an
		// opaque color.
		hsv[2] *= 1 - amount;
		return Color.HSVToColor(hsv);
	}

	public static void setTint(final Drawable d, final int color)
	{
		// Below API 21 only a TintAwareDrawable gets tinted; other drawables are left unchanged.
		if (Build.VERSION.SDK_INT >= 21) {
			d.setTint(color);
		} else if (d instanceof TintAwareDrawable) {
			final TintAwareDrawable dl = (TintAwareDrawable) d;
			dl.setTint(color);
		}
	}

	public static void setTint(final Drawable d, final ColorStateList color)
	{
		// Same API-level gating as the single-color overload.
		if (Build.VERSION.SDK_INT >= 21) {
			d.setTintList(color);
		} else if (d instanceof TintAwareDrawable) {
			final TintAwareDrawable dl = (TintAwareDrawable) d;
			dl.setTintList(color);
		}
	}

	/** The color with its alpha set to the given fraction (0..1). */
	public static int withAlpha(final int color, final float alpha)
	{
		// Keeps the RGB bits and rewrites the top byte; alpha 0.5 rounds 127.5 to 128, giving
		// 0x80.
		return (color & 0x00ffffff) | (Math.round(alpha * 255) << 24);
	}
}
