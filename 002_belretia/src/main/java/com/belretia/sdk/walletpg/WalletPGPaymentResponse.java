package com.belretia.sdk.walletpg;

import com.belretia.sdk.classes.Amount;

/**
 * The result of a wallet PG payment: the transaction, its amount and a message.
 */
public class WalletPGPaymentResponse {

    private String transactionId;
    private Amount amount;
    private String message;

    public String getTransactionId() {
        return transactionId;
    }

    public Amount getAmount() {
        return amount;
    }

    public String getMessage() {
        return message;
    }
}
