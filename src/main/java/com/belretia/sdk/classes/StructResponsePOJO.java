/*
 * Holds the gateway's reply to a MOTO payment as three strings that are only read through getters;
 * nothing in this class sets them.
 */
package com.belretia.sdk.classes;

/**
 * The gateway's answer to a MOTO payment.
 */
public class StructResponsePOJO {

    private String responseCode;
    private String responseMessage;
    private String transactionId;

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public String getTransactionId() {
        return transactionId;
    }
}
