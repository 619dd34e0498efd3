// Stand-in for ExoPlayer 2.8's Util, which is not served: the members the video player calls.
package com.google.android.exoplayer2.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

public final class Util {
    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private Util() {
    }

    /** Asks for storage reading when a local file is to be played without it; true when it asked. */
    public static boolean maybeRequestReadExternalStoragePermission(Activity activity, Uri... uris) {
        if (SDK_INT < 23) return false;
        for (Uri uri : uris) {
            String scheme = uri.getScheme();
            if ((scheme == null || "file".equals(scheme)) && activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 0);
                return true;
            }
        }
        return false;
    }
}
