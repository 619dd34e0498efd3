/*
 * Supplies the grid variant of the albums view: a GridLayoutManager and spaced item covers.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.valreVel.cloudPlayer.R;

/**
 * Albums as a grid of covers, AppSettings.getGridColumns wide.
 */
public class AlbumsGridFragment extends AlbumsFragment {

    @Override
    protected boolean isListView() {
        // false matches a stored "AlbumsListView" of false, so shouldSwitchLayout returns false.
        return false;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_album_grid;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager(Context context) {
        // The column count is read only when the view is created, so a changed setting takes
        // effect with the next view.
        return new GridLayoutManager(context, AppSettings.getGridColumns(context));
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration(Context context) {
        return new GridSpacingDecoration(context, context.getResources().getDimensionPixelSize(R.dimen.grid_spacing));
    }
}
