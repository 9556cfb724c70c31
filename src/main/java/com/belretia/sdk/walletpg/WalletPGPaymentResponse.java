package com.belretia.sdk.walletpg;

/**
 * The result of a wallet PG payment: the transaction and a message.
 */
public class WalletPGPaymentResponse {

    private String transactionId;
    private String message;

    public String getTransactionId() {
        return transactionId;
    }

    public String getMessage() {
        return message;
    }
}
