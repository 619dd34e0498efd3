// Stand-in for Google Sign-In's entry point (play-services-auth's Auth): sign-in services are not
// rebuilt. It signs in a Google account of this device (AccountManager, type com.google) as a local
// test account: the sign-in screen's intent carries that account, its result signs it in, and the
// silent sign-in then answers with it until signOut. Its API connects to no Play services.
package com.google.android.gms.auth.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.common.api.internal.OptionalPendingResultImpl;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

public final class Auth {
    private static final Api.ClientKey<LocalClient> CLIENT_KEY = new Api.ClientKey<>();

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API",
            new Api.AbstractClientBuilder<LocalClient, GoogleSignInOptions>() {
                @Override
                public LocalClient buildClient(Context context, Looper looper, ClientSettings settings,
                        GoogleSignInOptions options, GoogleApiClient.ConnectionCallbacks callbacks,
                        GoogleApiClient.OnConnectionFailedListener failedListener) {
                    // The sign-in options, settings and failure listener are dropped. Every
                    // account gets the same fixed scopes and ID token whatever was requested, and
                    // a failed connection is never reported, unlike Play services.
                    return new LocalClient(context, looper, callbacks);
                }
            }, CLIENT_KEY);

    public static final GoogleSignInApi GoogleSignInApi = new LocalSignIn();

    private static final String EXTRA_ACCOUNT = "googleSignInAccount";
    /** The account signed in on this device (as Play services keeps it), or null. */
    private static GoogleSignInAccount signedIn;

    /** The sign-in API's client: it connects at once, there being no service to bind. */
    static final class LocalClient implements Api.Client {
        private final Context context;
        private final Looper looper;
        private final GoogleApiClient.ConnectionCallbacks clientCallbacks;
        private boolean connected;

        LocalClient(Context context, Looper looper, GoogleApiClient.ConnectionCallbacks clientCallbacks) {
            this.context = context;
            this.looper = looper;
            this.clientCallbacks = clientCallbacks;
        }

        /** Reported on the client's own thread, as a bound service's answer would be. */
        @Override public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            new Handler(looper).post(new Runnable() {
                @Override
                public void run() {
                    connected = true;
                    callbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
                    clientCallbacks.onConnected(null);
                }
            });
        }
        @Override public void disconnect() { connected = false; }
        @Override public boolean isConnected() { return connected; }
        @Override public boolean isConnecting() { return false; }
        @Override public void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes) { }
        @Override public boolean requiresSignIn() { return false; }
        @Override public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) { callbacks.onSignOutComplete(); }
        @Override public boolean requiresAccount() { return false; }
        @Override public boolean requiresGooglePlayServices() { return false; }
        @Override public boolean providesSignIn() { return false; }
        @Override public Intent getSignInIntent() { return null; }
        @Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { }
        @Override public IBinder getServiceBrokerBinder() { return null; }
        @Override public Feature[] getRequiredFeatures() { return new Feature[0]; }
        @Override public String getEndpointPackageName() { return context.getPackageName(); }
        @Override public int getMinApkVersion() { return 0; }
        @Override public Feature[] getAvailableFeatures() { return new Feature[0]; }
    }

    static final class LocalSignIn implements GoogleSignInApi {
        /** The sign-in screen: it offers the device's first Google account, none if there is none. */
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
            Account[] accounts = AccountManager.get(client.getContext()).getAccountsByType("com.google");
            // With several Google accounts, the others are never offered; Play services' screen
            // lets the user pick one.
            if (accounts.length > 0)
                intent.putExtra(EXTRA_ACCOUNT, account(accounts[0].name));
            return intent;
        }

        /** Done at once for a signed-in account; otherwise answered "sign-in required" later. */
        @Override
        public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
            synchronized (Auth.class) {
                if (signedIn != null)
                    return PendingResults.immediatePendingResult(new GoogleSignInResult(signedIn, Status.RESULT_SUCCESS));
            }
            final SignInPendingResult pending = new SignInPendingResult();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    pending.setResult(new GoogleSignInResult(null, new Status(4)));
                }
            });
            return new OptionalPendingResultImpl<>(pending);
        }

        @Override
        public PendingResult<Status> signOut(GoogleApiClient client) {
            synchronized (Auth.class) {
                signedIn = null;
            }
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS, client);
        }

        /** The sign-in screen's answer: its account is now signed in; without one, cancelled. */
        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            GoogleSignInAccount account = data == null ? null : (GoogleSignInAccount) data.getParcelableExtra(EXTRA_ACCOUNT);
            if (account == null)
                return new GoogleSignInResult(null, new Status(12501));
            // The account is held only in this static field, so it is lost when the process ends;
            // Play services keeps the signed-in account across restarts.
            synchronized (Auth.class) {
                signedIn = account;
            }
            return new GoogleSignInResult(account, Status.RESULT_SUCCESS);
        }
    }

    static final class SignInPendingResult extends BasePendingResult<GoogleSignInResult> {
        SignInPendingResult() {
            super(Looper.getMainLooper());
        }

        @Override
        protected GoogleSignInResult createFailedResult(Status status) {
            return new GoogleSignInResult(null, status);
        }
    }

    /**
     * The account as the sign-in gives it, with an ID token in the form Google's have (header,
     * payload and signature, base64url), whose payload names the account; the signature is empty.
     */
    static GoogleSignInAccount account(String email) {
        String name = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
        try {
            // Unlike Google's account ID, this one comes from the email. Java fixes
            // String.hashCode, so one address always gets the same id, and the cast to long keeps
            // abs of Integer.MIN_VALUE positive.
            String id = String.valueOf(Math.abs((long) email.hashCode()));
            JSONObject claims = new JSONObject().put("sub", id).put("email", email).put("name", name)
                    .put("iat", System.currentTimeMillis() / 1000);
            int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
            String idToken = Base64.encodeToString("{\"alg\":\"none\"}".getBytes(), flags) + "."
                    + Base64.encodeToString(claims.toString().getBytes(), flags) + ".";
            JSONObject json = new JSONObject().put("id", id).put("tokenId", idToken).put("email", email)
                    .put("displayName", name).put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                    .put("obfuscatedIdentifier", id)
                    .put("grantedScopes", new JSONArray().put("openid").put("email").put("profile"));
            return GoogleSignInAccount.zaa(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private Auth() {
    }
}
