package unnamed;

import android.content.Context;
import android.os.Process;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Decides which apps may browse AudioPlayerService's library: this app, the system, and the car,
 * wearable and assistant apps that play through media sessions.
 */
public class CallerValidator {
    private static final Set<String> ALLOWED_PACKAGES = new HashSet<String>(Arrays.asList(
            "com.google.android.projection.gearhead",
            "com.google.android.wearable.app",
            "com.google.android.autosimulator",
            "com.google.android.googlequicksearchbox",
            "com.google.android.music"));

    private final String ownPackage;

    public CallerValidator(Context context) {
        ownPackage = context.getPackageName();
    }

    public boolean isCallerAllowed(Context context, String callingPackage, int callingUid) {
        if (callingUid == Process.myUid() || callingUid == Process.SYSTEM_UID || ownPackage.equals(callingPackage)) {
            return true;
        }
        if (callingPackage == null || !ALLOWED_PACKAGES.contains(callingPackage)) {
            return false;
        }
        // The uid must be the one the package manager gave that package.
        String[] packages = context.getPackageManager().getPackagesForUid(callingUid);
        return packages != null && Arrays.asList(packages).contains(callingPackage);
    }
}
