package com.belretia.sdk.classes;

/**
 * What the backend holds on a member found by email or mobile.
 */
public class MemberInfo {

    private String emailId;
    private String mobileNo;

    public String getEmailId() {
        return emailId;
    }

    public String getMobileNo() {
        return mobileNo;
    }
}
