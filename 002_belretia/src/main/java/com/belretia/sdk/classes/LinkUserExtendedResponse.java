package com.belretia.sdk.classes;

/**
 * The answer to linking a user by email and mobile. It names the user that was linked and how the
 * user is to sign in next (signInType, e.g. by an OTP sent to the mobile), and it is handed back
 * to the verify step.
 */
public class LinkUserExtendedResponse {

    private String mobile;
    private String signInType;
    private String message;

    public String getMobile() {
        return mobile;
    }

    public String getSignInType() {
        return signInType;
    }

    public String getMessage() {
        return message;
    }
}
