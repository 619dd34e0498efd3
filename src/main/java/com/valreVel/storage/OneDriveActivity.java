/*
 * Signs the user into OneDrive in an embedded WebView and starts a OneDrive library scan once a
 * token is obtained. The intent's data URI is the first page loaded, and its scanFlags extra is
 * passed on to that scan. When a page finishes at the native-client redirect address, its code
 * parameter is exchanged through OneDriveClient. The token result goes to AppSettings, and if
 * AppSettings accepts it, the scan starts and RESULT_OK is set. Each outcome of the redirect
 * finishes the activity.
 */
package com.valreVel.storage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valreVel.cloudPlayer.App;
import com.valreVel.cloudPlayer.MediaLibraryService;
import com.valreVel.providers.NGMediaStore;

import unnamed.AppSettings;
import unnamed.OneDriveClient;

public class OneDriveActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stays 0 when there is no intent or no scanFlags extra.
        int scanFlags = 0;
        Intent intent = getIntent();
        if (intent != null) {
            scanFlags = intent.getIntExtra("scanFlags", 0);
        }

        WebView myWebView = new WebView(this);
        setContentView(myWebView);
        myWebView.getSettings().setJavaScriptEnabled(true);
        // A final copy lets the nested callbacks below capture the flags.
        final int requestedScanFlags = scanFlags;
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only the redirect address is acted on; pages of the sign-in form pass through
                // untouched.
                if (url.startsWith("https://login.microsoftonline.com/common/oauth2/nativeclient")) {
                    Uri uri = Uri.parse(url);
                    String authCode = uri.getQueryParameter("code");
                    // A redirect without a code, such as a declined consent, logs and finishes
                    // with no result.
                    if (!TextUtils.isEmpty(authCode)) {
                        Context appContext = getApplicationContext();
                        OneDriveClient.exchangeAuthCode(appContext, authCode, new OneDriveClient.TokenListener() {
                            @Override
                            public void onError() {
                                Log.e("OneDriveActivity", "getToken failed");
                                finish();
                            }

                            @Override
                            public void onSuccess(Intent result) {
                                // If AppSettings rejects the token result, the scan is skipped and
                                // the activity finishes without RESULT_OK.
                                if (AppSettings.handleOneDriveAuthIntent(appContext, result)) {
                                    MediaLibraryService.startCloudScan(appContext, NGMediaStore.SourceType.OneDrive, requestedScanFlags);
                                    Bundle params = new Bundle();
                                    params.putString("group_id", "OneDrive");
                                    App.logEvent(appContext, "join_group", params);
                                    setResult(RESULT_OK);
                                }
                                finish();
                            }
                        });
                    } else {
                        Log.e("OneDriveActivity", "redirect uri is missing code parameter");
                        finish();
                    }
                }
            }
        });

        // The first page comes from the launching intent's data URI.
        Uri uri = getIntent().getData();
        myWebView.loadUrl(uri.toString());
    }
}
