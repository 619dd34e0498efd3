/*
 * Supplies the list variant of the albums view: a vertical LinearLayoutManager with dividers.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.valreVel.cloudPlayer.R;

/**
 * Albums as a list, one row each, with dividers.
 */
public class AlbumsListFragment extends AlbumsFragment {

    @Override
    protected boolean isListView() {
        // true matches a stored "AlbumsListView" of true, so shouldSwitchLayout returns false.
        return true;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_album_list;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager(Context context) {
        return new LinearLayoutManager(context);
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration(Context context) {
        return new ListDividerDecoration(context);
    }
}
