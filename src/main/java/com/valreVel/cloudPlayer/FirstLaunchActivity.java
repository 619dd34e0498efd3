/*
 * Runs the first-launch onboarding screen: a row of pages that the user cannot swipe, over
 * animated cloud backgrounds, with buttons for a trial sign-in, an upgrade flow, Google account
 * linking and finishing. Each button starts a child activity whose result comes back to
 * onActivityResult, keyed by the REQUEST_ constants. That method either chains to the next step,
 * advances to the second page, or calls launchMain. launchMain records the "FirstLaunchDisplayed"
 * preference, which isFirstLaunch reads, then opens the home or store screen and finishes this
 * activity. accountName is set by the account picker result and read later by authorizeDrive and
 * its token callback.
 */
package com.valreVel.cloudPlayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valreVel.providers.NGMediaStore;
import com.valreVel.widget.DTHorizontalScrollView;
import com.valreVel.widget.DTScrollView;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import unnamed.AppSettings;
import unnamed.BaseActivity;
import unnamed.CloudBackgroundDrawable;
import unnamed.GoogleDriveClient;
import unnamed.OneDriveClient;
import unnamed.PremiumUtils;
import unnamed.Prefs;

public class FirstLaunchActivity extends unnamed.BaseActivity {

    private static final String TAG = "FirstLaunchActivity";

    /**
     * Request codes must stay distinct, since onActivityResult dispatches on them alone.
     */
    private static final int REQUEST_TRIAL = 1024;
    private static final int REQUEST_UPGRADE = 1025;
    private static final int REQUEST_ACCOUNT_PICKER = 4000;
    private static final int REQUEST_GMS_ERROR_DIALOG = 4001;
    private static final int REQUEST_GOOGLE_AUTH = 4002;

    /**
     * Result code returned by the trial sign-in activity; onActivityResult routes it to
     * launchMain, honouring an optional "Upgrade" extra.
     */
    private static final int RESULT_CANCELED_PREMIUM = 4;

    private DTHorizontalScrollView horizontalScrollView = null;
    private unnamed.CloudBackgroundDrawable cloudBackground = null;
    private unnamed.CloudBackgroundDrawable secondCloudBackground = null;
    private String accountName = null;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The account button and the done button both finish straight away; only the
                // account text starts the Google account picker.
                case R.id.onboarding_account_text:
                    chooseAccount();
                    break;

                case R.id.onboarding_account_button:
                    finishOnboarding();
                    break;

                case R.id.onboarding_skip_button:
                    showUpgrade();
                    break;

                case R.id.onboarding_trial_button:
                    startTrial();
                    break;

                case R.id.onboarding_done_button:
                    finishOnboarding();
                    break;
            }
        }
    };

    private void chooseAccount() {
        int avail = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        // When Play services are unavailable, the error dialog's result comes back under
        // REQUEST_GMS_ERROR_DIALOG. onActivityResult rechecks availability there and calls this
        // method again if the problem is resolved.
        if (avail != ConnectionResult.SUCCESS) {
            GooglePlayServicesUtil.showErrorDialogFragment(avail, this, REQUEST_GMS_ERROR_DIALOG);
            return;
        }
        // The picker is limited to "com.google" accounts; the chosen name arrives in
        // onActivityResult as KEY_ACCOUNT_NAME.
        String[] accountTypes = new String[]{"com.google"};
        Intent intent = AccountPicker.newChooseAccountIntent(null, null, accountTypes, false, null, null, null, null);
        startActivityForResult(intent, REQUEST_ACCOUNT_PICKER);
    }

    private void authorizeDrive() {
        final Context appContext = getApplicationContext();
        // accountName must already hold the picked account; it is set just before each call from
        // onActivityResult.
        GoogleDriveClient driveClient = new GoogleDriveClient(appContext, accountName);
        driveClient.getTokenAsync(new GoogleDriveClient.TokenListener() {
            @Override
            public void onToken(String token) {
                // The account is stored as the Drive user and a Drive scan is started before
                // leaving onboarding.
                AppSettings.setGoogleDriveUserId(appContext, accountName);
                MediaLibraryService.startCloudScan(appContext, NGMediaStore.SourceType.GoogleDrive, 1);
                finishOnboarding();
            }

            @Override
            public void onError(Exception e) {
                // Only a UserRecoverableAuthException leads on, through its intent and REQUEST_GOOGLE_AUTH, which
                // retries authorizeDrive. Other errors leave the user on this screen.
                if (e instanceof UserRecoverableAuthException) {
                    Intent intent = ((UserRecoverableAuthException) e).getIntent();
                    startActivityForResult(intent, REQUEST_GOOGLE_AUTH);
                }
            }
        });
    }

    private void finishOnboarding() {
        launchMain(false);
    }

    private void stopCloudAnimation() {
        // The second cloud set starts while the first stops, and the view moves to the next page.
        // Either drawable may be null if onCreate ran out of memory building it, hence the checks;
        // horizontalScrollView is assumed set by onCreate.
        if (secondCloudBackground != null) {
            secondCloudBackground.start();
        }
        if (cloudBackground != null) {
            cloudBackground.stop();
        }
        horizontalScrollView.scrollToNext();
    }

    private void launchMain(boolean showStore) {
        Context appContext = getApplicationContext();
        // mark the first launch displayed
        Prefs.putBoolean(appContext, "FirstLaunchDisplayed", true);
        // start main activity
        Intent intent = new Intent(appContext, showStore ? StoreActivity.class : HomeActivity.class);
        if (showStore) {
            // The store screen gets a "Root" extra of true; the home screen gets no extra.
            intent.putExtra("Root", true);
        }
        startActivity(intent);
        // Finishing removes onboarding, so Back from the next screen does not return here.
        finish();
    }

    public static boolean isFirstLaunch(Context context) {
        boolean isFirstLaunch = !Prefs.getCachedBoolean(context,
                "FirstLaunchDisplayed", false);
        return isFirstLaunch;
    }

    private void startTrial() {
        Context context = getApplicationContext();
        Intent intent = new Intent(context, GoogleSignInActivity.class);
        intent.putExtra("Trial", true);
        startActivityForResult(intent, REQUEST_TRIAL);
    }

    private void showUpgrade() {
        unnamed.OneDriveClient.startAuthActivity(this,
                1,
                REQUEST_UPGRADE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean success = false;
        Context context = getApplicationContext();
        // for trial: start the main activity
        if (requestCode == REQUEST_TRIAL) {
            // Result code 3, or a premium license, counts as trial success. It only ends
            // onboarding if a cloud is already linked; otherwise it moves to the next page. Any
            // other result code leaves the user here.
            if ((resultCode == 3) || PremiumUtils.isPremium(context)) {
                if (AppSettings.isCloudLinked(context)) {
                    success = true;
                } else {
                    // switch over to the second cloud set and page
                    stopCloudAnimation();
                }
            } else if (resultCode == RESULT_CANCELED_PREMIUM) {
                // data may be null, and then the home screen is opened instead of the store.
                boolean showStore = data != null && data.getBooleanExtra("Upgrade", false);
                launchMain(showStore);
                return;
            }
        } else if (requestCode == REQUEST_UPGRADE) {
            if (resultCode == Activity.RESULT_OK) {
                success = true;
            }

        // google account picker: save if its selected
        } else if (requestCode == REQUEST_ACCOUNT_PICKER) {
            if (resultCode == Activity.RESULT_OK) {
                // Returning here skips the success check below; onboarding only finishes later,
                // from the token callback in authorizeDrive.
                accountName = data.getStringExtra(android.accounts.AccountManager.KEY_ACCOUNT_NAME);
                authorizeDrive();
                return;
            }

        // google play services not available error handler: chain to account picker
        } else if (requestCode == REQUEST_GMS_ERROR_DIALOG) {
            // The result code of the error dialog is ignored; only a fresh availability check
            // decides whether to retry the picker.
            int avail = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
            if (avail == ConnectionResult.SUCCESS) {
                chooseAccount();
                return;
            }

        // mark the google account as authorized: start a scan
        } else if (requestCode == REQUEST_GOOGLE_AUTH) {
            if (resultCode == Activity.RESULT_OK) {
                // After the user grants access, the token is requested again with the same
                // accountName.
                authorizeDrive();
                return;
            }

        } else {
            // Unknown request codes return here, so success stays false and nothing else runs.
            Log.d(TAG, "unhandled requestCode=" + requestCode);
            return;
        }

        // complete the flow when the authorization completes
        if (success) {
            finishOnboarding();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firstlaunch);
        Context context = getApplicationContext();

        // set up the horizontal scrolling of the pages by ignoring touch events
        horizontalScrollView = (DTHorizontalScrollView) findViewById(R.id.horizontal_scroll_view);
        // Consuming every touch blocks manual swiping, so pages only change through scrollToNext
        // in stopCloudAnimation.
        horizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // scrolling events should scroll the clouds
        try {
            cloudBackground = new unnamed.CloudBackgroundDrawable(context, 0);
            DTScrollView scrollView = (DTScrollView) findViewById(R.id.onboarding_cloud_scroll_view);
            scrollView.setBackground(cloudBackground);
            scrollView.setOnScrollListener(new DTScrollView.OnScrollListener() {
                @Override
                public void onScroll(int l, int t, int oldl, int oldt) {
                    // The vertical scroll offset is passed negated to the cloud drawable.
                    cloudBackground.scrollBy(-t);
                }
            });
            cloudBackground.start();
            // build up a second cloud set for a refresh animation
            secondCloudBackground = new unnamed.CloudBackgroundDrawable(context, 1);
            DTScrollView secondScrollView = (DTScrollView) findViewById(R.id.second_onboarding_cloud_scroll_view);
            secondScrollView.setBackground(secondCloudBackground);
            secondScrollView.setOnScrollListener(new DTScrollView.OnScrollListener() {
                @Override
                public void onScroll(int l, int t, int oldl, int oldt) {
                    secondCloudBackground.scrollBy(-t);
                }
            });
        } catch (OutOfMemoryError oom) {
            Log.e(TAG, "out of memory loading cloud background", oom);
        }
        // click listeners
        for (int id : new int[] {
                R.id.onboarding_trial_button, R.id.onboarding_done_button,
                R.id.onboarding_account_text, R.id.onboarding_skip_button,
                R.id.onboarding_account_button}) {
            View view = findViewById(id);
            view.setOnClickListener(clickListener);
        }

        // apply proper UI
        if (App.licenseChecked) {
            updateLicenseViews();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void updateLicenseViews() {
        super.updateLicenseViews();
        Context context = getApplicationContext();
        // For premium users, the trial heading shows the app title and the tagline is hidden;
        // INVISIBLE keeps the tagline's space. The null checks let layouts lack these views.
        if (PremiumUtils.isPremium(context)) {
            TextView view = (TextView) findViewById(R.id.onboarding_trial_title);
            if (view != null) {
                view.setText(R.string.app_title);
            }
            view = (TextView) findViewById(R.id.onboarding_trial_tagline);
            if (view != null) {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }
}
