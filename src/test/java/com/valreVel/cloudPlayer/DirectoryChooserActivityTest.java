/*
 * Opens DirectoryChooserActivity on a JUnit temporary folder and checks both ways out. Tapping a
 * subfolder and confirming finishes with result code 1 and the folder's absolute path in the
 * selected_dir extra, while cancel finishes with result code 0. start builds the config, launches
 * the activity and idles the main looper so the folder list is filled before the tests read it.
 */
package com.valreVel.cloudPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import net.rdrei.android.dirchooser.DirectoryChooserConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The folder chooser picks a folder and returns it. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryChooserActivityTest {

    /**
     * A fresh folder per test, deleted afterwards, so the listing holds only the folders that test
     * creates.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private DirectoryChooserActivity start(File initial) {
        DirectoryChooserConfig config = DirectoryChooserConfig.builder().newDirectoryName("New")
                .initialDirectory(initial.getPath()).build();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DirectoryChooserActivity.class)
                .putExtra("config", config);
        DirectoryChooserActivity activity = Robolectric.buildActivity(DirectoryChooserActivity.class, intent).setup().get();
        // Idles the main looper so work posted during setup, such as filling the folder list, has
        // run before the test looks at it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void opensASubfolderAndReturnsIt() throws Exception {
        File music = temp.newFolder("Music");
        DirectoryChooserActivity activity = start(temp.getRoot());

        ListView folders = (ListView) activity.findViewById(net.rdrei.android.dirchooser.R.id.directoryList);
        // Music is the only child of the root, so it is item 0 of the list.
        assertEquals("Music", folders.getAdapter().getItem(0).toString());
        folders.performItemClick(null, 0, 0);
        // Idles again so moving into the tapped folder completes before confirm is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(net.rdrei.android.dirchooser.R.id.btnConfirm).performClick();

        assertTrue(activity.isFinishing());
        // Confirming finishes with result code 1, and the chosen folder's path comes back in the
        // result intent.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals(music.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("selected_dir"));
    }

    @Test
    public void cancelReturnsNothing() throws Exception {
        DirectoryChooserActivity activity = start(temp.getRoot());
        activity.findViewById(net.rdrei.android.dirchooser.R.id.btnCancel).performClick();

        assertTrue(activity.isFinishing());
        // 0 is the value of Activity.RESULT_CANCELED.
        assertEquals(0, shadowOf(activity).getResultCode());
    }
}
