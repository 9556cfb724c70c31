package com.belretia.sdk.response;

import com.belretia.sdk.classes.Amount;

/**
 * The result of a wallet payment, transfer or cashout: the transaction, the amount it moved and
 * the wallet balance left after it.
 */
public class PaymentResponse extends CitrusResponse {

    private String transactionId;
    private Amount transactionAmount;
    private Amount balanceAmount;

    public String getTransactionId() {
        return transactionId;
    }

    public Amount getTransactionAmount() {
        return transactionAmount;
    }

    public Amount getBalanceAmount() {
        return balanceAmount;
    }
}
