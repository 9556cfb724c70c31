package com.belretia.sdk;

/**
 * A wallet user: email and mobile identify the user, the first name comes with the profile.
 */
public class CitrusUser {

    private String emailId;
    private String mobileNo;
    private String firstName;

    public CitrusUser(String emailId, String mobileNo) {
        this.emailId = emailId;
        this.mobileNo = mobileNo;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getFirstName() {
        return firstName;
    }
}
