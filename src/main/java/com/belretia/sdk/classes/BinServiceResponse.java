package com.belretia.sdk.classes;

import com.belretia.sdk.otp.NetBankForOTP;
import com.google.gson.Gson;

/**
 * What the BIN service knows of a card: its issuing bank's name and code.
 */
public class BinServiceResponse {

    private String issuingBank;
    private String issuingBankCode;

    public String getIssuingBank() {
        return issuingBank;
    }

    /**
     * The issuing bank if its code names a NetBankForOTP bank (any case), else UNKNOWN.
     */
    public NetBankForOTP getNetBankForOTP() {
        for (NetBankForOTP bank : NetBankForOTP.values()) {
            if (bank.name().equalsIgnoreCase(issuingBankCode)) {
                return bank;
            }
        }
        return NetBankForOTP.UNKNOWN;
    }

    /**
     * The class name followed by the fields as a JSON object; AddCardFragment strips the name and
     * reads issuingBankCode from the rest.
     */
    @Override
    public String toString() {
        return "BinServiceResponse" + new Gson().toJson(this);
    }
}
