package com.belretia.sdk.classes;

/**
 * A bill for loading money into the wallet, from the prepaid service: its transaction and amount,
 * sent back with the payment as they came.
 */
public class CitrusPrepaidBill {

    private String merchantTransactionId;
    private Amount amount;

    public Amount getAmount() {
        return amount;
    }
}
