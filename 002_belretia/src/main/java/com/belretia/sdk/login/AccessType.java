package com.belretia.sdk.login;

/**
 * How far a magic login goes: LIMITED links the user by email and mobile, FULL also signs the user
 * in.
 */
public enum AccessType {
    LIMITED,
    FULL
}
