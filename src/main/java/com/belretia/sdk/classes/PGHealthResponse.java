package com.belretia.sdk.classes;

/**
 * How well the payment gateway currently serves a payment option (e.g. a bank).
 */
public class PGHealthResponse {

    public enum HealthType {
        GOOD,
        BAD
    }

    private HealthType health;

    public HealthType getHealth() {
        return health;
    }
}
