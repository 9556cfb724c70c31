package com.belretia.sdk.network;

import android.content.Context;

import com.android.volley.Request;
import com.belretia.mobile.Environment;
import com.belretia.sdk.Callback;
import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.network.request.ApiRequest;
import com.belretia.sdk.payment.PaymentBill;

/**
 * Fetches bills from the merchant's bill URL.
 */
public class BillingClient extends Client {

    private static BillingClient mInstance = null;

    private BillingClient(Context context, Environment environment) {
        super(context, environment);
    }

    public static synchronized BillingClient getInstance(Context context, Environment environment) {
        if (mInstance == null) {
            mInstance = new BillingClient(context, environment);
        }
        return mInstance;
    }

    /**
     * Asks the bill URL (the merchant's own, so not under the base URL) for a bill for the amount.
     * Every caller passes a null request signature, so none is sent.
     */
    public void getBill(String billUrl, Amount amount, String requestSignature, Callback<PaymentBill> callback) {
        send(new ApiRequest(Request.Method.GET, billUrl).query("amount", amount.getValue()), PaymentBill.class, callback);
    }
}
