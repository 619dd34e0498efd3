/*
 * Runs as a plain Java program and hands its arguments to a single Robolectric test through system
 * properties. main stores an argument starting with media= as launcher.media and any other
 * argument as launcher.activity, then runs Screen with JUnitCore. Screen.start reads those
 * properties, optionally bulk-inserts the rows built by readMedia, starts the chosen activity and
 * waits with settle. It then prints the view tree with print and writes the image with savePng.
 * Failures are printed as stack traces, and the exit code is 0 only when the run succeeded.
 */
package com.valreVel.cloudPlayer;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import com.valreVel.providers.NGMediaStore;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app under Robolectric as a device would, and prints the screen: App from the manifest, then
 * the manifest's launcher activity (or the activity named by the first argument) through create, start and
 * resume with a launcher intent. It prints the title and every visible view with its id and text, and
 * saves the screen as target/screen.png where Robolectric's native graphics run. An argument media=FILE
 * first puts the songs of FILE into the media provider, as the library scan would: a tab-separated table
 * whose first line names the media columns (Title, ArtistName, AlbumName, TrackNumber ...).
 * Not a test: run it with the README's start command.
 */
public class Launcher {

    public static void main(String[] args) {
        // System properties are the only way in, because JUnitCore creates Screen itself. A later
        // argument of the same kind overwrites an earlier one.
        for (String arg : args) {
            if (arg.startsWith("media=")) {
                System.setProperty("launcher.media", arg.substring("media=".length()));
            } else {
                System.setProperty("launcher.activity", arg);
            }
        }
        Result result = JUnitCore.runClasses(Screen.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Screen {

        @Test
        public void start() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            String media = System.getProperty("launcher.media");
            if (media != null) {
                // The printed count is the number bulkInsert reports as inserted.
                int count = app.getContentResolver().bulkInsert(NGMediaStore.MediaColumns.CONTENT_URI, readMedia(media));
                System.out.println("Media added: " + count);
            }
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            // An empty name means no activity argument, so the first launcher activity the package
            // manager returns is used. A name without a dot gets the package prefix, so
            // HomeActivity becomes the package name followed by .HomeActivity.
            String name = System.getProperty("launcher.activity", "");
            if (name.isEmpty()) {
                List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(
                        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), 0);
                if (launchers.isEmpty()) {
                    throw new IllegalStateException("the manifest names no launcher activity");
                }
                name = launchers.get(0).activityInfo.name;
            } else if (!name.contains(".")) {
                name = app.getPackageName() + "." + name;
            }
            intent.setClassName(app, name);
            // visible() comes after resume, so the decor view is attached and laid out before it
            // is printed and drawn.
            Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
                    .create().start().resume().visible().get();
            settle();

            System.out.println("Screen: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
            System.out.println("Title: " + activity.getTitle());
            // peek reads the next started intent without removing it. An activity that forwards
            // and finishes shows its target here.
            Intent next = Shadows.shadowOf(activity).peekNextStartedActivity();
            if (next != null) {
                System.out.println("Started: " + next.getComponent());
            }
            View root = activity.getWindow().getDecorView();
            print(root, "");
            savePng(root, "target/screen.png");
        }

        /**
         * The rows of a tab-separated table with the column names in its first line, as local audio files.
         */
        private static ContentValues[] readMedia(String file) throws Exception {
            // The first line is the header; an empty file makes get(0) throw.
            List<String> lines = Files.readAllLines(Paths.get(file));
            String[] columns = lines.get(0).split("\t");
            List<ContentValues> rows = new ArrayList<>();
            for (String line : lines.subList(1, lines.size())) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                String[] fields = line.split("\t");
                ContentValues row = new ContentValues();
                // Each row is marked as a local audio file with a path and signature numbered by
                // position: 0.mp3 and launcher:0, then 1.mp3 and launcher:1. A header column with
                // one of these names overrides it, because the column values are put afterwards.
                row.put("Type", NGMediaStore.MediaType.Audio.getValue());
                row.put("SourceType", NGMediaStore.SourceType.Local.getValue());
                row.put("LocalPath", "/sdcard/Music/" + rows.size() + ".mp3");
                row.put("Signature", "launcher:" + rows.size());
                // Only as many fields as both the header and the line have are stored. split drops
                // trailing empty fields, so those columns are simply left out of the row.
                for (int i = 0; i < columns.length && i < fields.length; i++) {
                    row.put(columns[i], fields[i]);
                }
                rows.add(row);
            }
            return rows.toArray(new ContentValues[0]);
        }

        /**
         * Runs the main thread's tasks until loaders that query on background threads have delivered.
         */
        private static void settle() throws InterruptedException {
            // Twenty rounds of idle plus a 25 ms sleep give about half a second. A final idle runs
            // tasks posted during the last sleep.
            for (int i = 0; i < 20; i++) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }

        private static void print(View view, String indent) {
            // A view that is not VISIBLE is skipped together with all its children.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
            if (view.getId() != View.NO_ID) {
                // getResourceEntryName throws for ids with no resource entry, such as generated
                // ones, so the raw number is printed instead.
                try {
                    line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
                } catch (RuntimeException e) {
                    line.append(" #").append(view.getId());
                }
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                line.append(" \"").append(((TextView) view).getText()).append('"');
            }
            System.out.println(line);
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i), indent + "  ");
                }
            }
        }

        private static void savePng(View root, String path) {
            try {
                // createBitmap throws when the view has zero width or height, as it does when
                // never laid out. Any such failure, or one during drawing, prints No PNG instead
                // of ending the run.
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (OutputStream out = new FileOutputStream(path)) {
                    // PNG is lossless, so the quality of 100 has no effect. The stream is closed
                    // by the try-with-resources block.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("Saved " + path + " (" + root.getWidth() + "x" + root.getHeight() + ")");
            } catch (Throwable e) {
                System.out.println("No PNG: " + e);
            }
        }
    }
}
