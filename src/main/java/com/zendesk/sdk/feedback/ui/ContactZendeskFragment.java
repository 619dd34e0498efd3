/*
 * Lets an end user send a message to the server as a new request from the contact screen. onCreate
 * reads the stored identity to decide whether the email field shows, and onCreateView applies that
 * and wires the send button to send(). send() checks the message, replaces the identity when an
 * email was typed, builds a CreateRequest from the message, the configuration's subject and tags
 * and the global custom fields and ticket form id, and hands it to the request provider. send()
 * reads the configuration from the arguments that newInstance sets. The callback acts on the
 * screen only while the fragment still has an activity.
 */
package com.zendesk.sdk.feedback.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.zendesk.logger.Logger;
import com.zendesk.sdk.R;
import com.zendesk.sdk.feedback.ZendeskFeedbackConfiguration;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.model.request.CreateRequest;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;
import com.zendesk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The contact form: a message and, when the end user has no email yet, an email field. An empty
 * message is refused; otherwise the message goes to the server as a new request, with the
 * configuration's subject and tags, and the screen closes once the server has it.
 */
public class ContactZendeskFragment extends Fragment {

    private static final String LOG_TAG = "ContactZendeskFragment";
    private static final String ARG_CONFIGURATION = "configuration";

    /** Whether the email field shows; set before the view is created. */
    private boolean isEmailFieldVisible;

    private EditText descriptionView;
    private EditText emailView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Identity identity = ZendeskConfig.INSTANCE.storage().identityStorage().getIdentity();
        // The field shows only for an anonymous identity without an email; any other Identity
        // type, or no identity at all, fails instanceof and hides it.
        isEmailFieldVisible = identity instanceof AnonymousIdentity
                && !StringUtils.hasLength(((AnonymousIdentity) identity).getEmail());
    }

    static ContactZendeskFragment newInstance(ZendeskFeedbackConfiguration configuration) {
        ContactZendeskFragment fragment = new ContactZendeskFragment();
        Bundle arguments = new Bundle();
        // Kept in the arguments, which survive the fragment being recreated; the configuration may
        // be null, which send() allows for.
        arguments.putSerializable(ARG_CONFIGURATION, configuration);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_zendesk, container, false);
        descriptionView = view.findViewById(R.id.contact_fragment_description);
        emailView = view.findViewById(R.id.contact_fragment_email);
        // GONE rather than INVISIBLE, so the hidden field takes no space in the layout.
        emailView.setVisibility(isEmailFieldVisible ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.contact_fragment_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        return view;
    }

    void send() {
        // Trimmed first, so a message of spaces only counts as empty: the field shows the error
        // and nothing is sent.
        String description = descriptionView.getText().toString().trim();
        if (!StringUtils.hasLength(description)) {
            descriptionView.setError(getString(R.string.contact_fragment_description_empty));
            return;
        }
        String email = emailView.getText().toString().trim();
        // A typed email is used only when the field is showing; the new identity keeps the old
        // anonymous name (null for other identity types), and build() gives it a fresh GUID.
        if (emailView.getVisibility() == View.VISIBLE && StringUtils.hasLength(email)) {
            Identity identity = ZendeskConfig.INSTANCE.storage().identityStorage().getIdentity();
            String name = identity instanceof AnonymousIdentity ? ((AnonymousIdentity) identity).getName() : null;
            ZendeskConfig.INSTANCE.setIdentity(new AnonymousIdentity.Builder()
                    .withEmailIdentifier(email).withNameIdentifier(name).build());
        }

        ZendeskFeedbackConfiguration configuration = (ZendeskFeedbackConfiguration) getArguments().getSerializable(ARG_CONFIGURATION);
        // A new list, so the configuration's own tags are not changed; with no configuration or
        // null tags the request has none.
        List<String> tags = new ArrayList<>();
        // The message is the subject unless the configuration has a non-empty subject: a message
        // "App crashes" with an empty subject is sent with subject "App crashes", while a subject
        // "Feedback" replaces it.
        String subject = description;
        if (configuration != null) {
            if (configuration.getTags() != null) {
                tags.addAll(configuration.getTags());
            }
            if (StringUtils.hasLength(configuration.getRequestSubject())) {
                subject = configuration.getRequestSubject();
            }
        }
        CreateRequest request = new CreateRequest(subject, description, tags,
                ZendeskConfig.INSTANCE.getCustomFields(), ZendeskConfig.INSTANCE.getTicketFormId());

        ZendeskConfig.INSTANCE.provider().requestProvider().createRequest(request, new ZendeskCallback<CreateRequest>() {
            @Override
            public void onSuccess(CreateRequest result) {
                // The response can arrive after the fragment has left its activity, so the
                // activity is checked before the toast and finish().
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.contact_fragment_request_sent, Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }
            }

            @Override
            public void onError(ErrorResponse error) {
                // The reason goes through Logger's String.format via the %s placeholder.
                Logger.e(LOG_TAG, "Request not sent: %s", error.getReason());
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.contact_fragment_request_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
