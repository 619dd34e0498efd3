/*
 * Adds spacing around RecyclerView items and splits it between neighbouring GridLayoutManager
 * columns, so outer edges and inner gaps all get the full spacing; right-to-left layouts mirror
 * the split.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing = 0;
    private boolean isRtl = false;

    public GridSpacingDecoration(Context context, int spacing) {
        this.spacing = spacing;
        this.isRtl = RtlUtils.isRtl(context);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        if (pos == RecyclerView.NO_POSITION) return;

        int column = 0;
        // Any other layout manager counts as a single column, which gets full spacing on both
        // sides.
        int columns = 1;
        // column of the item within the grid
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            columns = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
            column = layoutParams.getSpanIndex();
        }

        // With spacing 12 and 3 columns left to right, columns 0, 1 and 2 get left 12, 8, 4 and
        // right 4, 8, 12. Each column loses 16 in total and each gap is 12; right-to-left swaps
        // the sides.
        int prop;
        if (isRtl) {
            prop = spacing * (column + 1) / columns;
            outRect.left = prop;
            outRect.right = spacing - spacing * column / columns;
        } else {
            prop = spacing - spacing * column / columns;
            outRect.left = prop;
            outRect.right = spacing * (column + 1) / columns;
        }

        // Only the first `columns` adapter positions get a top margin; later rows rely on the
        // bottom margin of the row above.
        outRect.top = pos < columns ? spacing : 0;
        outRect.bottom = spacing;
    }
}
