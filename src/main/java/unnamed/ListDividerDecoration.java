/*
 * Draws the theme's listDivider drawable after each visible child of a RecyclerView and reserves
 * room for it through item offsets. Vertical or horizontal drawing is chosen from the orientation
 * of the layout manager, which must be a LinearLayoutManager or a subclass such as
 * GridLayoutManager.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    public ListDividerDecoration(Context context) {
        final TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        try {
            divider = a.getDrawable(0);
        } finally {
            a.recycle();
        }
    }

    private int getOrientation(RecyclerView parent) {
        // The cast fails for any layout manager that is not a LinearLayoutManager.
        return ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();
    }

    /**
     * Draws a divider across the padded width under every attached child, the last one included,
     * filling the bottom offset reserved in getItemOffsets.
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Adding the translation keeps the divider with its child while the child animates.
            final int top = child.getBottom() + params.bottomMargin +
                    Math.round(ViewCompat.getTranslationY(child));
            final int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * The sideways form of drawVertical: a divider across the padded height to the right of each
     * child, from end (the child's right edge) to start.
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            final int end = child.getRight() + params.rightMargin +
                    Math.round(ViewCompat.getTranslationX(child));
            final int start = end + divider.getIntrinsicWidth();

            divider.setBounds(end, top, start, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
            // Each item gets space equal to the divider's own height (or width when horizontal),
            // and onDraw fills it.
            outRect.bottom = divider.getIntrinsicHeight();
        } else {
            outRect.right = divider.getIntrinsicWidth();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }
}
