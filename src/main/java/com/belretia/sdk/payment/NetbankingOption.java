package com.belretia.sdk.payment;

/**
 * Net banking with one bank, named after it and known to the backend by its CID.
 */
public class NetbankingOption extends PaymentOption {

    private String bankName;
    private String bankCID;

    public NetbankingOption(String bankName, String bankCID) {
        this.bankName = bankName;
        this.bankCID = bankCID;
    }

    public String getName() {
        return bankName;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankCID() {
        return bankCID;
    }
}
