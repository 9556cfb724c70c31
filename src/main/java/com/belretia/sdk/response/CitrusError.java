package com.belretia.sdk.response;

/**
 * An error reported through Callback.error: a message for the user and the status of the call.
 */
public class CitrusError extends CitrusResponse {

    public CitrusError(String message, CitrusResponse.Status status) {
        super(message, status);
    }
}
