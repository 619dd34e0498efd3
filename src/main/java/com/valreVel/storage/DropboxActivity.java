/*
 * Runs the Dropbox sign-in flow and, on success, stores the account token and starts a Dropbox
 * library scan. onCreate launches the auth screen, which pauses this activity; onPause sets
 * awaitingAuth, so the next onResume reads the token and uid from the Auth helper. That resume
 * finishes the activity whatever the outcome. showNotification posts a notification whose tap
 * reopens this activity to sign in again.
 */
package com.valreVel.storage;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.valreVel.cloudPlayer.App;
import com.valreVel.cloudPlayer.MediaLibraryService;
import com.valreVel.cloudPlayer.R;
import com.dropbox.core.android.Auth;
import com.valreVel.providers.NGMediaStore;

import unnamed.AppSettings;

public class DropboxActivity extends AppCompatActivity {
    /**
     * False on the first resume after onCreate, so that resume does not look for a result.
     */
    private boolean awaitingAuth = false;

    public static void showNotification(Context context) {
        String settingsItemTitle = context.getString(R.string.settings);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "general")
                .setSmallIcon(R.drawable.ic_notification_default)
                .setContentTitle((CharSequence) context.getString(R.string.maindialog_message15, settingsItemTitle))
                .setContentText(context.getString(R.string.dropbox_failed))
                .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, DropboxActivity.class), 0))
                .setPriority(1)
                .setOngoing(true)
                .setAutoCancel(true)
                .setOnlyAlertOnce(false)
                .setShowWhen(true);

        // A fixed id means repeated calls replace one notification instead of stacking new ones.
        NotificationManagerCompat.from(context).notify(67556999, builder.build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // If starting the flow throws, the error is logged and the activity closes without any
            // scan.
            Auth.startOAuth2Authentication(this, "YOUR_DROPBOX_APP_KEY");
        } catch (Exception e) {
            Log.e("DropboxActivity", "dropbox auth error", e);
            finish();
        }
    }

    @Override
    protected void onPause() {
        // The auth flow runs in another activity; the next resume reads its result
        awaitingAuth = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (awaitingAuth) {
            awaitingAuth = false;

            String apiToken = Auth.getOAuth2Token();
            String accountId = Auth.getUid();
            // Both values must be non-empty; a cancelled flow leaves them empty and the activity
            // simply finishes.
            if (!TextUtils.isEmpty(accountId) && !TextUtils.isEmpty(apiToken)) {
                Context context = getApplicationContext();
                AppSettings.storeDropboxToken(context, accountId, apiToken);
                // Flag value 0 starts the Dropbox scan without extra options.
                MediaLibraryService.startCloudScan(context, NGMediaStore.SourceType.Dropbox, 0);
                Bundle params = new Bundle();
                params.putString("group_id", "Dropbox");
                App.logEvent(context, "join_group", params);
            }
            finish();
        }
    }
}
