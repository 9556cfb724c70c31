package com.belretia.sdk.classes;

/**
 * The answer to linking a user by email and mobile: the mobile the user signs in with next, how
 * (signInType, e.g. by an OTP), where the OTP went (otpType: "mobile" by SMS, or "email" for a
 * user known under another mobile) and a message for the user. It is handed back to the verify step.
 */
public class LinkUserExtendedResponse {

    private String mobile;
    private String signInType;
    private String otpType;
    private String message;

    public String getMobile() {
        return mobile;
    }

    public String getSignInType() {
        return signInType;
    }

    public String getOtpType() {
        return otpType;
    }

    public String getMessage() {
        return message;
    }
}
