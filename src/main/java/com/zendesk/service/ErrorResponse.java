package com.zendesk.service;

/** Why an SDK call failed. */
public interface ErrorResponse {

    /** A readable reason. */
    String getReason();

    /** The HTTP status of the answer, or -1 when there was no HTTP answer. */
    int getStatus();
}
