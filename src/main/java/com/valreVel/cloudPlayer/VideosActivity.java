/*
 * Shows the library's videos by placing a VideosFragment in BaseListActivity's fragment container,
 * under the videos navigation item and title.
 */
package com.valreVel.cloudPlayer;

import android.os.Bundle;
import android.support.v7.widget.SearchView;

import unnamed.BaseListActivity;
import unnamed.VideosFragment;

/**
 * The videos screen: the library's video rows.
 */
public class VideosActivity extends BaseListActivity implements SearchView.OnQueryTextListener {

    @Override
    protected int getNavigationItemId() {
        return R.id.nav_videos;
    }

    @Override
    protected int getTitleResId() {
        return R.string.videos_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation. After a recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new VideosFragment(), "VideosFragment").commit();
        }
    }
}
