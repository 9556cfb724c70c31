package com.belretia.sdk.classes;

/**
 * A signed bill for loading money into the wallet, from the prepaid service.
 */
public class CitrusPrepaidBill {

    private String merchantTransactionId;
    private Amount amount;
    private String returnUrl;
    private String signature;

    public Amount getAmount() {
        return amount;
    }
}
