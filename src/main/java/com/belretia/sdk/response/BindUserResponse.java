package com.belretia.sdk.response;

/**
 * The backend's answer to binding a user by email and mobile: the bound user name.
 */
public class BindUserResponse {

    private String username;

    public String getUsername() {
        return username;
    }
}
