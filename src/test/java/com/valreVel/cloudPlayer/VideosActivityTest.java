package com.valreVel.cloudPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.valreVel.providers.NGMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Issue 11 job 5: the videos screen lists the library's video rows. */
@RunWith(RobolectricTestRunner.class)
public class VideosActivityTest {

    static void insertMedia(String title, NGMediaStore.MediaType type) {
        ContentValues values = new ContentValues();
        values.put("Title", title);
        values.put("SortTitle", title);
        values.put("Type", type.getValue());
        values.put("LocalPath", "/sdcard/Media/" + title);
        RuntimeEnvironment.getApplication().getContentResolver().insert(NGMediaStore.MediaColumns.CONTENT_URI, values);
    }

    /** Runs the main looper until the list shows rows (the loader queries on a background thread). */
    static RecyclerView waitForRows(android.app.Activity activity) throws InterruptedException {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
        return list;
    }

    static List<String> shownTitles(RecyclerView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.line1)).getText().toString());
        }
        return titles;
    }

    @Test
    public void listsVideosInTitleOrderAndOpensThePlayer() throws Exception {
        insertMedia("Zoo walk", NGMediaStore.MediaType.Video);
        insertMedia("A song", NGMediaStore.MediaType.Audio);
        insertMedia("Beach day", NGMediaStore.MediaType.Video);

        VideosActivity activity = Robolectric.buildActivity(VideosActivity.class).setup().get();
        RecyclerView list = waitForRows(activity);

        assertEquals(java.util.Arrays.asList("Beach day", "Zoo walk"), shownTitles(list));

        list.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.valreVel.cloudPlayer.VideoPlayerActivity", started.getComponent().getClassName());
        assertNotNull("in the manifest", activity.getPackageManager().resolveActivity(started, 0));
        assertEquals("Zoo walk", titleOf(started));
    }

    private static String titleOf(Intent intent) {
        android.database.Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(intent.getData(), new String[] {"Title"}, null, null, null);
        cursor.moveToFirst();
        String title = cursor.getString(0);
        cursor.close();
        return title;
    }
}
