package com.belretia.sdk.response;

/**
 * The outcome of a call: a message for the user and whether it succeeded. The status is not read
 * back; it goes out with the object's JSON (a payment's response posted to the return URL).
 */
public class CitrusResponse {

    public enum Status {
        SUCCESSFUL,
        FAILED
    }

    private String message;
    private Status status;

    /**
     * For subclasses that Gson fills from the backend's answer.
     */
    protected CitrusResponse() {
    }

    public CitrusResponse(String message, Status status) {
        this.message = message;
        this.status = status;
    }

    public String getMessage() {
        return message;
    }
}
