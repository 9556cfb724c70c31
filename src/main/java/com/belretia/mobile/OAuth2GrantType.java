package com.belretia.mobile;

/**
 * OAuth2 grant types for the sign-in token request; the constant's name is the grant_type value.
 */
public enum OAuth2GrantType {
    password,
    onetimepass
}
