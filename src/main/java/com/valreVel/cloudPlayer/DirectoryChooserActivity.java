/*
 * Hosts a directory chooser fragment built from the config passed in the starting intent, and
 * hands the chosen path back to the caller as an activity result.
 */
package com.valreVel.cloudPlayer;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

import unnamed.BaseActivity;
import net.rdrei.android.dirchooser.DirectoryChooserConfig;
import net.rdrei.android.dirchooser.DirectoryChooserFragment;

public class DirectoryChooserActivity extends BaseActivity implements DirectoryChooserFragment.OnFragmentInteractionListener {
    protected int getTitleResId() {
        return R.string.directory_chooser_title;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_directory_chooser;
    }

    public void onCancelChooser() {
        finish();
    }

    public void onSelectDirectory(String selectedDir) {
        Intent intent = new Intent();
        intent.putExtra("selected_dir", selectedDir);
        // Result code 1 carries the path under selected_dir; super.finish is called directly
        // because the overridden finish would overwrite the result with 0.
        setResult(1, intent);
        super.finish();
    }

    @Override
    public void finish(){
        // Every other exit, including onCancelChooser, reports result code 0 with no data.
        this.setResult(0);
        super.finish();
    }
    
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        DirectoryChooserConfig config = (DirectoryChooserConfig)intent.getParcelableExtra("config");
        // Without a config the chooser cannot be built, so the activity fails at once.
        if (config == null) {
            throw new IllegalArgumentException("You must provide EXTRA_CONFIG when starting the DirectoryChooserActivity.");
        }
        // On recreation the fragment manager restores the existing chooser, so it is added only
        // the first time.
        if (savedInstanceState == null) {
            FragmentManager fm = getFragmentManager();
            DirectoryChooserFragment chooserFragment = DirectoryChooserFragment.newInstance(config);
            fm.beginTransaction().add(R.id.root, chooserFragment).commit();
        }
    }
}
