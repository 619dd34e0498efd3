package com.valreVel.cloudPlayer;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import java.util.Locale;

import unnamed.BaseListActivity;
import unnamed.FolderBrowseFragment;

public class FoldersActivity extends unnamed.BaseListActivity implements FolderBrowseFragment.Listener {

    private static final String TAG = "FoldersActivity";

    protected int getNavigationItemId() {
        return R.id.nav_folders;
    }

    protected int getTitleResId() {
        return R.string.title_folders;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores it, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            FolderBrowseFragment folderBrowseFragment = new FolderBrowseFragment();
            FragmentManager fragManager = getFragmentManager();
            android.app.FragmentTransaction ft = fragManager.beginTransaction();
            ft.add(R.id.fragment_container, folderBrowseFragment, "FoldersFragment");
            ft.commit();
        }
    }

    // MESSAGE HANDLING

    private static final int MSG_SHOW_FOLDER = 7192;

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SHOW_FOLDER: {
                Pair<Long,String> arg = (Pair<Long,String>) msg.obj;
                showFolderFragment(arg.first.longValue(), arg.second);
                return true;
            }

            default:
                return super.handleMessage(msg);
        }
    }

    // FRAGMENT DISPLAY

    private void showFolderFragment(long bucketId, String folderName) {
        FragmentManager fragManager = getFragmentManager();
        android.app.FragmentTransaction ft = fragManager.beginTransaction();

        unnamed.FolderBrowseFragment folderBrowseFragment = new unnamed.FolderBrowseFragment();
        folderBrowseFragment.setFolder(bucketId, folderName);

        // A per-folder tag, e.g. "FoldersFragment-42"; Locale.US keeps the digits ASCII.
        String tag = String.format(Locale.US, "%s-%d", "FoldersFragment", bucketId);
        ft.replace(R.id.fragment_container, folderBrowseFragment, tag);
        // Back returns to the previous folder view.
        ft.addToBackStack(null);
        try {
            ft.commit();
        } catch (java.lang.IllegalStateException ise) {
            Log.e(TAG, "commit error", ise);
        }
    }

    // LISTENER INTERFACE

    @Override
    public void openFolder(long bucketId, String folderName) {
        // Does not switch fragments directly: it posts MSG_SHOW_FOLDER, and handleMessage does the
        // switch. The id is boxed because Pair holds objects.
        Pair<Long,String> arg = new Pair<Long,String>(Long.valueOf(bucketId), folderName);
        sendMessageDelayed(MSG_SHOW_FOLDER, arg, false, messageDelay);
    }
}
