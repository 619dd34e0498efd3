/*
 * Drives navigation from the composer list down to one composer's albums, a single album or songs,
 * replacing whatever sits in the fragment container and pushing each step onto the back stack.
 * Album requests go through postShowAlbums and requestAlbum, which only queue delayed messages.
 * handleMessage unpacks those messages and calls showAlbums or showAlbum. showAlbums records the
 * composer id and name. showAlbum passes that id on to the album fragment, and the title logic
 * reuses the name whenever an albums fragment comes back to the top.
 */
package com.valreVel.cloudPlayer;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.util.Pair;

import unnamed.AlbumFragment;
import unnamed.AlbumsCardFragment;
import unnamed.AlbumsFragment;
import unnamed.AlbumsListFragment;
import unnamed.ComposersFragment;
import unnamed.BaseListActivity;
import unnamed.SongsFragment;

/**
 * Browses composers, then one composer's albums, one album or songs, all swapped into R.id.fragment_container on
 * the back stack. The chosen composer's name and id are kept so the title can be restored on back
 * navigation and after recreation.
 */
public class ComposersActivity extends BaseListActivity implements SearchView.OnQueryTextListener,
        AlbumsFragment.Listener, ComposersFragment.Listener {
    
	/**
	 * Stays null until a showAlbums commit succeeds; setTitle(composerName) then shows the chosen
	 * composer.
	 */
	private String composerName = null;
	/**
	 * -1 means no composer has been chosen yet; in that case onSaveInstanceState writes nothing
	 * and onRestoreInstanceState falls back to -1 again.
	 */
	private long composerId = -1L;

    protected int getNavigationItemId() {
        return R.id.nav_composers;
    }

    protected int getTitleResId() {
        return R.string.composers_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Runs only on first creation, because after recreation the fragment manager restores the
		// existing fragment and adding another would put a second composer list into the
		// container.
		if (savedInstanceState == null) {
			ComposersFragment composersFragment = new ComposersFragment();
			composersFragment.setEmbedded(true);
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			transaction.add(R.id.fragment_container, composersFragment, "ComposersFragment");
			transaction.commit();
		}
    }

    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The defaults match the field initialisers, so state saved before any composer was picked
		// restores the same unset values.
		composerName = savedInstanceState.getString("ComposerName", null);
		composerId = savedInstanceState.getLong("ComposerId", -1L);
	}

    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (composerName != null)
			outState.putString("ComposerName", composerName);

		if (composerId != -1L) {
			outState.putLong("ComposerId", composerId);
		}
	}

    /**
     * Swaps the albums screen between list and card presentation, copying the current fragment's
     * state into a fragment of the other kind.
     */
    public void toggleAlbumsView() {
        FragmentManager fm = getFragmentManager();
        AlbumsFragment fragment = (AlbumsFragment) fm.findFragmentByTag("AlbumsFragment");

        AlbumsFragment newFragment = null;
        if (fragment instanceof AlbumsListFragment)
            newFragment = new AlbumsCardFragment().copyFrom(fragment);
        else
            newFragment = new AlbumsListFragment().copyFrom(fragment);

        // Pops the back stack entry of the current albums fragment so the new presentation
        // replaces it instead of adding an extra back step.
        fm.popBackStack();

		FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fragment_container, newFragment, "AlbumsFragment");
        prepareTransition();
        transaction.addToBackStack(null);
		// Commit throws IllegalStateException once the activity state is saved; the swap is then
		// abandoned and the title is left alone.
		try {
			transaction.commit();
		} catch (IllegalStateException e) {
			Log.e("ComposersActivity", "commit error", e);
			return;
		}

		// Runs the pending pop and replace now, before the title is set back to the composer name.
		fm.executePendingTransactions();
		setTitle(composerName);
    }

    /**
     * Boxes the id and name into a Pair and queues message 7192 after messageDelay; handleMessage
     * later calls showAlbums with them.
     */
    public void postShowAlbums(long id, String data) {
        sendMessageDelayed(7192, new Pair(((Long)id), data), false, messageDelay);

    }

    /**
     * Queues message 7193 with an Object array of id, name and extra info, which handleMessage
     * unpacks in that order for showAlbum.
     */
    public void requestAlbum(long id, String data, String data2) {
        sendMessageDelayed(7193, new Object[]{((Long)id), data, data2}, false, messageDelay);
    }

    private void showAlbums(long id, String data) {
        FragmentManager fm = getFragmentManager();
        Context context = getApplicationContext();

        AlbumsFragment albumsFragment = (AlbumsFragment) fm
                .findFragmentByTag("AlbumsFragment");
        // Reuses the tagged albums fragment if one exists, otherwise starts with the list
        // presentation.
        if (albumsFragment == null)
            albumsFragment = new AlbumsListFragment();

        // initialize the fragment
        albumsFragment.setFilterId(id);

        AlbumsFragment targetFragment = albumsFragment;
        // If shouldSwitchLayout returns true, the fragment is replaced by a copy in the other
        // presentation; for example, a list fragment becomes a card fragment that has the same
        // filter id.
        if (albumsFragment.shouldSwitchLayout(context)) {
            if (albumsFragment instanceof AlbumsListFragment) {
                // show the card view
                targetFragment = new AlbumsCardFragment().copyFrom(targetFragment);
            } else {
                targetFragment = new AlbumsListFragment().copyFrom(targetFragment);
            }
        }

        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fragment_container, targetFragment, "AlbumsFragment");
        transaction.addToBackStack(null);
        try {
            transaction.commit();
        } catch (IllegalStateException e) {
            Log.e("ComposersActivity", "commit error", e);
            return;
        }

        // Set only after a successful commit, so a failed transaction keeps the previous composer
        // and title.
        this.composerName = data;
        this.composerId = id;
        setTitle(data);
    }

    private void showAlbum(long id, String name, String extraInfo) {
        FragmentManager fm = getFragmentManager();
        AlbumFragment fragment = (AlbumFragment) fm
                .findFragmentByTag("AlbumFragment");
        if (fragment == null) {
            fragment = new AlbumFragment();
        }

        // Passes the composer id stored by showAlbums, which is still -1 if no composer was
        // chosen.
        fragment.load(id, -1L, this.composerId, name, extraInfo);

        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment, "AlbumFragment");
        transaction.addToBackStack(null);
        try {
            transaction.commit();
        } catch (IllegalStateException e) {
            Log.e("ComposersActivity", "commit error", e);
        }
    }

    @Override
    protected boolean handleMessage(Message msg) {
         // The codes must match those queued by postShowAlbums and requestAlbum; handled messages
         // return true, and all others go to the base class.
         switch (msg.what) {
            case 7192:
                {
                    Pair data = (Pair)msg.obj;
                    showAlbums(((Long)data.first).longValue(), (String)data.second);
                }
                break;
             case 7193:
                 {
                     Object[] arr = (Object[])msg.obj;
                     showAlbum(((Long)arr[0]).longValue(), (String)arr[1], (String)arr[2]);
                 }
                 break;
            default:
                return super.handleMessage(msg);
        }
        return true;
    }


    /**
     * Reuses the tagged songs fragment and gives it the parent id; the title changes only if the
     * commit succeeds.
     */
    protected void showSongs(Uri data, long id, String fragmentTitle) {
        FragmentManager fm = getFragmentManager();
        SongsFragment fragment = (SongsFragment) fm
                .findFragmentByTag("SongsFragment");
        if (fragment == null) {
            fragment = new SongsFragment();
        }

        fragment.setParentId(id);

        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment, "SongsFragment");
        transaction.addToBackStack(null);
        try {
            transaction.commit();
        } catch (IllegalStateException e) {
            Log.e("ComposersActivity", "commit error", e);
            return;
        }
        setTitle(fragmentTitle);
    }

	@Override
	public void onBackStackChanged() {
		super.onBackStackChanged();

        // When back navigation surfaces an albums fragment, its title is restored from
        // composerName, because later screens replaced it.
        Fragment currentFragment = currentFragment();
		if (currentFragment instanceof AlbumsFragment) {
            setTitle(composerName);
        }
	}
}
