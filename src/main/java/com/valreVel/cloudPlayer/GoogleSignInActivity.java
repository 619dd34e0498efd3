/*
 * Signs the user in with a Google account, exchanges the Google ID token for a Firebase
 * credential, then reads or creates the user's profile record in the Firebase database. Control
 * runs from onStart (silent sign-in, falling back to the interactive sign-in screen) into
 * handleSignInResult, then into the Firebase auth callback, then into userListener. userListener
 * computes the remaining trial time, stores cloud accounts and finishes with a result code. The
 * fields currentUser, databaseRef and newUserCreated are set by earlier steps and read by later
 * ones, so userListener works only after the auth callback has filled them. Failures in these
 * steps go through showSignInError, which sets result 2.
 */
package com.valreVel.cloudPlayer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import unnamed.AppSettings;
import unnamed.BaseActivity;
import unnamed.CloudAccount;
import unnamed.ConfirmDialog;
import unnamed.PremiumUtils;
import unnamed.UserProfile;

public class GoogleSignInActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener {

  /**
   * Request code that lets onActivityResult pick out the interactive sign-in screen's result.
   */
  private static final int RC_SIGN_IN = 1024;

  private GoogleApiClient apiClient = null;
  /**
   * Set only after this activity has written a new profile; it selects the first-login toast
   * instead of the usual trial-status one.
   */
  private boolean newUserCreated = false;
  /**
   * Filled by the Firebase sign-in callback and read by userListener to locate and build the
   * profile node.
   */
  private FirebaseUser currentUser = null;
  private DatabaseReference databaseRef = null;
  private View progressView = null;
  /**
   * Changes which dialogs and toasts appear, and lets premium users skip the error dialog.
   */
  private boolean trialMode = false;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_google_sign_in;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    if (intent != null) {
      // Stays false when the launching intent has no "Trial" extra.
      trialMode = intent.getBooleanExtra("Trial", trialMode);
    }

    progressView = findViewById(android.R.id.progress);
    GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
        .requestEmail()
        .build();
    apiClient = new GoogleApiClient.Builder(this)
        .enableAutoManage(this, this)
        .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
        .build();
  }

  @Override
  public void onStart() {
    super.onStart();

    // Tries to reuse an earlier sign-in without UI. The result may be ready at once or arrive
    // later, so both cases are handled, and both fall back to the interactive sign-in screen on
    // failure.
    OptionalPendingResult<GoogleSignInResult> signInResultPendingResult = Auth.GoogleSignInApi.silentSignIn(apiClient);
    if (signInResultPendingResult.isDone()) {
      GoogleSignInResult doneResult = signInResultPendingResult.get();
      if (doneResult.isSuccess()) {
        handleSignInResult(doneResult);
      } else {
        startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(apiClient), RC_SIGN_IN);
      }
    } else {
      signInResultPendingResult.setResultCallback(new ResultCallback<GoogleSignInResult>() {

        @Override
        public void onResult(GoogleSignInResult signInResult) {
          if (signInResult.isSuccess()) {
            handleSignInResult(signInResult);
          } else {
            Intent intent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
            startActivityForResult(intent, RC_SIGN_IN);
          }
        }
      });
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    try {
      // If the base handler throws NullPointerException, the error is shown and the returned data
      // is not parsed.
      super.onActivityResult(requestCode, resultCode, data);
    } catch (NullPointerException exc) {
      Log.e("GoogleSignInActivity", "onActivityResult error", exc);
      showSignInError();
      return;
    }

    if (requestCode == RC_SIGN_IN) {
      // A null or unsuccessful result is routed to showSignInError by handleSignInResult.
      GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
      handleSignInResult(result);
    }
  }

  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {
    Log.d("GoogleSignInActivity", "onConnectionFailed: " + connectionResult);
    showSignInError();
  }

  private void handleSignInResult(GoogleSignInResult result) {
    if ((result == null) || (!result.isSuccess())) {
      showSignInError();
    } else {
      final Context context = getApplicationContext();
      GoogleSignInAccount acct = result.getSignInAccount();
      String name = acct.getDisplayName();
      String email = acct.getEmail();
      // Name and email are saved only when non-empty, so a missing value leaves any earlier
      // setting in place.
      if (!TextUtils.isEmpty(email)) {
        AppSettings.setUserEmail(context, email);
      }
      if (!TextUtils.isEmpty(name)) {
        AppSettings.setUserName(context, name);
      }
      // The ID token requested in onCreate becomes the Firebase credential; no access token is
      // passed.
      AuthCredential cred = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
      FirebaseAuth auth = FirebaseAuth.getInstance();
      final OnCompleteListener<AuthResult> onAuthList = new OnCompleteListener<AuthResult>() {
        @Override
        public void onComplete(Task<AuthResult> task) {
          if (!task.isSuccessful()) {
            Log.e("GoogleSignInActivity", "signInWithCredential error", task.getException());
            showSignInError();
          } else {
            currentUser = task.getResult().getUser();
            if (currentUser == null) {
              Log.e("GoogleSignInActivity", "signInWithCredential null user");
              showSignInError();
            } else {
              databaseRef = FirebaseDatabase.getInstance().getReference();
              // One-time read of users/<uid>; userListener decides whether to create the profile
              // or use it.
              databaseRef.child("users").child(currentUser.getUid()).addListenerForSingleValueEvent(userListener);
              App.logEvent(context, "login");
            }
          }
        }
      };
      // Passing this activity ties the listener to its lifecycle, so the callback is dropped once
      // the activity stops.
      auth.signInWithCredential(cred).addOnCompleteListener(this, onAuthList);
    }
  }

  /**
   * Runs once per read of the user node. After creating a profile it registers itself again on the
   * same node, so a profile that reads back takes the second branch.
   */
  private ValueEventListener userListener = new ValueEventListener() {
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {

      UserProfile user = dataSnapshot.getValue(UserProfile.class);
      if (user == null) {
        // No stored profile: a new one is built from the Firebase user's email and display name
        // and written. On success the listener is run again; on failure the error path is taken.
        user = new UserProfile(currentUser.getEmail(), currentUser.getDisplayName());
        final DatabaseReference.CompletionListener onUserList = new DatabaseReference.CompletionListener() {
          @Override
          public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
            if (databaseError == null) {
              newUserCreated = true;
              databaseReference.addListenerForSingleValueEvent(userListener);
            } else {
              Log.e("GoogleSignInActivity", "error creating user", databaseError.toException());
              showSignInError();
            }
          }
        };
        databaseRef.child("users").child(currentUser.getUid()).setValue((Object) user.toMap(), onUserList);
      } else {
        Context context = getApplicationContext();
        boolean premium = PremiumUtils.isPremium(context);
        progressView.setVisibility(View.GONE);
        long now = System.currentTimeMillis();
        long expires;
        // trial length: 30 days in milliseconds
        if (user.creationDate == null) {
          expires = 2592000000L;
        } else {
          // Example: a profile created 10 days ago leaves 30 − 10 = 20 days. One created 45 days
          // ago gives −15 days, which is clamped to 0.
          expires = Math.max(0, user.creationDate + 2592000000L - now);
        }
        // Every successful profile read passes the remaining time, possibly 0, along with the
        // ad-fill state.
        PremiumUtils.setAdFillState(context, true, expires);
        // Trial over: the result is 4 in every case. Non-premium users get the expired dialog in
        // trial mode or simply leave; premium users still get their accounts stored.
        if (expires == 0) {
          setResult(4);
          if (!premium) {
            if (trialMode) {
              showTrialExpiredDialog();
            } else {
              finish();
            }
          } else {
            saveAccounts(context, dataSnapshot);
            finish();
          }
          return;
        }
        // Trial still running: accounts are stored and the result is 3. Only non-premium users in
        // trial mode see a toast.
        saveAccounts(context, dataSnapshot);
        setResult(3);
        if (!premium && trialMode) {
          // Formats the expiry relative to now at minute precision; for example, a 20-day
          // remainder reads as a span about 20 days ahead.
          String expString = DateUtils.getRelativeTimeSpanString(now + expires, now, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
          int fid = newUserCreated ? R.string.first_login_message : R.string.status_trial;
          Toast.makeText(context, context.getString(fid, expString), Toast.LENGTH_LONG).show();
        }
        finish();
      }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
      Log.e("GoogleSignInActivity", "error getting user", databaseError.toException());
      showSignInError();
    }
  };

  private static void saveAccounts(Context context, DataSnapshot snapshot) {
    // Copies each child under "accounts" that deserializes to a CloudAccount into AppSettings.
    // Children that give null are skipped.
    DataSnapshot accounts = snapshot.child("accounts");
    if (accounts != null) {
      for (DataSnapshot accountSnapshot : accounts.getChildren()) {
        CloudAccount account = accountSnapshot.getValue(CloudAccount.class);
        if (account != null) {
          AppSettings.storeAccount(context, account);
        }
      }
    }
  }

  private void showSignInError() {
    progressView.setVisibility(View.GONE);
    setResult(2);
    // In trial mode a premium user needs no sign-in, so the activity closes with result 2 and no
    // dialog.
    if (trialMode && PremiumUtils.isPremium(getApplicationContext())) {
      finish();
      return;
    }
    ConfirmDialog dialog = new SignInErrorDialog();
    dialog.setTitle(trialMode ? R.string.err_signin_trial_title : R.string.err_signin_title).setMessage(trialMode ? R.string.err_signin_trial_message : R.string.err_signin_message).setPositiveButton(R.string.cancel);
    // If the fragment manager rejects the dialog with IllegalStateException, the failure is only
    // logged and the activity stays open.
    try {
      dialog.show(getFragmentManager(), "SignInErrorDialog");
    } catch (IllegalStateException exc) {
      Log.e("GoogleSignInActivity", "error showing dialog", exc);
    }
  }

  private void showTrialExpiredDialog() {
    TrialExpiredDialog dialog = new TrialExpiredDialog();
    dialog.setCancelable(false);
    dialog.setTitle(R.string.in_app_trial_title).setMessage(R.string.status_upgrade).setPositiveButton(R.string.action_upgrade).setNegativeButton(R.string.cancel);
    try {
      dialog.show(getFragmentManager(), "TrialExpiredDialog");
    } catch (IllegalStateException exc) {
      Log.e("GoogleSignInActivity", "error showing dialog", exc);
    }
  }

  /**
   * Non-cancelable dialog shown when the trial is over. Confirming finishes with result 4 and an
   * "Upgrade" extra set to true; cancelling finishes with the result already set. Both do nothing
   * once the dialog has no activity.
   */
  public static class TrialExpiredDialog extends ConfirmDialog {

    protected void onConfirm() {
      GoogleSignInActivity activity = (GoogleSignInActivity) getActivity();
      if (activity == null) return;
      Intent data = new Intent();
      data.putExtra("Upgrade", true);
      activity.setResult(4, data);
      activity.finish();
    }

    protected void onCancel() {
      GoogleSignInActivity activity = (GoogleSignInActivity) getActivity();
      if (activity == null) return;
      activity.finish();
    }
  }

  /**
   * Error dialog whose single button closes the activity, keeping the result 2 set by
   * showSignInError.
   */
  public static class SignInErrorDialog extends ConfirmDialog {

    protected void onConfirm() {
      GoogleSignInActivity activity = (GoogleSignInActivity) getActivity();
      if (activity == null) return;
      activity.finish();
    }
  }
}
