package com.zendesk.sdk.feedback.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zendesk.sdk.R;
import com.zendesk.sdk.feedback.ZendeskFeedbackConfiguration;

/**
 * The SDK's contact screen: hosts the contact form (tagged with this class's simple name) and
 * hands it the configuration from the "extra_contact_configuration" extra.
 */
public class ContactZendeskActivity extends AppCompatActivity {

    public static final String EXTRA_CONTACT_CONFIGURATION = "extra_contact_configuration";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_zendesk);
        if (getSupportFragmentManager().findFragmentByTag(ContactZendeskActivity.class.getSimpleName()) == null) {
            ContactZendeskFragment fragment = ContactZendeskFragment.newInstance(
                    (ZendeskFeedbackConfiguration) getIntent().getSerializableExtra(EXTRA_CONTACT_CONFIGURATION));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_contact_fragment_container, fragment, ContactZendeskActivity.class.getSimpleName())
                    .commitNow();
        }
    }
}
