package com.belretia.sdk.ui.utils;

import com.belretia.sdk.TransactionResponse;
import com.belretia.sdk.response.CitrusError;

/**
 * The outcome of a payment a screen hands to the activity: the transaction response on success,
 * or the error, the other one null.
 */
public class ResultModel {

    private final CitrusError error;
    private final TransactionResponse transactionResponse;

    public ResultModel(CitrusError error, TransactionResponse transactionResponse) {
        this.error = error;
        this.transactionResponse = transactionResponse;
    }

    public CitrusError getError() {
        return error;
    }

    public TransactionResponse getTransactionResponse() {
        return transactionResponse;
    }
}
