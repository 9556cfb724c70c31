package com.belretia.sdk.classes;

/**
 * The user-management service's answer to a profile, password or OTP request; callers only need
 * to know that it succeeded.
 */
public class CitrusUMResponse {
}
