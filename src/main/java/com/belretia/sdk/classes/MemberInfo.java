package com.belretia.sdk.classes;

/**
 * A member found by email or mobile: the member's mobile number.
 */
public class MemberInfo {

    private String mobileNo;

    public String getMobileNo() {
        return mobileNo;
    }
}
