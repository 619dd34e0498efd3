/*
 * Signs the user out of Google and then of Firebase, finishing with RESULT_OK on success or 2 on
 * failure. onCreate builds the Google client and, when a Firebase user exists, an auth-state
 * listener. onConnected starts the Google sign-out, and its callback either finishes directly or
 * starts the Firebase sign-out, whose state change the listener turns into the successful finish.
 * onStart and onStop add and remove that listener, so that finish happens only while the activity
 * is started.
 */
package com.valreVel.cloudPlayer;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;

import unnamed.BaseActivity;

public class GoogleSignOutActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

  private GoogleApiClient apiClient = null;
  private FirebaseAuth firebaseAuth = null;
  private FirebaseAuth.AuthStateListener authListener = null;
  private View progressView = null;

  @Override
  protected int getLayoutId() {
    // Shares the sign-in layout; progressView is looked up in it.
    return R.layout.activity_google_sign_in;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    progressView = findViewById(android.R.id.progress);
    GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
        .requestEmail()
        .build();
    apiClient = new GoogleApiClient.Builder(this)
        .enableAutoManage(this, this)
        .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
        .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
        .build();

    firebaseAuth = FirebaseAuth.getInstance();
    // The listener exists only if a user is signed in at creation. It finishes with
    // success once none is.
    if (firebaseAuth.getCurrentUser() != null) {
      authListener = new FirebaseAuth.AuthStateListener() {
        @Override
        public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
          if (firebaseAuth.getCurrentUser() == null) {
            finishWithResult(true);
          }
        }
      };
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    if (authListener != null) {
      firebaseAuth.addAuthStateListener(authListener);
    }
  }

  @Override
  public void onConnected(Bundle bundle) {
    // Runs once the client connects. If Firebase still reports a user after Google sign-out,
    // firebaseAuth.signOut() is called and finishing is left to authListener.
    Auth.GoogleSignInApi.signOut(apiClient).setResultCallback(new ResultCallback<Status>() {
      @Override
      public void onResult(Status status) {
        // A failed Google sign-out ends with result 2 and leaves Firebase untouched.
        if (!status.isSuccess()) {
          finishWithResult(false);
        } else if (firebaseAuth.getCurrentUser() != null) {
          firebaseAuth.signOut();
        } else {
          // No Firebase user remains, so there is no state change to wait for and the activity
          // finishes directly.
          finishWithResult(true);
        }
      }
    });
  }

  @Override
  public void onStop() {
    if (authListener != null) {
      firebaseAuth.removeAuthStateListener(authListener);
    }
    super.onStop();
  }

  @Override
  public void onConnectionSuspended(int cause) {
    // Only logged; the activity neither finishes nor changes its result here.
    Log.d("GoogleSignOutActivity", "onConnectionSuspended: " + cause);
  }

  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {
    Log.d("GoogleSignOutActivity", "onConnectionFailed: " + connectionResult);
    // Without a connection onConnected never runs, so the activity ends here with the failure
    // result.
    finishWithResult(false);
  }

  private void finishWithResult(boolean success) {
    progressView.setVisibility(View.GONE);
    // Result 2 is the same failure code the sign-in activity sets.
    setResult((success) ? Activity.RESULT_OK : 2);
    finish();
  }
}
