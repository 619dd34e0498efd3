package unnamed;

import com.valreVel.cloudPlayer.R;

/**
 * Albums as cards, AppSettings.getGridColumns wide: the grid with another item layout.
 */
public class AlbumsCardFragment extends AlbumsGridFragment {

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_album_card;
    }
}
