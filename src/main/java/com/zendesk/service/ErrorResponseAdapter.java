package com.zendesk.service;

/** An {@link ErrorResponse} from a reason and, for an HTTP answer, its status. */
public class ErrorResponseAdapter implements ErrorResponse {

    private final String reason;
    private final int status;

    public ErrorResponseAdapter(String reason) {
        this(reason, -1);
    }

    public ErrorResponseAdapter(String reason, int status) {
        this.reason = reason;
        this.status = status;
    }

    @Override
    public String getReason() {
        return reason;
    }

    @Override
    public int getStatus() {
        return status;
    }
}
