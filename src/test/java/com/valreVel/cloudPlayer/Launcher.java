package com.valreVel.cloudPlayer;

import android.app.Activity;
import android.app.Application;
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

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Starts the app under Robolectric as a device would, and prints the screen: App from the manifest, then
 * the manifest's launcher activity (or the activity named by the first argument) through create, start and
 * resume with a launcher intent. It prints the title and every visible view with its id and text, and
 * saves the screen as target/screen.png where Robolectric's native graphics run.
 * Not a test: run it with the README's start command.
 */
public class Launcher {

    public static void main(String[] args) {
        System.setProperty("launcher.activity", args.length > 0 ? args[0] : "");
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
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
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
            Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
                    .create().start().resume().visible().get();
            settle();

            System.out.println("Screen: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
            System.out.println("Title: " + activity.getTitle());
            Intent next = Shadows.shadowOf(activity).peekNextStartedActivity();
            if (next != null) {
                System.out.println("Started: " + next.getComponent());
            }
            View root = activity.getWindow().getDecorView();
            print(root, "");
            savePng(root, "target/screen.png");
        }

        /**
         * Runs the main thread's tasks until loaders that query on background threads have delivered.
         */
        private static void settle() throws InterruptedException {
            for (int i = 0; i < 20; i++) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }

        private static void print(View view, String indent) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
            if (view.getId() != View.NO_ID) {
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
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (OutputStream out = new FileOutputStream(path)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("Saved " + path + " (" + root.getWidth() + "x" + root.getHeight() + ")");
            } catch (Throwable e) {
                System.out.println("No PNG: " + e);
            }
        }
    }
}
