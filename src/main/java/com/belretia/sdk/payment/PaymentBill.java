package com.belretia.sdk.payment;

import com.belretia.sdk.classes.Amount;

/**
 * A bill from the merchant's bill URL, read from its JSON: what to pay, the merchant's
 * transaction (sent back with the payment as it came) and where the result goes.
 */
public class PaymentBill {

    private String merchantTxnId;
    private Amount amount;
    private String returnUrl;

    public Amount getAmount() {
        return amount;
    }

    public String getReturnUrl() {
        return returnUrl;
    }
}
