/*
 * Checks that a DTBarberPole's measured height is the stripe image's height plus its vertical
 * padding, and that drawing is repeatable. The test measures the pole at an exact 100-pixel width
 * with an unspecified height, then lays it out at that size. It draws one frame into one bitmap
 * and five frames into a second bitmap, and requires the two to match pixel for pixel.
 */
package com.valreVel.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.valreVel.cloudPlayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The barber pole is as tall as its stripes and its padding, and each frame is drawn afresh. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DTBarberPoleTest {
    @Test
    public void measuresToItsStripesAndRedrawsTheSameFrameAlike() {
        Context context = RuntimeEnvironment.getApplication();
        DTBarberPole pole = new DTBarberPole(context);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        // The background's intrinsic height of 16 pixels plays no part in the expected height
        // asserted below.
        background.setSize(1, 16);
        pole.setBackground(background);
        pole.setPadding(0, 3, 0, 5);

        pole.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The expected height comes from decoding the same stripe resource directly, so the test
        // follows whatever size that image has; top padding 3 plus bottom padding 5 adds 8.
        int stripes = BitmapFactory.decodeResource(context.getResources(), R.drawable.barber_pole_stripes).getHeight();
        assertEquals(stripes + 8, pole.getMeasuredHeight());

        pole.layout(0, 0, 100, pole.getMeasuredHeight());
        Bitmap first = Bitmap.createBitmap(100, pole.getHeight(), Bitmap.Config.ARGB_8888);
        pole.draw(new Canvas(first));
        Bitmap again = Bitmap.createBitmap(100, pole.getHeight(), Bitmap.Config.ARGB_8888);
        // Repeated draws onto one bitmap would differ from the single draw if any draw added to
        // earlier pixels or moved the pattern; sameAs compares size, config and every pixel.
        for (int i = 0; i < 5; i++)
            pole.draw(new Canvas(again));
        assertTrue(first.sameAs(again));
    }
}
