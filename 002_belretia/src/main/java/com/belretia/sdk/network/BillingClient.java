package com.belretia.sdk.network;

import android.content.Context;

import com.android.volley.Request;
import com.belretia.mobile.Environment;
import com.belretia.sdk.Callback;
import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.network.request.ApiExecutor;
import com.belretia.sdk.network.request.ApiRequest;
import com.belretia.sdk.payment.PaymentBill;

/**
 * Fetches bills from the merchant's bill URL.
 */
public class BillingClient {

    private static BillingClient mInstance = null;
    private final Context context;

    private BillingClient(Context context) {
        this.context = context;
    }

    public static synchronized BillingClient getInstance(Context context, Environment environment) {
        if (mInstance == null) {
            mInstance = new BillingClient(context);
        }
        return mInstance;
    }

    /**
     * Asks the bill URL (the merchant's own, so not under the base URL) for a bill for the amount;
     * a request signature, when given, goes in the "signature" header.
     */
    public void getBill(String billUrl, Amount amount, String requestSignature, Callback<PaymentBill> callback) {
        ApiRequest request = new ApiRequest(Request.Method.GET, billUrl).query("amount", amount.getValue());
        if (requestSignature != null) {
            request.header("signature", requestSignature);
        }
        ApiExecutor.getInstance(context).execute(this, request, PaymentBill.class, callback);
    }
}
