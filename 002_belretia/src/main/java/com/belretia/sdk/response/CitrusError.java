package com.belretia.sdk.response;

/**
 * An error reported through Callback.error: a message for the user and the status of the call.
 */
public class CitrusError {

    private final String message;
    private final CitrusResponse.Status status;

    public CitrusError(String message, CitrusResponse.Status status) {
        this.message = message;
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public CitrusResponse.Status getStatus() {
        return status;
    }
}
