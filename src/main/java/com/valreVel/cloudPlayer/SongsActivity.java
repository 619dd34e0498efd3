/*
 * Songs screen: puts a top-level SongsFragment into fragment_container on first creation. In pick
 * mode it returns 0 instead of nav_songs as the navigation item and turns the drawer off.
 */
package com.valreVel.cloudPlayer;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.SearchView;

import unnamed.BaseListActivity;
import unnamed.SongsFragment;

public class SongsActivity extends BaseListActivity implements SearchView.OnQueryTextListener
{
    protected int getNavigationItemId()
    {
        return isPickMode() ? 0 : R.id.nav_songs;
    }

    protected boolean isDrawerEnabled()
    {
        return !isPickMode();
    }

    protected int getTitleResId()
    {
        return R.string.songs_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // instantiate fragment if this is a new creation
        if (savedInstanceState == null) {
            SongsFragment songsFragment = new SongsFragment();
            songsFragment.setTopLevel(true);

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, songsFragment, "SongsFragment");
            transaction.commit();
        }
    }
}
