package com.valreVel.cloudPlayer;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;

import unnamed.Auth;
import unnamed.BaseActivity;
import unnamed.ConnectionResult;
import unnamed.GoogleApiClient;
import unnamed.ResultCallback;

/**
 * Signs out of Google, then Firebase. Result is RESULT_OK when both end signed out, and 2 on a
 * failed Google sign-out or a failed connection.
 */
public class GoogleSignOutActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

  private GoogleApiClient apiClient = null;
  private FirebaseAuth firebaseAuth = null;
  private FirebaseAuth.a authListener = null;
  private View progressView = null;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_google_sign_in;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    progressView = findViewById(android.R.id.progress);
    GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.d)
        .a("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
        .b()
        .build();
    apiClient = new GoogleApiClient.Builder(this)
        .enableAutoManage(this, this)
        .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
        .a(Auth.GOOGLE_SIGN_IN_API, signInOptions)
        .build();

    firebaseAuth = FirebaseAuth.getInstance();
    // The listener exists only if firebaseAuth.b() is non-null at creation. It finishes with
    // success once b() becomes null.
    if (firebaseAuth.b() != null) {
      authListener = new FirebaseAuth.a() {
        @Override
        public void a(FirebaseAuth firebaseAuth) {
          if (firebaseAuth.b() == null) {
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
      firebaseAuth.a(authListener);
    }
  }

  @Override
  public void onConnected(Bundle bundle) {
    // Runs once the client connects. If Firebase still reports a user after Google sign-out,
    // firebaseAuth.d() is called and finishing is left to authListener.
    Auth.GoogleSignInApi.c(apiClient).setResultCallback(new ResultCallback<Status>() {
      @Override
      public void onResult(Status status) {
        if (!status.d()) {
          finishWithResult(false);
        } else if (firebaseAuth.b() != null) {
          firebaseAuth.d();
        } else {
          finishWithResult(true);
        }
      }
    });
  }

  @Override
  public void onStop() {
    // Removed here to pair with onStart, so no callbacks arrive while stopped.
    if (authListener != null) {
      firebaseAuth.b(authListener);
    }
    super.onStop();
  }

  @Override
  public void onConnectionSuspended(int cause) {
    // Nothing finishes here. The activity waits for a reconnect or a failure.
    Log.d("GoogleSignOutActivity", "onConnectionSuspended: " + cause);
  }

  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {
    Log.d("GoogleSignOutActivity", "onConnectionFailed: " + connectionResult);
    finishWithResult(false);
  }

  private void finishWithResult(boolean success) {
    progressView.setVisibility(View.GONE);
    setResult((success) ? Activity.RESULT_OK : 2);
    finish();
  }
}
