package com.belretia.sdk.otp;

/**
 * Issuing banks whose net-banking OTP the SDK can handle, found from a card's BIN; UNKNOWN for any
 * other bank.
 */
public enum NetBankForOTP {
    ICICI,
    HDFC,
    SBI,
    UNKNOWN
}
