/*
 * Hosts the app's settings screen: an activity that owns a PreferenceFragment, plus small dialog
 * fragments that confirm actions or are gated by entitlements. Preference edits arrive in
 * SettingsFragment.onPreferenceChange and item clicks in onPreferenceTreeClick. A branch per key
 * may write AppSettings, open the store when a PremiumUtils entitlement is missing, or hand off to
 * an activity method that shows a dialog or starts an external flow. Cloud linking for Dropbox,
 * OneDrive and Google Drive finishes in onActivityResult or onResume and ends by refreshing the
 * matching account item. Log collection and missing-file cleanup pass through the base class
 * message calls and are finished in handleMessage.
 */
package com.valreVel.cloudPlayer;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.valreVel.preference.NumberPickerPreference;
import com.valreVel.providers.NGMediaStore;
import com.valreVel.sync.AuthUtils;
import com.valreVel.sync.SyncService;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.users.FullAccount;
import com.dropbox.core.v2.users.SpaceAllocation;
import com.dropbox.core.v2.users.SpaceUsage;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.zendesk.sdk.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import net.rdrei.android.dirchooser.DirectoryChooserConfig;

import unnamed.AppDialogFragment;
import unnamed.AppSettings;
import unnamed.BaseActivity;
import unnamed.CollectionUtils2;
import unnamed.ContentUtils;
import unnamed.GoogleDriveClient;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.MiscUtils;
import unnamed.NetUtils;
import unnamed.OneDriveClient;
import unnamed.PremiumUtils;
import unnamed.Prefs;
import unnamed.PathInfo;
import unnamed.StorageUtils;
import unnamed.StringUtils2;
import unnamed.SystemUtils;

/**
 * Activity half of the settings screen. It keeps the request codes, the pending-auth flag and the
 * dialog entry points, and the fragment calls back into it through getActivity casts. Methods
 * other than refreshLoudnessSetting dereference settingsFragment without a null check, so they
 * assume onCreate has already attached the fragment.
 */
public class SettingsActivity extends BaseActivity {
    // fragment
    private SettingsFragment settingsFragment = null;

    // handler messages
    private static final int MSG_SEND_LOGS = 1001;
    /**
     * These what-codes are dispatched in handleMessage. MSG_SEND_LOGS and MSG_COLLECT_GHOSTS are
     * each delivered twice, first with a request value and then with the result, and handleMessage
     * tells the two passes apart by the runtime type of msg.obj.
     */
    private static final int MSG_RELOAD_DIRECTORIES = 1002;
    private static final int MSG_COLLECT_GHOSTS = 1003;
    private static final int MSG_REMOVE_GHOSTS = 1004;

    /**
     * Request codes for startActivityForResult, matched in onActivityResult. They must stay
     * distinct from each other and from the two numeric request codes that the fragment passes to
     * checkStoragePermission.
     */
    private static final int AUTH_ONEDRIVE = 3000;
    private static final int AUTH_GOOGLE_PICK_ACCOUNT = 4000;
    private static final int AUTH_GOOGLE_PLAY_SERVICES = 4001;
    private static final int AUTH_GOOGLE_DRIVE = 4002;
    /**
     * The KITKAT code marks results from DirectoryChooserActivity and the LOLLIPOP code marks
     * results from the system document-tree picker. The two carry the chosen folder in different
     * forms, which onActivityResult decodes separately.
     */
    private static final int SCAN_FOLDER_PICK_FOLDER_KITKAT = 5000;
    private static final int SCAN_FOLDER_PICK_FOLDER_LOLLIPOP = 5001;

    /**
     * Set just before the Dropbox OAuth screen is launched and checked in onResume, because that
     * flow returns by resuming this activity rather than through onActivityResult.
     */
    private boolean dropboxAuthPending = false;
    /**
     * Loaded in onCreate and used in the reset and about dialog titles, and by the fragment for
     * the reset item's title, so it must be set before the fragment's onActivityCreated runs.
     */
    private String appName = null;
    /**
     * Account chosen in the Google account picker. It is kept in a field so connectGoogleDrive can
     * be run again with the same account after the consent screen returns under AUTH_GOOGLE_DRIVE.
     */
    private String googleAccountName = null;

    /**
     * Re-reads the stored loudness normalization flag into the "loudness_norm" switch after the
     * base class refresh. The null check covers a call that arrives before onCreate has attached
     * the fragment.
     */
    @Override
    protected void refreshLoudnessSetting() {
        super.refreshLoudnessSetting();
        if (settingsFragment != null) {
            Context context = getApplicationContext();
            ((TwoStatePreference) settingsFragment.findPreference("loudness_norm")).setChecked(AppSettings.isLoudnessNormEnabled(context));
        }
    }

    protected int getTitleResId() { return R.string.settings_title; }

    /**
     * Fetches a Drive token for googleAccountName asynchronously. On success the account is stored
     * as the Google Drive user, a Google Drive cloud scan starts with the same 0 argument used
     * after linking Dropbox, the account item is refreshed and a join_group event is logged. On
     * error only a UserRecoverableAuthException is acted on: its intent asks the user for consent,
     * and a RESULT_OK under AUTH_GOOGLE_DRIVE calls this method again. Any other exception leaves
     * the account unlinked.
     */
    private void connectGoogleDrive() {
        final Context context = getApplicationContext();
        GoogleDriveClient client = new GoogleDriveClient(context, googleAccountName);
        client.getTokenAsync(new GoogleDriveClient.TokenListener() {
            @Override
            public void onToken(String token) {
                AppSettings.setGoogleDriveUserId(context, googleAccountName);
                MediaLibraryService.startCloudScan(context, NGMediaStore.SourceType.GoogleDrive, 0);
                settingsFragment.updateGoogleDriveAccount(context);
                Bundle params = new Bundle();
                params.putString("group_id", "GoogleDrive");
                App.logEvent(context, "join_group", params);
            }

            @Override
            public void onError(Exception e) {
                if (e instanceof UserRecoverableAuthException) {
                    Intent intent = ((UserRecoverableAuthException) e).getIntent();
                    startActivityForResult(intent, AUTH_GOOGLE_DRIVE);
                }
            }
        });
    }

    private void showStoragePermissionDenied() {
        showNotice(true, R.string.storage_permission_denied);
    }

    /**
     * Builds the attachment list for a support email as FileProvider content URIs. It writes
     * device info plus a one-shot logcat dump into logcat.txt, then adds any .log files from the
     * logs folder of the default storage dir, the ANR traces file when this process may read it,
     * and copies of two database files. It returns null when there is no external cache dir, which
     * sendLogEmail treats like an empty list.
     */
    private ArrayList<Uri> collectLogFiles() {
        String lineSeparator = System.getProperty("line.separator");
        Context context = getApplicationContext();
        // getExternalCacheDir returns null when shared storage is unavailable. Every file written
        // or copied below goes into this directory, so nothing can be collected without it.
        File externalCacheDir = context.getExternalCacheDir();
        if(externalCacheDir == null)
            return null;

        ArrayList<Uri> logFiles = new ArrayList<Uri>();

        BufferedWriter out = null;
        BufferedReader reader = null;
        Process logcat = null;

        try {
            // create the log file
            File logFile = new File(externalCacheDir, "logcat.txt");
            // FileWriter truncates any logcat.txt left over from an earlier run, so the attachment
            // holds only this dump.
            out = new BufferedWriter(new FileWriter(logFile));

            // write system information
            String info = SystemUtils.getDeviceInfo(context);
            out.write(info);
            out.write(lineSeparator);

            // setup logcat
            ProcessBuilder builder = new ProcessBuilder();
            // -d dumps the current log buffer and exits, so the read loop below reaches end of
            // stream. -vthreadtime prefixes each line with date, time, process id and thread id.
            builder.command("logcat", "-d", "-vthreadtime");
            // Merging stderr into stdout lets the single reader below drain the process, so logcat
            // cannot stall on an unread error stream.
            builder = builder.redirectErrorStream(true);
            logcat = builder.start();

            // read logcat output
            reader = new BufferedReader(new InputStreamReader(logcat.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                out.write(line);
                out.write(lineSeparator);
            }

            // The URI is added only after the whole dump is written. If anything above throws,
            // logcat.txt is left out, but the files gathered after the try block are still
            // collected.
            logFiles.add(getShareableUri(context, logFile));
        } catch (Exception e) {
            Log.e("SettingsActivity", "error generating logs", e);
        } finally {
            MiscUtils.closeQuietly(reader);
            MiscUtils.closeQuietly(out);
            if(logcat != null)
                logcat.destroy();
        }

        File logDir = new File(StorageUtils.getDefaultStorageDir(context), "logs");
        // listFiles returns null when the logs folder is missing or unreadable, which the null
        // check below covers. Only names ending in .log are attached.
        File[] files = logDir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(".log");
            }
        });
        if(files != null && files.length > 0) {
            for(File file : files) {
                logFiles.add(getShareableUri(context, file));
            }
        }

        // collect anr traces if readable
        File anrTraces = new File("/data/anr/traces.txt");
        // The traces file is attached only when it exists and this process may read it. The copy
        // replaces any traces.txt from an earlier run, and if copyFile fails the file is left out
        // of the list.
        if(anrTraces.exists() && anrTraces.canRead()) {
            File dest = new File(externalCacheDir, "traces.txt");
            if(dest.exists())
                dest.delete();
            if(StorageUtils.copyFile(anrTraces, dest))
                logFiles.add(getShareableUri(context, dest));
        }

        // collect database files
        String[] databases = { "MediaDatabase.sqlite", "DtPodcastDatabase.sqlite3" };
        for(String name : databases) {
            File dbFile = context.getDatabasePath(name);
            if(dbFile.exists() && dbFile.canRead()) {
                File dest = new File(externalCacheDir, name);
                if(dest.exists())
                    dest.delete();
                if(StorageUtils.copyFile(dbFile, dest))
                    logFiles.add(getShareableUri(context, dest));
            }
        }

        return logFiles;
    }

    /**
     * Opens GridColumnsDialog with a different positive button label and layout resource depending
     * on premium access. The dialog checks premium again when the button is pressed, so the two
     * checks can disagree if access changes while it is open.
     */
    private void showGridColumnsDialog() {
        boolean userHasPremium = PremiumUtils.hasPremiumAccess(getApplicationContext());
        GridColumnsDialog dlg = new GridColumnsDialog();
        dlg.message(R.string.grid_columns_message)
                .negativeButton(R.string.cancel)
                .positiveButton(userHasPremium ? 2131755677 : 2131755528)
                .layout(userHasPremium ? 2131492946 : 2131492947);
        dlg.show(getFragmentManager(), "GridColumnsDialog");
    }

    /**
     * Lets the user choose grid column counts for portrait and landscape. Like the other dialogs
     * here, it is a public static nested class, which the framework needs in order to recreate the
     * fragment after a configuration change.
     */
    public static class GridColumnsDialog extends AppDialogFragment {
        /**
         * Portrait allows 1 to 6 columns and landscape 1 to 10, and each picker is seeded from the
         * stored value. Without premium both pickers are shown but disabled. Clearing the portrait
         * picker's focus and requesting focus on the content view keep a picker from holding focus
         * when the dialog opens.
         */
        @Override
        protected void configureNumberPickers(Dialog dialog, View contentView) {
            NumberPicker portrait = (NumberPicker) contentView.findViewById(R.id.portrait_columns);
            NumberPicker landscape = (NumberPicker) contentView.findViewById(R.id.landscape_columns);

            Context context = portrait.getContext().getApplicationContext();

            boolean userHasPremium = PremiumUtils.hasPremiumAccess(context);
            portrait.setMinValue(1);
            portrait.setMaxValue(6);
            portrait.setValue(AppSettings.getGridColumnsPortrait(context));
            portrait.setEnabled(userHasPremium);
            portrait.clearFocus();

            landscape.setMinValue(1);
            landscape.setMaxValue(10);
            landscape.setValue(AppSettings.getGridColumnsLandscape(context));
            landscape.setEnabled(userHasPremium);

            contentView.requestFocus();
        }

        /**
         * Without premium, the button opens StoreActivity instead of saving. getNumberPickerValue
         * can return null, and then nothing is saved. Otherwise both counts are stored together in
         * one call, for example 3 for portrait and 5 for landscape.
         */
        @Override
        protected void onPositiveClick() {
            Activity activity = getActivity();
            // getActivity is null once the fragment is detached, and the click then does nothing.
            // The other dialogs below use the same guard.
            if(activity == null)
                return;
            Context context = activity.getApplicationContext();

            if(!PremiumUtils.hasPremiumAccess(context)) {
                activity.startActivity(new Intent(context, StoreActivity.class));
                return;
            }

            Integer portrait = getNumberPickerValue(R.id.portrait_columns);
            Integer landscape = getNumberPickerValue(R.id.landscape_columns);

            if(portrait == null || landscape == null)
                return;

            AppSettings.setGridColumns(context, portrait, landscape);
        }
    }

    /**
     * Sends the collected files with ACTION_SEND_MULTIPLE, using the text the user typed as the
     * body. A null or empty list shows a centred toast instead, and no intent is sent.
     */
    private void sendLogEmail(String body, ArrayList<Uri> logFiles) {
        if(logFiles == null || logFiles.size() == 0) {
            Toast toast = Toast.makeText(this, R.string.send_logs_none, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }

        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("application/octet-stream");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"android-support@vendor.example"});
        // The subject names the classic or the cloud edition according to App.isClassic.
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, (App.isClassic ? "ClassicPlayer" : "CloudPlayer") + " log files");
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        // EXTRA_STREAM carries the content URIs built by getShareableUri, one per attachment.
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, logFiles);
        // Grants read access on the attached content URIs so the receiving mail app can open them.
        // Without this grant, FileProvider refuses its reads.
        emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(emailIntent);
    }

    /**
     * The authority is the package name plus ".provider". It must match a FileProvider declared
     * for this app whose paths cover the file, or getUriForFile throws IllegalArgumentException.
     */
    private static Uri getShareableUri(Context context, File file) {
        String authority = context.getPackageName() + ".provider";
        return FileProvider.getUriForFile(context, authority, file);
    }

    /**
     * On confirm, it broadcasts RESET_DATABASE through LocalBroadcastManager, so only receivers in
     * this process see it. It then asks Prefs to drop keys starting with the sorting and list-view
     * prefixes listed below and logs a dt_reset event.
     */
    public static class ResetDialog extends AppDialogFragment {
        protected void onPositiveClick() {
            // The cast assumes the dialog is shown only from SettingsActivity. The dialogs below
            // rely on the same assumption.
            SettingsActivity activity = (SettingsActivity) getActivity();
            if(activity == null)
                return;
            Context context = activity.getApplicationContext();

            // reset library
            Intent intent = new Intent("com.valreVel.action.RESET_DATABASE");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            // clear sorting and list view settings
            String prefixes[] = {
                    "AlbumsSorting",
                    "ArtistsSorting",
                    "SongsSorting",
                    "GenresSorting",
                    "ComposersSorting",
                    "AlbumsListView",
                    "ArtistsListView"
            };
            Prefs.removeKeysWithPrefix(context, prefixes);

            // log event
            App.logSimpleEvent(context, "dt_reset");
        }
    }

    /**
     * Both the title and the body are formatted with appName, so this needs onCreate to have run
     * first.
     */
    protected void showResetDialog() {
        Context context = getApplicationContext();
        String resetTitle = context.getString(R.string.reset_title, appName);
        String resetBody = context.getString(R.string.reset_message, appName);
        ResetDialog dlg = new ResetDialog();
        dlg.titleText(resetTitle)
                .messageText(resetBody)
                .positiveButton(R.string.reset)
                .negativeButton(R.string.cancel);
        dlg.show(getFragmentManager(), "ResetDialog");
    }

    /**
     * First step of sending logs. Confirming it opens the prompt dialog, where the user types a
     * description to send with the files.
     */
    public static class SendLogsDialog extends AppDialogFragment {
        protected void onPositiveClick() {
            SettingsActivity activity = (SettingsActivity) getActivity();
            if (activity == null)
                return;
            activity.showSendLogsPromptDialog();
        }
    }

    protected void showSendLogsDialog() {
        SendLogsDialog dlg = new SendLogsDialog();
        dlg.title(R.string.send_logs_title)
                .message(R.string.send_logs_message)
                .positiveButton(R.string.ok)
                .negativeButton(R.string.cancel);
        dlg.show(getFragmentManager(), "SendLogsDialog");
    }

    /**
     * Starts the two-pass MSG_SEND_LOGS handling, passing the typed text as a String.
     * handleMessage then collects the files and builds the email.
     */
    public static class SendLogsPromptDialog extends AppDialogFragment {
        protected void onPositiveClick() {
            SettingsActivity activity = (SettingsActivity) getActivity();
            if (activity == null)
                return;
            activity.sendMessage(MSG_SEND_LOGS, getInputText(), true);
        }
    }

    /**
     * The dialog_send_logs layout is shown under the prompt message, and the positive click reads
     * the entered text through getInputText. The flags value is passed to AppDialogFragment as
     * given.
     */
    protected void showSendLogsPromptDialog() {
        SendLogsPromptDialog dlg = new SendLogsPromptDialog();
        dlg.title(R.string.send_logs_prompt_title)
                .message(R.string.send_logs_prompt_message)
                .layout(R.layout.dialog_send_logs)
                .positiveButton(R.string.send)
                .negativeButton(R.string.cancel)
                .flags(AppDialogFragment.DialogFlags.of(16));
        dlg.show(getFragmentManager(), "SendLogsPromptDialog");
    }

    /**
     * The positive button, labelled legal, opens the legal page in a browser through an
     * ACTION_VIEW intent in the BROWSABLE category.
     */
    public static class AboutDialog extends AppDialogFragment {
        protected void onPositiveClick() {
            SettingsActivity activity = (SettingsActivity) getActivity();
            if(activity == null)
                return;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse("http://www.vendor.example/legal/"));
            activity.startActivity(intent);
        }
    }

    /**
     * Builds the about text from the version name, with the build flavor in brackets appended to
     * it. The classic edition has ", CloudPlayer" removed from the text. When the notices.txt
     * asset has text, it is appended after a blank line.
     */
    protected void showAbout() {
        Context context = getApplicationContext();
        String appVersion = SystemUtils.getVersionName(context, context.getPackageName());
        String aboutText = getString(R.string.about_text,
                appVersion + String.format(" (%s)", getString(R.string.build_flavor)));

        if(App.isClassic)
            aboutText = aboutText.replace(", CloudPlayer", "");

        InputStream in = null;
        try {
            Resources res = context.getResources();
            in = res.getAssets().open("notices.txt");
            String mainText = StorageUtils.readString(in);
            if(!TextUtils.isEmpty(mainText)) {
                aboutText += "\n\n" + mainText;
            }
        } catch(Exception e) {
            MiscUtils.closeQuietly(in);
        }

        AboutDialog dlg = new AboutDialog();
        dlg.titleText(context.getString(R.string.about_title, appName))
                .messageText(aboutText)
                .positiveButton(R.string.legal)
                .negativeButton(R.string.ok);
        dlg.show(getFragmentManager(), "AboutDialog");
    }

    /**
     * Entry point for linking Dropbox. checkDataUsePermitted gates it first, then premium access
     * decides between the OAuth flow and the store. The pending flag is set before launching so
     * onResume picks up the token, and it is cleared if the launch throws so a later resume reads
     * nothing.
     */
    protected void startDropboxAuth() {
        Context context = getApplicationContext();
        if(!checkDataUsePermitted(context))
            return;
        if(PremiumUtils.hasPremiumAccess(context)) {
            try {
                dropboxAuthPending = true;
                Auth.startOAuth2Authentication(this, "YOUR_DROPBOX_APP_KEY");
            } catch (Exception e) {
                Log.e("SettingsActivity", "dropbox auth error", e);
                dropboxAuthPending = false;
            }
        } else {
            StoreActivity.launch(this);
        }
    }

    /** Opens the store on the product that a gate names. */
    protected void showStore(String sku) {
        startActivity(new Intent(this, StoreActivity.class).putExtra("Sku", sku));
    }

    /**
     * Uses the same gates as Dropbox. The OneDrive client starts its own auth activity, whose
     * result comes back under AUTH_ONEDRIVE, where a RESULT_OK refreshes the account item.
     */
    protected void startOneDriveAuth() {
        Context context = getApplicationContext();
        if(!checkDataUsePermitted(context))
            return;
        if(PremiumUtils.hasPremiumAccess(context))
            OneDriveClient.startAuthActivity(this, 0, AUTH_ONEDRIVE);
        else
            StoreActivity.launch(this);
    }

    /**
     * Checks Google Play services before premium. When services are unavailable, the library's
     * error dialog is shown, and its result under AUTH_GOOGLE_PLAY_SERVICES re-enters this method
     * once services report SUCCESS. With premium, the account picker is limited to the com.google
     * account type and returns under AUTH_GOOGLE_PICK_ACCOUNT.
     */
    protected void startGoogleDriveAuth() {
        Context context = getApplicationContext();
        if(!checkDataUsePermitted(context))
            return;

        int playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (playServicesStatus != ConnectionResult.SUCCESS)
        {
            GooglePlayServicesUtil.showErrorDialogFragment(playServicesStatus, this, AUTH_GOOGLE_PLAY_SERVICES);
            return;
        }
        if(PremiumUtils.hasPremiumAccess(context))
            startActivityForResult(AccountPicker.newChooseAccountIntent(null, null, new String[] { "com.google" }, false, null, null, null, null), AUTH_GOOGLE_PICK_ACCOUNT);
        else
            StoreActivity.launch(this);
    }

    /**
     * Unlinks one source and refreshes its account item, which also re-evaluates whether the
     * cloud_scan item is shown. It then starts a cloud scan for that source with argument 1, the
     * value this file passes only on unlink. A source type outside the three cases skips the
     * switch but still triggers the scan.
     */
    protected void disconnectCloudStorage(NGMediaStore.SourceType sourceType) {
        Context context = getApplicationContext();
        switch(sourceType) {
            case Dropbox:
                AppSettings.unlinkDropbox(context);
                settingsFragment.updateDropboxAccount(context);
                break;
            case OneDrive:
                AppSettings.unlinkOneDrive(context);
                settingsFragment.updateOneDriveAccount(context);
                break;
            case GoogleDrive:
                AppSettings.unlinkGoogleDrive(context);
                settingsFragment.updateGoogleDriveAccount(context);
                break;
        }

        MediaLibraryService.startCloudScan(context, sourceType, 1);
    }

    /**
     * Reads the source back from its arguments under "SourceType", so the choice survives the
     * dialog being recreated. Missing arguments or a detached fragment turn the click into a
     * no-op.
     */
    public static class UnlinkCloudStorageDialog extends AppDialogFragment {
        protected void onPositiveClick() {
            Bundle args = getArguments();
            SettingsActivity activity = (SettingsActivity) getActivity();
            if(activity == null || args == null)
                return;
            activity.disconnectCloudStorage((NGMediaStore.SourceType) args.getSerializable("SourceType"));
        }
    }

    /**
     * Resolves a display name for the three cloud sources. Any other source type is logged and no
     * dialog is shown.
     */
    protected void showUnlinkDialog(NGMediaStore.SourceType sourceType) {
        Context context = getApplicationContext();
        String sourceName;
        switch(sourceType) {
            case Dropbox:
                sourceName = context.getString(R.string.dropbox);
                break;
            case OneDrive:
                sourceName = context.getString(R.string.onedrive_title);
                break;
            case GoogleDrive:
                sourceName = context.getString(R.string.google_drive);
                break;
            default:
                Log.d("SettingsActivity", "unhandled sourceType=" + sourceType);
                return;
        }
        String title = context.getString(R.string.unlink_title, sourceName);
        String body = context.getString(R.string.unlink_message, sourceName);
        UnlinkCloudStorageDialog dlg = new UnlinkCloudStorageDialog();
                dlg.titleText(title)
                .messageText(body)
                .positiveButton(R.string.unlink)
                .negativeButton(R.string.cancel);
        // The source is put into the arguments bundle after the builder calls, which relies on
        // AppDialogFragment having created that bundle.
        dlg.getArguments().putSerializable("SourceType", sourceType);
        dlg.show(getFragmentManager(), "UnlinkCloudStorageDialog");
    }

    /**
     * Confirming passes the stored id list to MSG_REMOVE_GHOSTS through sendBackgroundMessage.
     */
    public static class CleanupDialog extends AppDialogFragment {
        protected void onPositiveClick() {
            SettingsActivity activity = (SettingsActivity) getActivity();
            if (activity == null)
                return;
            activity.sendBackgroundMessage(MSG_REMOVE_GHOSTS, getArgument("MediaIds"));
        }
    }

    /**
     * Called from the second MSG_COLLECT_GHOSTS pass. An empty list shows a no-missing-items
     * message instead of a dialog, so MSG_REMOVE_GHOSTS never gets an empty list from here. The
     * count, for example 3, fills the message body.
     */
    protected void showCleanupDialog(ArrayList<Long> ghostIds) {
        if (ghostIds.size() == 0) {
            showMessage(R.string.no_missing_items);
            return;
        }

        Context context = getApplicationContext();
        String body = context.getString(R.string.missing_items_found, ghostIds.size());

        CleanupDialog dlg = new CleanupDialog();
        // The id list is stored as a dialog argument under "MediaIds", so it is still there if the
        // dialog is recreated before the user answers.
        dlg.putArgument("MediaIds", ghostIds)
                .theme(getDialogTheme())
                .title(R.string.library_cleanup_title)
                .messageText(body)
                .positiveButton(R.string.remove)
                .negativeButton(R.string.keep);
        dlg.show(getFragmentManager(), "CleanupDialog");
    }

    /**
     * Returns true when READ_EXTERNAL_STORAGE is already granted, or on systems older than M,
     * where it is granted at install. Otherwise it starts the runtime request and returns false.
     * The caller then drops its action, and onRequestPermissionsResult runs the action again for
     * the given requestCode.
     */
    protected boolean checkStoragePermission(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, requestCode);
                return false;
            }
        }
        return true;
    }

    /**
     * On API 21 and up, it tries the system folder picker first. If starting the picker throws,
     * for instance when no activity handles ACTION_OPEN_DOCUMENT_TREE, the directory chooser is
     * launched instead.
     */
    protected void chooseScanFolder() {
        boolean launchedDirChooser = false;

        if(Build.VERSION.SDK_INT >= 21) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            try {
                startActivityForResult(intent, SCAN_FOLDER_PICK_FOLDER_LOLLIPOP);
                launchedDirChooser = true;
            } catch (Exception e) {
                Log.e("SettingsActivity", "error opening document tree", e);
            }
        }

        // fall back to the directory chooser
        if(!launchedDirChooser) {
            // launch directory chooser
            String startDirectory = new File(Environment.getExternalStorageDirectory(), "Music").getPath();
            Intent intent = new Intent(this, DirectoryChooserActivity.class);
            DirectoryChooserConfig.Builder builder =
                    DirectoryChooserConfig.builder().newDirectoryName("")
                            .allowReadOnlyDirectory(true)
                            .allowNewDirectoryNameModification(true);
            // The chooser starts in the Music folder of external storage only when that path is
            // readable. Otherwise the chooser's own default applies. It allows read-only folders
            // and returns under SCAN_FOLDER_PICK_FOLDER_KITKAT.
            if (PathInfo.isReadableFile(startDirectory))
                builder.initialDirectory(startDirectory);
            intent.putExtra("config", builder.build());
            startActivityForResult(intent, SCAN_FOLDER_PICK_FOLDER_KITKAT);
        }
    }

    /**
     * Shown when the user switches playlist auto-import on. The switch stays off until this dialog
     * is confirmed.
     */
    protected void showPlaylistAutoImportDialog() {
        PlaylistAutoImportDialog dlg = new PlaylistAutoImportDialog();
        dlg.title(R.string.playlist_autoimport_title)
                .message(R.string.playlist_autoimport_message)
                .positiveButton(R.string.enable)
                .negativeButton(R.string.cancel);
        dlg.show(getFragmentManager(), "PlaylistAutoImportDialog");
    }

    public static class PlaylistAutoImportDialog extends AppDialogFragment {
        protected void onPositiveClick() {
            SettingsActivity activity = (SettingsActivity) getActivity();
            if(activity == null)
                return;
            activity.enablePlaylistAutoImport();
        }
    }

    /**
     * Stores the setting and checks the switch in code. setChecked does not call the change
     * listener, so this does not reopen the dialog.
     */
    protected void enablePlaylistAutoImport() {
        Context context = getApplicationContext();
        AppSettings.setPlaylistAutoImport(context, true);
        TwoStatePreference pref = (TwoStatePreference) settingsFragment.findPreference("playlist_autoimport");
        pref.setChecked(true);
    }

    public static class RemoveLocalMediaDialog extends AppDialogFragment {
        protected void onPositiveClick() {
            SettingsActivity activity = (SettingsActivity) getActivity();
            if(activity == null)
                return;
            activity.removeLocalMedia();
        }
    }

    protected void showRemoveLocalMediaDialog() {
        RemoveLocalMediaDialog dlg = new RemoveLocalMediaDialog();
        dlg.theme(getDialogTheme())
                .title(R.string.remove_local_media_title)
                .message(R.string.remove_local_media_message)
                .positiveButton(R.string.remove)
                .negativeButton(R.string.keep);
        dlg.show(getFragmentManager(), "RemoveLocalMediaDialog");
    }

    /**
     * Sends REMOVE_LOCAL_MEDIA through LocalBroadcastManager, so it reaches only receivers
     * registered in this process.
     */
    protected void removeLocalMedia() {
        Context context = getApplicationContext();
        Intent intent = new Intent("com.valreVel.action.REMOVE_LOCAL_MEDIA");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Applies the local import switch in one place. It stores the setting, syncs the switch and
     * enables playlist_autoimport only while import is on. Turning import on starts a local scan;
     * turning it off offers to remove already imported media instead of removing it outright. It
     * is called from onPreferenceChange and, after a storage permission grant, from
     * onRequestPermissionsResult.
     */
    protected void setLocalMediaImport(boolean enabled) {
        Context context = getApplicationContext();
        AppSettings.setLocalMediaImport(context, enabled);
        TwoStatePreference pref = (TwoStatePreference) settingsFragment.findPreference("local_media_import");
        pref.setChecked(enabled);
        settingsFragment.findPreference("playlist_autoimport").setEnabled(enabled);

        if (enabled)
            MediaLibraryService.startLocalScan(context);
        else {
            showRemoveLocalMediaDialog();
        }
    }

    public static class CellularDataDialog extends AppDialogFragment {
        protected void onPositiveClick() {
            SettingsActivity activity = (SettingsActivity) getActivity();
            if(activity == null)
                return;
            activity.enableCellularData();
        }
    }

    /**
     * Enabling cellular data needs confirmation. onPreferenceChange rejects the toggle, and this
     * dialog's positive button applies it.
     */
    protected void showCellularDataDialog() {
        CellularDataDialog dlg = new CellularDataDialog();
        dlg.title(R.string.cellular_data_title)
                .message(R.string.cellular_data_message)
                .positiveButton(R.string.enable)
                .negativeButton(R.string.cancel);
        dlg.show(getFragmentManager(), "CellularDataDialog");
    }

    /**
     * The cellular_data switch maps to the download-artwork setting and is checked in code, which
     * skips the change listener. After enabling, postponed work resumes. Album artwork resumes in
     * the cloud edition, or in the classic edition when hasMusicLover is true. Artist art and bio
     * resume whenever they were postponed.
     */
    protected void enableCellularData() {
        Context context = getApplicationContext();
        AppSettings.setDownloadArtwork(context, true);
        TwoStatePreference pref = (TwoStatePreference) settingsFragment.findPreference("cellular_data");
        pref.setChecked(true);

        if((!App.isClassic || PremiumUtils.hasMusicLover(context)) && MetadataService.isAlbumArtworkPostponed(context))
            MetadataService.startAlbumArtworkDownload(context);
        if(MetadataService.isArtistArtBioPostponed(context))
            MetadataService.startArtistArtBio(context);
    }

    /**
     * Gate for the cloud actions. When isArtworkEnabled is false, it shows a one-button data-use
     * notice and returns false, and the caller stops. It runs before each cloud link and before a
     * manual cloud scan.
     */
    protected boolean checkDataUsePermitted(Context context) {
        if(!AppSettings.isArtworkEnabled(context)) {
            AppDialogFragment dlg = new AppDialogFragment();
            dlg.title(R.string.data_use_title)
                    .message(R.string.data_use_message)
                    .positiveButton(R.string.ok);
            dlg.show(getFragmentManager(), "DataUseDialog");
            return false;
        }
        return true;
    }

    /**
     * Returns true for the codes handled here and passes any other code to the base class.
     */
    @Override
    protected boolean handleMessage(Message msg) {
        Context context = getApplicationContext();
        switch(msg.what) {
            // Posted after the storage volume changes in the classic edition. It prepares the
            // AirSync database again, and restarts the sync service only if AirSync is on.
            case MSG_RELOAD_DIRECTORIES:
                MediaLibraryService.prepareAirSyncDatabase(context);
                if (AppSettings.isAirSyncEnabled(context))
                    SyncService.startSyncService(context);
                break;
            case MSG_SEND_LOGS:
                // First pass: msg.obj is the user's text. collectLogFiles runs here, and the text
                // and file list are posted again as a Pair. Second pass: the Pair is unpacked and
                // the email is sent.
                if(msg.obj instanceof String) {
                    sendMessage(MSG_SEND_LOGS, new Pair<String,ArrayList<Uri>>((String) msg.obj, collectLogFiles()), false);
                } else {
                    @SuppressWarnings("unchecked") Pair<String,ArrayList<Uri>> args = (Pair<String,ArrayList<Uri>>) msg.obj;
                    sendLogEmail(args.first, args.second);
                }
                break;
            case MSG_COLLECT_GHOSTS:
                // The second pass receives the ArrayList built below and shows the result. The
                // first pass is posted with null from the cleanup item and checks the library.
                if (msg.obj instanceof ArrayList)
                    showCleanupDialog((ArrayList<Long>) msg.obj);
                else {
                    // Maps media id to LocalPath for each row that has a local path. A row whose
                    // file is no longer readable, for example a deleted song file, counts as
                    // missing. A null result is treated as no rows.
                    HashMap<Long, String> mediaMap = ContentUtils.queryIdMap(context, NGMediaStore.MediaColumns.CONTENT_URI, "LocalPath", "LocalPath IS NOT NULL", null, null);
                    ArrayList<Long> missingItems = new ArrayList<Long>();
                    if (mediaMap != null) {
                        for (Long mediaId : mediaMap.keySet()) {
                            String path = mediaMap.get(mediaId);
                            if (!PathInfo.isReadableFile(path))
                                missingItems.add(mediaId);
                        }
                    }

                    // Posts the result back as an ArrayList, possibly empty, which routes it to
                    // the first branch above and then to showCleanupDialog.
                    sendUiMessage(MSG_COLLECT_GHOSTS, missingItems);
                }
                break;
            case MSG_REMOVE_GHOSTS:
                // Deletes all missing ids in one applyBatch call, with one delete per media URI.
                // On failure the error is logged and no confirmation is shown. The message reports
                // ids.size(), not the provider's per-operation results.
                ArrayList<Long> ids = (ArrayList<Long>) msg.obj;
                ArrayList<ContentProviderOperation> dbOperations = new ArrayList<ContentProviderOperation>();
                for (Long id : ids) {
                    ContentProviderOperation op = ContentProviderOperation
                            .newDelete(NGMediaStore.MediaColumns.getMediaUri(id))
                            .build();
                    dbOperations.add(op);
                }

                try {
                    ContentResolver cr = context.getContentResolver();
                    cr.applyBatch(NGMediaStore.authority, dbOperations);
                    showMessageText(context.getString(R.string.missing_items_removed, ids.size()));
                } catch (Exception e) {
                    Log.e("SettingsActivity", "error removing ghost items", e);
                }
                break;
            default:
                return super.handleMessage(msg);
        }
        return true;
    }

    /**
     * Routes results by request code. The OneDrive, account picker, consent and folder cases act
     * only on a success code. The Play services case instead re-checks availability whatever the
     * result code is.
     */
    @Override @SuppressWarnings("ConstantConditions")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("SettingsActivity", "onActivityResult: " + requestCode);

        Context context = getApplicationContext();
        if(requestCode == AUTH_ONEDRIVE) {
            if (resultCode == RESULT_OK)
                settingsFragment.updateOneDriveAccount(context);
        } else if(requestCode == AUTH_GOOGLE_PICK_ACCOUNT) {
            if(resultCode == RESULT_OK) {
                // KEY_ACCOUNT_NAME is the extra in which the account picker returns the chosen
                // account's name.
                googleAccountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                connectGoogleDrive();
            }
        } else if(requestCode == AUTH_GOOGLE_PLAY_SERVICES) {
            int playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
            if (playServicesStatus == ConnectionResult.SUCCESS)
                startGoogleDriveAuth();
        } else if(requestCode == AUTH_GOOGLE_DRIVE) {
            if(resultCode == RESULT_OK) {
                connectGoogleDrive();
            }
        } else if(requestCode == SCAN_FOLDER_PICK_FOLDER_KITKAT || requestCode == SCAN_FOLDER_PICK_FOLDER_LOLLIPOP) {
            String folderPath = null;
            if(requestCode == SCAN_FOLDER_PICK_FOLDER_KITKAT) {
                // The directory chooser reports the chosen folder as a plain path in selected_dir,
                // but only with result code 1. Any other code leaves folderPath null, and nothing
                // is scanned.
                if(resultCode == 1)
                    folderPath = data.getStringExtra("selected_dir");
            } else if(requestCode == SCAN_FOLDER_PICK_FOLDER_LOLLIPOP) {
                if(resultCode == RESULT_OK) {
                    // A tree URI from the external storage provider encodes the folder as
                    // volume:path. For example, .../tree/primary%3AMusic%2FRock decodes to
                    // primary:Music/Rock, splits into primary and Music/Rock, and becomes the
                    // volume's path plus /Music/Rock. Choosing a volume root leaves no part after
                    // the colon, so nothing is scanned. URIs from other providers are only logged.
                    String path = data.getData().toString();
                    String prefix = "content://com.android.externalstorage.documents/tree/";
                    if(path.startsWith(prefix)) {
                        String docId = Uri.decode(path.substring(prefix.length()));
                        String[] parts = docId.split(":");
                        PathInfo.VolumeInfo volume = PathInfo.findVolumeInfo(context, parts[0]);
                        if(volume == null)
                            Log.e("SettingsActivity", "error getting path for volume=" + parts[0]);
                        else if(parts.length > 1 && parts[1].length() > 0)
                            folderPath = volume.path + File.separator + parts[1];
                    } else {
                        Log.e("SettingsActivity", "unknown uri: " + path);
                    }
                }
            }

            if(folderPath != null) {
                if (!PathInfo.isReadableFile(folderPath)) {
                    Log.e("SettingsActivity", "cannot scan non-existant folder: " + folderPath);
                    return;
                }

                MediaLibraryService.startUriScan(context, Uri.parse("file://" + folderPath));
                Toast toast = Toast.makeText(context, R.string.scan_folder_started, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    /**
     * On recreation, the FragmentManager has already restored SettingsFragment, so it is looked up
     * by tag and reused. A new fragment is added only when none exists, which keeps two copies
     * from stacking in fragment_container.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get resources
        Context context = getApplicationContext();
        appName = context.getString(R.string.app_name);

        // get fragment
        FragmentManager fm = getFragmentManager();
        if (savedInstanceState != null)
            settingsFragment = (SettingsFragment) fm.findFragmentByTag("SettingsFragment");
        if(settingsFragment == null) {
            settingsFragment = new SettingsFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fragment_container, settingsFragment, "SettingsFragment");
            ft.commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // These request codes must match the ones passed to checkStoragePermission in
        // onPreferenceChange (local media import) and onPreferenceTreeClick (scan folder). Only an
        // explicit grant re-runs the action. A denial that will not be asked again shows the notice.
        if(requestCode == 327303732) { // local media import
            // grantResults is empty when the request was interrupted, and then neither branch
            // runs.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                setLocalMediaImport(true);
            else if(grantResults.length > 0 && !shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE))
                showStoragePermissionDenied();
        } else if (requestCode == 327303733) { // chooser
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                chooseScanFolder();
            else if(grantResults.length > 0 && !shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE))
                showStoragePermissionDenied();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Completes the Dropbox link once the OAuth screen hands control back. The flag is cleared
     * first so later resumes do nothing. If the uid or token is empty, as after a cancelled login,
     * nothing is stored. Otherwise the token is saved, a Dropbox scan starts and the account item
     * is refreshed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(dropboxAuthPending) {
            dropboxAuthPending = false;
            String credential = Auth.getOAuth2Token();
            String userId = Auth.getUid();
            if(TextUtils.isEmpty(userId) || TextUtils.isEmpty(credential))
                return;

            Context appContext = getApplicationContext();
            AppSettings.storeDropboxToken(appContext, userId, credential);
            MediaLibraryService.startCloudScan(appContext, NGMediaStore.SourceType.Dropbox, 0);

            settingsFragment.updateDropboxAccount(appContext);
        }
    }

    // FRAGMENT
    public static class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
        /**
         * Latest Dropbox account lookup. updateDropboxAccount cancels an older lookup before
         * starting a new one, so a late result from a replaced task is not applied.
         */
        protected DropboxAccountTask dropboxTask = null;
        /**
         * The order must match the theme_labels array, since a value's index picks its label in
         * onActivityCreated and onPreferenceChange. Only light and dark are free.
         */
        private List<String> themeValues = null;
        /**
         * Full list from AppSettings.screenKeys, never trimmed. Its indexes line up with
         * getScreenNames even when the offered lists drop their last entry.
         */
        private List<String> screenValues = null;
        /**
         * Held so updateCloudAccounts can add the cloud_scan item back after removing it; once the
         * item is removed, findPreference no longer returns it.
         */
        private Preference cloudScanPreference = null;
        /**
         * Null in the cloud edition, because the airsync section is removed in onCreate before
         * this lookup runs.
         */
        private Preference airsyncPasscodePreference = null;

        /**
         * Loads the legacy preference XML below Lollipop. It then removes what the edition does
         * not use: the classic edition loses cloud storage, AllPlay and the local media switches,
         * and the cloud edition loses podcast and airsync.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                addPreferencesFromResource(R.xml.preferences_legacy);
            else
                addPreferencesFromResource(R.xml.preferences);

            PreferenceScreen preferenceScreen = getPreferenceScreen();
            if (App.isClassic) {
                preferenceScreen.removePreference(findPreference("cloud_storage"));
                PreferenceCategory general = (PreferenceCategory) findPreference("general");
                general.removePreference(general.findPreference("allplay_support"));
                PreferenceCategory advanced = (PreferenceCategory) findPreference("advanced");
                String[] localMediaPreferences = {"local_media_import", "playlist_autoimport"};
                for (String key : localMediaPreferences)
                    advanced.removePreference(advanced.findPreference(key));
            } else {
                preferenceScreen.removePreference(findPreference("podcast"));
                preferenceScreen.removePreference(findPreference("airsync"));
            }

            screenValues = Arrays.asList(AppSettings.screenKeys);
            themeValues = Arrays.asList("light", "dark", "black", "red", "blue");

            // Only keys in this list report changes to onPreferenceChange, so a new setting must
            // be added here as well as handled there. The null check below covers keys removed
            // above for one edition.
            String[] convertPrefs = {
                    "allplay_support",
                    "app_theme",
                    "default_screen", "configure_nav",
                    "storage_volume",
                    "banned_folders",
                    "portrait_lock",
                    "listview",
                    "lock_player",
                    "cellular_data",
                    "respect_audioducking",
                    "respect_audiofocus",
                    "lastfm_scrobble",
                    "headset_autoplay",
                    "bluetooth_autoplay",
                    "bookmarking",
                    "bookmark_threshold",
                    "playlist_autoimport",
                    "local_media_import",
                    "airsync_enabled",
                    "podcast_download_count",
                    "podcast_refresh_interval",
                    "streaming_cache",
                    "gapless_playback",
                    "loudness_norm",
                    "flat_grid",
                    "remember_shuffle",
            };

            for (String prefName : convertPrefs) {
                Preference pref = findPreference(prefName);
                if (pref != null)
                    pref.setOnPreferenceChangeListener(this);
            }

            cloudScanPreference = findPreference("cloud_scan");
            airsyncPasscodePreference = findPreference("airsync_passcode");
        }

        /**
         * Labels a storage directory as internal when its path contains "0/" and external
         * otherwise, followed by its total size in GiB to two decimals. For example,
         * /storage/emulated/0/Android/data/pkg/files with 32212254720 bytes gives the internal
         * label plus (30.00 GB).
         */
        private static String formatStorageLabel(Context context, String path) {
            int stringId = (path.indexOf("0/") != -1) ? R.string.storage_internal : R.string.storage_external;
            return String.format("%s (%.2f GB)", context.getString(stringId), PathInfo.getTotalBytesInStorage(path) / (float) (1024 * 1024 * 1024));
        }

        /**
         * Fills dynamic entries and current values before super.onActivityCreated runs, and
         * removes the hidden banned-folders and storage-volume items after it. It then syncs each
         * switch and number picker from AppSettings. The casts and unguarded finds assume those
         * keys exist in the XML loaded for the current edition.
         */
        @Override @SuppressWarnings({"deprecation", "ConstantConditions"})
        public void onActivityCreated(Bundle savedInstanceState) {
            SettingsActivity activity = (SettingsActivity) getActivity();
            Context context = activity.getApplicationContext();
            Resources res = context.getResources();
            PreferenceCategory general = (PreferenceCategory) findPreference("general");
            boolean hasPremium = PremiumUtils.isPremium(context);
            String[] screenLabels = AppSettings.getScreenNames(context);
            String[] screenValueStrings = screenValues.toArray(new String[screenValues.size()]);

            // the last screen is only offered to premium users on Lollipop and later
            if(hasPremium && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                screenLabels[screenLabels.length-1] += " (beta)";
            else
                screenLabels = Arrays.copyOf(screenLabels, screenLabels.length-1);
            // Values are trimmed under the same condition as the labels, so both lists stay equal
            // in length. For example, with six screen keys, a user without premium is offered five
            // screens in both lists.
            if(!hasPremium || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                screenValueStrings = Arrays.copyOf(screenValueStrings, screenValueStrings.length-1);

            // initialize default screen
            ListPreference defaultScreenPref = (ListPreference) findPreference("default_screen");
            if(defaultScreenPref != null) {
                String currentScreen = AppSettings.getDefaultScreen(context);
                int currentScreenIndex = screenValues.indexOf(currentScreen);
                // currentScreenIndex comes from the full screenValues list, while screenLabels may
                // have lost its last entry above, so an index outside the offered list falls back
                // to the first screen.
                if (currentScreenIndex < 0 || currentScreenIndex >= screenLabels.length)
                    currentScreenIndex = 0;
                defaultScreenPref.setTitle(res.getString(R.string.default_screen_title) + ": " + screenLabels[currentScreenIndex]);
                defaultScreenPref.setEntryValues(screenValueStrings);
                defaultScreenPref.setEntries(screenLabels);
                defaultScreenPref.setValueIndex(currentScreenIndex);
            }

            // initialize enabled screens
            MultiSelectListPreference configureNav = (MultiSelectListPreference) findPreference("configure_nav");
            if(configureNav != null) {
                configureNav.setEntryValues(screenValueStrings);
                configureNav.setEntries(screenLabels);
                configureNav.setValues(AppSettings.getEnabledScreens(context));
            }

            // initialize theme
            ListPreference appTheme = (ListPreference) findPreference("app_theme");
            if(appTheme != null) {
                String[] themeLabels = res.getStringArray(R.array.theme_labels);
                String currentThemeValue = AppSettings.getAppTheme(context);
                // The stored theme's position in themeValues selects both the title label and the
                // list's selected value.
                int currentThemeIndex = themeValues.indexOf(currentThemeValue);
                appTheme.setTitle(res.getString(R.string.app_theme_title) + ": " + themeLabels[currentThemeIndex]);
                appTheme.setEntryValues(themeValues.toArray(new String[themeValues.size()]));
                appTheme.setEntries(themeLabels);
                appTheme.setValueIndex(currentThemeIndex);
            }

            // initialize banned folders
            MultiSelectListPreference bannedFolders = (MultiSelectListPreference) general.findPreference("banned_folders");
            if(bannedFolders != null) {
                // When banned folders exist, the item lists them and the local is set to null,
                // which keeps the item. With none, the non-null local makes the removal after
                // super.onActivityCreated hide it.
                if(CollectionUtils2.hasBannedFolders(context)) {
                    String[] bannedFoldersArray = CollectionUtils2.getBannedFolders(context);
                    bannedFolders.setEntryValues(bannedFoldersArray);
                    bannedFolders.setEntries(bannedFoldersArray);
                    bannedFolders = null;
                }
            }

            // setup storage volume
            ListPreference storageVolume = (ListPreference) general.findPreference("storage_volume");
            if(storageVolume != null) {
                File files[] = null;
                // getExternalFilesDirs returns one directory per storage volume, with null for a
                // volume that is not mounted. Nulls are dropped before the volumes are counted.
                if(Build.VERSION.SDK_INT >= 19 /*KITKAT*/) {
                    files = context.getExternalFilesDirs(null);
                    if(files != null && files.length > 1) {
                        ArrayList<File> validFiles = new ArrayList<File>();
                        for (int i = 0; i < files.length; i++) {
                            if (files[i] != null)
                                validFiles.add(files[i]);
                        }
                        files = (File[]) validFiles.toArray(new File[validFiles.size()]);
                    }
                }

                // The chooser is filled and kept, marked by setting the local to null, only when
                // there is more than one usable volume. With one volume it is removed after super.
                // The entry whose path equals the current default storage dir is selected, or the
                // first entry otherwise.
                if(files != null && files.length > 1) {
                    String currentDir = StorageUtils.getDefaultStorageDir(context).getPath();
                    storageVolume.setTitle(res.getString(R.string.storage_volume_title) + ": " + formatStorageLabel(context, currentDir));
                    int selectedIndex = 0;

                    String[] labels = new String[files.length];
                    String[] values = new String[files.length];
                    for (int i = 0; i < files.length; i++) {
                        String dir = files[i].getPath();
                        values[i] = dir;
                        if (dir.equals(currentDir))
                            selectedIndex = i;
                        labels[i] = formatStorageLabel(context, dir);
                    }
                    storageVolume.setEntryValues(values);
                    storageVolume.setEntries(labels);
                    storageVolume.setValueIndex(selectedIndex);
                    storageVolume = null;
                }
            }

            // podcast refresh interval
            ListPreference podcastInterval = (ListPreference) findPreference("podcast_refresh_interval");
            if(podcastInterval != null) {
                String[] labels = res.getStringArray(R.array.podcast_refresh_labels);
                // Stored hours are matched as strings against these values; for example, 6 selects
                // index 3 and labels[3]. A stored value outside the list leaves no selection and
                // no summary. podcast_refresh_labels must list its labels in the same order.
                String[] values = { "1", "2", "4", "6", "12", "24" };
                int hours = AppSettings.getPodcastRefreshInterval(context);
                podcastInterval.setEntryValues(values);
                podcastInterval.setEntries(labels);
                List<String> valuesList = Arrays.asList(values);
                int foundIndex = valuesList.indexOf(String.valueOf(hours));
                if(foundIndex != -1) {
                    podcastInterval.setSummary(labels[foundIndex]);
                    podcastInterval.setValueIndex(foundIndex);
                }
            }

            // Called only after the dynamic entries above are set. An IllegalStateException from
            // it is logged, and setup continues.
            try {
                super.onActivityCreated(savedInstanceState);
            } catch(IllegalStateException e) {
                Log.e("SettingsActivity", "error calling super onActivityCreated", e);
            }

            // Each local is non-null only when its item should be hidden, as set up in the
            // banned-folders and storage-volume blocks above.
            if(bannedFolders != null)
                general.removePreference(bannedFolders);
            if(storageVolume != null)
                general.removePreference(storageVolume);

            // enable allplay support
            TwoStatePreference preference = (TwoStatePreference) findPreference("allplay_support");
            if(preference != null) {
                preference.setChecked(AppSettings.isAllPlayEnabled(context));
            }

            // general
            preference = (TwoStatePreference) findPreference("listview");
            preference.setChecked(AppSettings.isDefaultToListView(context));

            preference = (TwoStatePreference) findPreference("portrait_lock");
            preference.setChecked(AppSettings.isPortraitLock(context));

            preference = (TwoStatePreference) findPreference("lock_player");
            preference.setChecked(AppSettings.isLockPlayerEnabled(context));

            preference = (TwoStatePreference) findPreference("cellular_data");
            preference.setChecked(AppSettings.isDownloadArtwork(context));

            // playback
            preference = (TwoStatePreference) findPreference("respect_audioducking");
            preference.setChecked(AppSettings.isRespectAudioDucking(context));

            preference = (TwoStatePreference) findPreference("respect_audiofocus");
            preference.setChecked(AppSettings.isRespectAudioFocus(context));

            preference = (TwoStatePreference) findPreference("lastfm_scrobble");
            preference.setChecked(AppSettings.isLastFmScrobbleEnabled(context));

            preference = (TwoStatePreference) findPreference("headset_autoplay");
            preference.setChecked(AppSettings.isHeadsetAutoplay(context));

            preference = (TwoStatePreference) findPreference("bluetooth_autoplay");
            preference.setChecked(AppSettings.isBluetoothAutoplay(context));

            preference = (TwoStatePreference) findPreference("gapless_playback");
            preference.setChecked(AppSettings.isGaplessPlayback(context));

            preference = (TwoStatePreference) findPreference("loudness_norm");
            preference.setChecked(AppSettings.isLoudnessNormEnabled(context));

            preference = (TwoStatePreference) findPreference("flat_grid");
            preference.setChecked(AppSettings.isFlatGridEnabled(context));

            preference = (TwoStatePreference) findPreference("remember_shuffle");
            preference.setChecked(AppSettings.isRememberShuffle(context));

            // AirSync items exist only in the classic edition and local media items only in the
            // cloud edition, matching what onCreate removed.
            if(App.isClassic) {
                // airsync
                preference = (TwoStatePreference) findPreference("airsync_enabled");
                boolean isEnabled = AppSettings.isAirSyncEnabled(context);
                preference.setChecked(isEnabled);

                // airsync passcode
                updateAirsyncPasscode(context);

                // airsync ip address
                InetAddress address = NetUtils.getWifiAddress(context);
                // Shows the device's Wi-Fi address from NetUtils, or a not-connected note when
                // there is none.
                Preference addressPref = findPreference("airsync_ipaddr");
                if(address != null) {
                    addressPref.setSummary(address.getHostAddress());
                } else {
                    addressPref.setSummary(R.string.wifi_not_connected);
                }
            } else {
                // local media import
                boolean isEnabled = AppSettings.isLocalMediaImportEnabled(context);
                preference = (TwoStatePreference) findPreference("local_media_import");
                preference.setChecked(isEnabled);

                // playlist auto import
                preference = (TwoStatePreference) findPreference("playlist_autoimport");
                if(preference != null) {
                    preference.setChecked(AppSettings.isPlaylistAutoImport(context));
                    // Playlist auto-import is usable only while local media import is on.
                    // setLocalMediaImport keeps the two in step later.
                    preference.setEnabled(isEnabled);
                }
            }

            // bookmarking
            boolean isBookmarking = AppSettings.isBookmarking(context);
            preference = (TwoStatePreference) findPreference("bookmarking");
            preference.setChecked(isBookmarking);

            NumberPickerPreference numberPickerPref = (NumberPickerPreference) findPreference("bookmark_threshold");
            if (numberPickerPref != null) {
                int threshold = AppSettings.getBookmarkThreshold(context);
                numberPickerPref.setTitle(res.getString(R.string.bookmark_threshold_title, threshold));
                numberPickerPref.setValue(threshold);
                // bookmark_threshold is usable only while bookmarking is on, and
                // onPreferenceChange keeps the two in step. The title embeds the current
                // threshold.
                numberPickerPref.setEnabled(isBookmarking);
            }

            // podcast download count
            numberPickerPref = (NumberPickerPreference) findPreference("podcast_download_count");
            if(numberPickerPref != null) {
                int count = AppSettings.getPodcastDownloadCount(context);
                // The quantity string picks the singular or plural form for the episode count,
                // using the count both to select the form and to fill it.
                numberPickerPref.setSummary(res.getQuantityString(R.plurals.podcast_episodes, count, count));
                numberPickerPref.setValue(count);
            }

            // local cache size
            numberPickerPref = (NumberPickerPreference) findPreference("streaming_cache");
            if(numberPickerPref != null) {
                int cache = AppSettings.getStreamingCache(context);
                numberPickerPref.setTitle(res.getString(R.string.streaming_cache_title, cache));
                numberPickerPref.setValue(cache);
            }

            // The three account updates run only in the cloud edition, where the cloud_storage
            // category and its items were kept.
            if(!App.isClassic) {
                updateDropboxAccount(context);
                updateOneDriveAccount(context);
                updateGoogleDriveAccount(context);
            }

            // configure reset button title
            Preference resetPreference = findPreference("reset");
            // Reads appName from the activity, which set it in its own onCreate before this
            // callback.
            resetPreference.setTitle(context.getString(R.string.reset_title, activity.appName));

            // format category titles
            PreferenceScreen screen = getPreferenceScreen();
            // Only top-level categories are retitled, each passed through prependRtlMark.
            for(int i = 0; i < screen.getPreferenceCount(); i++) {
                Preference pref = screen.getPreference(i);
                if(pref instanceof PreferenceCategory) {
                    pref.setTitle(StringUtils2.prependRtlMark(context, pref.getTitle()));
                }
            }
        }

        /**
         * Records in the item's Linked extra whether a Dropbox client exists;
         * onPreferenceTreeClick reads it to choose unlink or link. A cached account title is shown
         * at once, then a DropboxAccountTask refreshes it. The cloud_scan item is re-evaluated at
         * the end.
         */
        @SuppressWarnings("ConstantConditions")
        protected void updateDropboxAccount(Context context) {
            DbxClientV2 dropboxAccount = AppSettings.getDropboxAccount(context);
            boolean isActive = dropboxAccount != null;
            Preference pref = findPreference("dropbox_account");
            pref.getExtras().putBoolean("Linked", isActive);
            pref.setTitle(R.string.dropbox);
            pref.setSummary(isActive ? R.string.dropbox_linked : R.string.dropbox_link);
            if (isActive) {
                // set stored account information
                String storedSpace = AppSettings.getDropboxAccountName(context);
                if(storedSpace != null)
                    pref.setTitle(storedSpace);

                // get account info
                if (dropboxTask != null)
                    dropboxTask.cancel(true);
                dropboxTask = new DropboxAccountTask();
                dropboxTask.execute(dropboxAccount);
            }
            updateCloudAccounts();
        }

        /**
         * Follows the same pattern as Dropbox, but the fetch runs through the OneDrive client's
         * callback. On success the title becomes the display name and total space, for example
         * 5368709120 bytes gives NAME (5.00 GB), and the string is cached for the next visit.
         */
        protected void updateOneDriveAccount(final Context context) {
            boolean isActive = AppSettings.isOneDriveLinked(context);
            final Preference pref = findPreference("onedrive_account");
            pref.getExtras().putBoolean("Linked", isActive);
            pref.setTitle(R.string.onedrive_title);
            pref.setSummary(isActive ? R.string.onedrive_linked : R.string.onedrive_link);
            if(isActive) {
                String storedSpace = AppSettings.getOneDriveAccountName(context);
                if(storedSpace != null)
                    pref.setTitle(storedSpace);

                AppSettings.getOneDriveAccount(context).fetchDriveInfo(new OneDriveClient.DriveInfoListener() {
                    @Override @SuppressWarnings("boxing")
                    public void onSuccess(OneDriveClient.DriveInfo driveInfo) {
                        String info = String.format("%s (%.2f GB)", driveInfo.userDisplayName, driveInfo.totalSpace / (float) (1024 * 1024 * 1024));
                        AppSettings.setOneDriveAccountName(context, info);
                        pref.setTitle(info);
                    }

                    @Override
                    public void onError() {
                        Log.e("SettingsActivity", "error getting onedrive info");
                    }
                });
            }
            updateCloudAccounts();
        }

        /**
         * Follows the same pattern for Google Drive, formatting the about name and quota total the
         * same way. The success callback looks the item up again by key before retitling it.
         */
        protected void updateGoogleDriveAccount(final Context context) {
            boolean isActive = AppSettings.isGoogleDriveLinked(context);
            final Preference pref = findPreference("googledrive_account");
            pref.getExtras().putBoolean("Linked", isActive);
            pref.setTitle(R.string.google_drive);
            pref.setSummary(isActive ? R.string.google_drive_linked : R.string.google_drive_link);
            if(isActive) {
                String storedSpace = AppSettings.getGoogleDriveAccountName(context);
                if(storedSpace != null)
                    pref.setTitle(storedSpace);

                AppSettings.getGoogleDriveAccount(context).fetchAbout(new GoogleDriveClient.AboutListener() {
                    @Override @SuppressWarnings("boxing")
                    public void onSuccess(GoogleDriveClient.DriveAbout about) {
                        Preference pref = findPreference("googledrive_account");
                        String info = String.format("%s (%.2f GB)", about.name, about.quotaTotal / (float) (1024 * 1024 * 1024));
                        AppSettings.setGoogleDriveAccountName(context, info);
                        pref.setTitle(info);
                    }

                    @Override
                    public void onFailure() {
                        Log.e("SettingsActivity", "error getting google drive about");
                    }
                });
            }
            updateCloudAccounts();
        }

        /**
         * Shows cloud_scan only while at least one of the three Linked extras is true. Each update
         * method calls this after setting its own extra, and an extra not set yet reads as false.
         */
        private void updateCloudAccounts() {
            boolean haveCloudAccount =
                    findPreference("dropbox_account").getExtras().getBoolean("Linked", false) ||
                    findPreference("onedrive_account").getExtras().getBoolean("Linked", false) ||
                    findPreference("googledrive_account").getExtras().getBoolean("Linked", false);
            PreferenceCategory category = (PreferenceCategory) findPreference("cloud_storage");
            if (!haveCloudAccount)
                category.removePreference(cloudScanPreference);
            else
                category.addPreference(cloudScanPreference);
        }

        /**
         * Does nothing in the cloud edition, where the item is null. The item is enabled only with
         * the AirSync entitlement, and its title shows the current passcode through a format
         * string.
         */
        private void updateAirsyncPasscode(Context context) {
            if(airsyncPasscodePreference == null)
                return;
            airsyncPasscodePreference.setEnabled(PremiumUtils.hasAirSync(context));
            int currentPasscode = AuthUtils.getPasscode(context);
            String title = String.format(getString(R.string.airsync_passcode_title), currentPasscode);
            airsyncPasscodePreference.setTitle(title);
        }

        /**
         * Returning false keeps the old value on screen. Branches that need confirmation, a
         * permission or a purchase return false and apply the change later through their dialog or
         * permission result, or not at all. The remaining branches write through to AppSettings
         * and return true. An unknown key is logged and still accepted.
         */
        @Override @SuppressWarnings({"deprecation", "unchecked"})
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            SettingsActivity activity = (SettingsActivity) getActivity();
            if(activity == null)
                return false;
            Context context = activity.getApplicationContext();
            Resources res = context.getResources();

            String key = preference.getKey();
            if ("airsync_enabled".equals(key)) {
                boolean isEnabled = (Boolean) newValue;
                // Turning AirSync on requires the entitlement; turning it off is always allowed
                // and stops the service.
                if (isEnabled && !PremiumUtils.hasAirSync(context)) {
                    StoreActivity.launch(activity);
                    return false;
                }
                AppSettings.setAirSyncEnabled(context, isEnabled);
                if (isEnabled)
                    SyncService.startSyncService(context);
                else
                    SyncService.stopSyncService(context);
            } else if ("playlist_autoimport".equals(key)) {
                boolean isEnabled = (Boolean) newValue;
                // Enabling is deferred to showPlaylistAutoImportDialog, while disabling is saved
                // at once.
                if (isEnabled) {
                    activity.showPlaylistAutoImportDialog();
                    return false;
                }
                AppSettings.setPlaylistAutoImport(context, isEnabled);
            } else if ("local_media_import".equals(key)) {
                boolean importLocal = (Boolean) newValue;
                // Enabling needs storage read access first. If the runtime request starts, the
                // toggle is rejected now, and onRequestPermissionsResult enables it on grant using
                // the same request code.
                if (importLocal) { // check permission
                    if(!activity.checkStoragePermission(327303732))
                        return false;
                }

                activity.setLocalMediaImport(importLocal);
            } else if ("allplay_support".equals(key)) {
                boolean allPlaySupport = (Boolean) newValue;
                AppSettings.setAllPlaySupport(context, allPlaySupport);
            } else if ("cellular_data".equals(key)) {
                boolean enabled = (Boolean) newValue;
                // Enabling is deferred to showCellularDataDialog, whose positive click calls
                // enableCellularData; disabling is saved at once.
                if(enabled) {
                    activity.showCellularDataDialog();
                    return false;
                }

                AppSettings.setDownloadArtwork(context, enabled);
            } else if ("portrait_lock".equals(key)) {
                boolean enabled = (Boolean) newValue;
                AppSettings.setPortraitLock(context, enabled);
            } else if ("listview".equals(key)) {
                boolean enabled = (Boolean) newValue;
                AppSettings.setDefaultToListView(context, enabled);
            } else if ("lock_player".equals(key)) {
                boolean enabled = (Boolean) newValue;
                // Locking the player is premium-only in the cloud edition; in the classic edition
                // it is always allowed.
                if(!App.isClassic && enabled && !PremiumUtils.hasPremiumAccess(context)) {
                    StoreActivity.launch(activity);
                    return false;
                }
                AppSettings.setLockPlayer(context, enabled);
            } else if ("respect_audioducking".equals(key)) {
                boolean respectAudioDuck = (Boolean) newValue;
                AppSettings.setRespectAudioDucking(context, respectAudioDuck);
            } else if ("respect_audiofocus".equals(key)) {
                boolean respectAudioFocus = (Boolean) newValue;
                AppSettings.setRespectAudioFocus(context, respectAudioFocus);
            } else if ("lastfm_scrobble".equals(key)) {
                boolean scrobble = (Boolean) newValue;
                AppSettings.setLastFmScrobble(context, scrobble);
                // When scrobbling is turned off and AudioPlayerService finds a scrobbler
                // component, a playbackcomplete broadcast is sent to that component alone.
                if (!scrobble) {
                    ComponentName scrobbler = AudioPlayerService.findScrobblerComponent(context);
                    if (scrobbler != null) { // send stop signal
                        Intent intent = new Intent("com.android.music.playbackcomplete");
                        intent.setComponent(scrobbler);
                        context.sendBroadcast(intent);
                    }
                }
            } else if ("headset_autoplay".equals(key)) {
                boolean headsetAutoplay = (Boolean) newValue;
                AppSettings.setHeadsetAutoplay(context, headsetAutoplay);
            } else if ("bluetooth_autoplay".equals(key)) {
                boolean autoplay = (Boolean) newValue;
                AppSettings.setBluetoothAutoplay(context, autoplay);
            } else if ("bookmarking".equals(key)) {
                boolean bookmark = (Boolean) newValue;
                AppSettings.setBookmarking(context, bookmark);
                findPreference("bookmark_threshold").setEnabled(bookmark);
            } else if ("bookmark_threshold".equals(key)) {
                int threshold = (Integer) newValue;
                AppSettings.setBookmarkThreshold(context, threshold);
                preference.setTitle(res.getString(R.string.bookmark_threshold_title, threshold));
            } else if ("app_theme".equals(key)) {
                String currentTheme = AppSettings.getAppTheme(context);
                // Picking the active theme does nothing. Any theme other than light or dark needs
                // premium. A change stores the value, retitles the item and recreates the activity
                // so the new theme is applied; for example, red is index 3 in themeValues and
                // takes theme_labels[3].
                if(!currentTheme.equals(newValue)) {
                    if(!"light".equals(newValue) && !"dark".equals(newValue) && !PremiumUtils.hasPremiumAccess(context)) {
                        StoreActivity.launch(activity);
                        return false;
                    }

                    String[] themeLabels = res.getStringArray(R.array.theme_labels);
                    AppSettings.setAppTheme(context, (String) newValue);
                    String label = themeLabels[themeValues.indexOf(newValue)];
                    preference.setTitle(res.getString(R.string.app_theme_title) + ": " + label);
                    activity.recreate();
                }
            } else if ("default_screen".equals(key)) {
                String[] screenLabels = AppSettings.getScreenNames(context);
                AppSettings.setDefaultScreen(context, (String) newValue);
                // screenValues is the untrimmed list, so its index lines up with the full
                // getScreenNames array.
                String label = screenLabels[screenValues.indexOf(newValue)];
                preference.setTitle(res.getString(R.string.default_screen_title) + ": " + label);
            } else if ("configure_nav".equals(key)) {
                AppSettings.setEnabledScreens(context, (Set<String>) newValue);
            } else if ("storage_volume".equals(key)) {
                String label = formatStorageLabel(context, (String) newValue);
                StorageUtils.saveStorageDir(context, new File((String) newValue));
                preference.setTitle(res.getString(R.string.storage_volume_title) + ": " + label);
                // Only the classic edition posts MSG_RELOAD_DIRECTORIES after the volume changes.
                // In both editions, the new directory is saved and the title updated first.
                if(App.isClassic)
                    activity.sendMessage(MSG_RELOAD_DIRECTORIES, null, true);
            } else if ("banned_folders".equals(key)) {
                Set<String> bannedFolders = (Set<String>) newValue;
                // An empty selection is ignored entirely. Otherwise the selected set is saved and
                // the item is removed once no banned folders remain. A local scan follows, plus a
                // cloud scan with null source and 2 when a cloud account is linked and data use is
                // allowed.
                if(bannedFolders.size() > 0) {
                    CollectionUtils2.setBannedFolders(context, bannedFolders);
                    if (!CollectionUtils2.hasBannedFolders(context))
                        ((PreferenceCategory) findPreference("general")).removePreference(preference);
                    MediaLibraryService.startLocalScan(context);
                    if(AppSettings.isCloudLinked(context) && AppSettings.isArtworkEnabled(context))
                        MediaLibraryService.startCloudScan(context, null, 2);
                }
            } else if ("podcast_download_count".equals(key)) {
                int count = (Integer) newValue;
                AppSettings.setPodcastDownloadCount(context, count);
                preference.setSummary(res.getQuantityString(R.plurals.podcast_episodes, count, count));
            } else if ("podcast_refresh_interval".equals(key)) {
                // List values are strings, so the hours are parsed before saving; for example,
                // "12" is stored as 12 and shows labels[4].
                int hours = Integer.valueOf((String) newValue);
                AppSettings.setPodcastRefreshInterval(context, hours);

                String[] labels = res.getStringArray(R.array.podcast_refresh_labels);
                String[] values = { "1", "2", "4", "6", "12", "24" };
                List<String> valuesList = Arrays.asList(values);
                int foundIndex = valuesList.indexOf((String) newValue);
                if(foundIndex != -1) {
                    preference.setSummary(labels[foundIndex]);
                }
            } else if ("streaming_cache".equals(key)) {
                // The picker reports an Integer; the title is re-rendered with the new cache
                // value.
                int cache = (Integer) newValue;
                AppSettings.setStreamingCache(context, cache);
                preference.setTitle(context.getString(R.string.streaming_cache_title, cache));
            } else if ("gapless_playback".equals(key)) {
                boolean enabled = (Boolean) newValue;
                if(enabled && !PremiumUtils.hasPremiumAccess(context)) {
                    StoreActivity.launch(activity);
                    return false;
                }
                AppSettings.setGaplessPlayback(context, enabled);
            } else if ("loudness_norm".equals(key)) {
                boolean enabled = (Boolean) newValue;
                // Loudness normalization has its own entitlement. The classic edition opens the
                // store on the loudness_normalization product, and the cloud edition on the main
                // product.
                if(enabled && !PremiumUtils.hasLoudnessNormalization(context)) {
                    String sku = App.isClassic ? "loudness_normalization" : PremiumUtils.mainSku;
                    activity.showStore(sku);
                    return false;
                }
                AppSettings.setLoudnessNorm(context, enabled);
            } else if ("flat_grid".equals(key)) {
                boolean enabled = (Boolean) newValue;
                if(enabled && !PremiumUtils.hasPremiumAccess(context)) {
                    StoreActivity.launch(activity);
                    return false;
                }
                AppSettings.setFlatGrid(context, enabled);
            } else if ("remember_shuffle".equals(key)) {
                boolean enabled = (Boolean) newValue;
                AppSettings.setRememberShuffle(context, enabled);
            } else {
                Log.d("SettingsActivity", "onPreferenceChange unknown: " + key);
            }

            return true;
        }

        /**
         * Handles items that trigger actions instead of storing a value. For the three account
         * items, the Linked extra chooses between the unlink dialog and starting auth. Returning
         * false for unknown keys leaves the click to the framework's default handling.
         */
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
            // check items
            String key = preference.getKey();
            SettingsActivity activity = (SettingsActivity) getActivity();
            if(activity == null)
                return false;
            Context context = activity.getApplicationContext();
            Bundle extras = preference.getExtras();

            // handle dropbox link
            if("dropbox_account".equals(key)) {
                if (extras.getBoolean("Linked", false))
                    activity.showUnlinkDialog(NGMediaStore.SourceType.Dropbox);
                else
                    activity.startDropboxAuth();
            } else if ("onedrive_account".equals(key)) {
                if (extras.getBoolean("Linked", false))
                    activity.showUnlinkDialog(NGMediaStore.SourceType.OneDrive);
                else
                    activity.startOneDriveAuth();
            }  else if ("googledrive_account".equals(key)) {
                if (extras.getBoolean("Linked", false))
                    activity.showUnlinkDialog(NGMediaStore.SourceType.GoogleDrive);
                else
                    activity.startGoogleDriveAuth();
            } else if("cloud_scan".equals(key)) {
                // The manual scan passes a null source with 2, the same arguments used after a
                // banned-folder change, and confirms with a centred toast.
                if (activity.checkDataUsePermitted(context)) {
                    MediaLibraryService.startCloudScan(context, null, 2);
                    Toast toast = Toast.makeText(context, R.string.cloud_scan_started, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } else if("scan_folder".equals(key)) {
                // Uses the same permission pattern as local media import, with the chooser request
                // code; on grant, onRequestPermissionsResult calls chooseScanFolder.
                if(!activity.checkStoragePermission(327303733))
                    return false;
                activity.chooseScanFolder();
            } else if("airsync_passcode".equals(key)) {
                // After the AirSync credentials are cleared, the title is re-read, so it shows
                // whatever passcode AuthUtils reports afterwards.
                AuthUtils.clearCredentials(context);
                updateAirsyncPasscode(context);
            } else if ("grid_columns".equals(key)) {
                activity.showGridColumnsDialog();
            } else if ("cleanup".equals(key)) {
                // Starts the two-pass library check, whose result arrives as the cleanup dialog or
                // a no-missing-items message.
                activity.sendBackgroundMessage(MSG_COLLECT_GHOSTS, null);
            } else if ("reset".equals(key)) {
                activity.showResetDialog();
            } else if ("send_logs".equals(key)) {
                activity.showSendLogsDialog();
            } else if ("about".equals(key)) {
                activity.showAbout();
            } else if ("community".equals(key)) {
                SystemUtils.openCommunity(activity);
            } else if ("rating".equals(key)) {
                SystemUtils.openRating(activity);
            } else {
                return false;
            }
            return true;
        }

        /**
         * In the classic edition, re-evaluates the AirSync passcode entitlement each time the
         * screen returns, for example after a purchase in StoreActivity.
         */
        @Override
        public void onResume() {
            super.onResume();
            if(App.isClassic) {
                Activity activity = getActivity();
                if(activity != null) {
                    Context context = activity.getApplicationContext();
                    airsyncPasscodePreference.setEnabled(PremiumUtils.hasAirSync(context));
                }
            }
        }

        /**
         * Non-static inner task, so its result can reach the fragment's items through
         * findPreference and getActivity. doInBackground fetches the account and its space usage,
         * and onPostExecute writes the title.
         */
        class DropboxAccountTask extends AsyncTask<DbxClientV2, Void, Pair<FullAccount, SpaceUsage>> {
            /**
             * Tries the two Dropbox calls up to twice, logging each failure and re-requesting the
             * whole pair. After two failures it returns null, and the title stays as it was.
             */
            protected Pair<FullAccount, SpaceUsage> fetchAccountInfo(DbxClientV2... params) {
                final int maxAttempts = 2;
                for(int i = 0; i < maxAttempts; i++) {
                    try {
                        return new Pair<FullAccount,SpaceUsage>(params[0].users().getCurrentAccount(), params[0].users().getSpaceUsage());
                    } catch(Exception e) {
                        Log.e("SettingsActivity", "error getting dropbox account", e);
                    }
                }
                return null;
            }

            /**
             * Skips when the fragment has no activity or the account is missing. The quota is the
             * allocated bytes of an individual or team allocation, and 0 otherwise; for example,
             * 2147483648 gives NAME (2.00 GB). The string is cached as the Dropbox account name
             * and set as the title.
             */
            @SuppressWarnings({"boxing", "ConstantConditions"})
            protected void applyAccountInfo(Pair<FullAccount, SpaceUsage> result) {
                SettingsActivity activity = (SettingsActivity) getActivity();
                if(activity == null)
                    return;
                if(result == null || result.first == null)
                    return;

                long quota = 0;
                if (result.second != null) {
                    SpaceAllocation alloc = result.second.getAllocation();
                    if (alloc.isIndividual())
                        quota = alloc.getIndividualValue().getAllocated();
                    else if (alloc.isTeam())
                        quota = alloc.getTeamValue().getAllocated();
                }

                // update preference
                Context appContext = activity.getApplicationContext();
                Preference pref = findPreference("dropbox_account");

                FullAccount accountInfo = result.first;
                String displayName = String.format("%s (%.2f GB)", accountInfo.getName().getDisplayName(), quota / (float) (1024 * 1024 * 1024));
                AppSettings.setDropboxAccountName(appContext, displayName);
                pref.setTitle(displayName);
            }

            @Override
            protected Pair<FullAccount, SpaceUsage> doInBackground(DbxClientV2... params) {
                return fetchAccountInfo(params);
            }

            /**
             * Runs on the main thread, so the result can be applied to the items here. A task
             * cancelled by updateDropboxAccount never reaches this method.
             */
            protected void onPostExecute(Pair<FullAccount, SpaceUsage> v) {
                applyAccountInfo(v);
            }
        }
    }
}
