package com.belretia.sdk.login;

/**
 * How far a magic login goes: LIMITED links the user by email and mobile and takes a token that
 * reads the wallet, FULL signs the user in with an OTP instead.
 */
public enum AccessType {
    LIMITED,
    FULL
}
