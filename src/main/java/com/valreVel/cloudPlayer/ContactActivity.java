/*
 * Shows the Zendesk contact screen with the app's theme, window background and status bar colour,
 * and with the stored anonymous identity. If that identity has no email, onResume makes the email
 * field visible. It also sets the contact fragment's private visibility flag through reflection
 * and registers a layout listener that repeats both on each layout pass in which the field is
 * hidden again. onPause removes that listener, so it is active only while the activity is resumed.
 */
package com.valreVel.cloudPlayer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import com.zendesk.sdk.R;
import com.zendesk.sdk.feedback.WrappedZendeskFeedbackConfiguration;
import com.zendesk.sdk.feedback.ZendeskFeedbackConfiguration;
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import java.lang.reflect.Field;

import unnamed.ThemeUtils;
import unnamed.AppSettings;

public class ContactActivity extends ContactZendeskActivity {

    private boolean emailMissing;
    private View emailView;
    private Fragment contactFragment;

    /**
     * A non-null configuration that is not already wrapped is wrapped before going into the intent
     * extra; a null configuration is passed through unchanged.
     */
    public static void start(Context context, ZendeskFeedbackConfiguration configuration){
        final Intent intent =  new Intent(context, ContactActivity.class);

        final boolean requireWrapper = configuration != null && !(configuration instanceof WrappedZendeskFeedbackConfiguration);

        final ZendeskFeedbackConfiguration configToStart = requireWrapper ? new WrappedZendeskFeedbackConfiguration(configuration) : configuration;

        intent.putExtra("extra_contact_configuration", configToStart);

        context.startActivity(intent);
    }

    /**
     * Registered only once emailView was found, so emailView is non-null here; showing the view
     * alone is not enough, so the fragment flag is set again too.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener(){
        @Override
        public void onGlobalLayout() {
            if(emailView.getVisibility() != View.VISIBLE)
            {
                emailView.setVisibility(View.VISIBLE);
                showEmailField();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Context context = getApplicationContext();
        // The theme must be applied before super.onCreate inflates the views; a null id keeps the
        // theme declared for the activity.
        Integer themeId = AppSettings.getAppThemeResId(context);
        if (themeId != null) setTheme(themeId);

        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(new ColorDrawable(ThemeUtils.resolveThemeColor(ContactActivity.this, R.attr.screenBackgroundColor, Color.BLACK)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getWindow().setStatusBarColor(ThemeUtils.getColorPrimaryDark(ContactActivity.this, Color.BLACK));
        }

        setTitle(context.getString(R.string.contact_fragment_title));

        AnonymousIdentity anonymousIdentity = AppSettings.getAnonymousIdentity(context);
        ZendeskConfig.INSTANCE.setIdentity(anonymousIdentity);
        // Worked out once per creation and checked on every onResume to decide whether the email
        // field needs forcing.
        emailMissing = TextUtils.isEmpty(anonymousIdentity.getEmail());
    }

    @Override
    protected void onPause() {
        super.onPause();

        // emailView stays null when no email was missing or the view was not found; removing the
        // listener here keeps the next onResume from stacking a second one.
        if (emailView != null)
            emailView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(emailMissing) {
            FragmentManager fm = getSupportFragmentManager();
            // Looked up by the simple name of the parent activity class; if nothing is found,
            // showEmailField returns without doing anything.
            contactFragment = fm.findFragmentByTag(ContactZendeskActivity.class.getSimpleName());

            emailView = findViewById(R.id.contact_fragment_email);
            if (emailView != null) {
                showEmailField();

                // Make sure that the field is visible
                emailView.setVisibility(View.VISIBLE);

                // Handle case in case the field layout changes
                emailView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }
        }
    }

    // forces the fragment's private email field flag on via reflection
    private void showEmailField() {
        if (contactFragment == null) return;

        // If the field is missing or cannot be set, the exception is dropped and only the view
        // visibility set by the callers takes effect.
        try {
            Field mField = contactFragment.getClass().getDeclaredField("isEmailFieldVisible");
            mField.setAccessible(true);
            mField.set(contactFragment, Boolean.TRUE);
        }
        catch (Exception e)
        {
        }
    }
}
