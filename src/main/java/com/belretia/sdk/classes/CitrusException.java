package com.belretia.sdk.classes;

/**
 * Thrown when an SDK object is built from values it can't take.
 */
public class CitrusException extends Exception {

    public CitrusException(String message) {
        super(message);
    }
}
