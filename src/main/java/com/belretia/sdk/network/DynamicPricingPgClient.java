/*
 * Prices an amount in one of two ways. Given a bill, it posts the bill, the original amount, the
 * rule name and the payment option to the pricing endpoint. Given a settlement bill URL, it first
 * fetches a bill for the original amount through BillingClient and then makes the same post. In
 * that chained path each step wraps the caller's callback in a ChainedCallback, so a failure at
 * either step goes straight to the caller and only the final success is returned. A single
 * instance keeps the first context and environment it was built with.
 */
package com.belretia.sdk.network;

import android.content.Context;

import com.android.volley.Request;
import com.belretia.mobile.Environment;
import com.belretia.sdk.Callback;
import com.belretia.sdk.dynamicPricing.DynamicPricingRequestType;
import com.belretia.sdk.dynamicPricing.DynamicPricingResponse;
import com.belretia.sdk.network.request.ApiRequest;
import com.belretia.sdk.payment.PaymentBill;

/**
 * Dynamic pricing: the gateway applies a rule (a discount or surcharge) to a bill's amount for a
 * payment option.
 */
public class DynamicPricingPgClient extends Client {

    private static DynamicPricingPgClient mInstance = null;

    private DynamicPricingPgClient(Context context, Environment environment) {
        super(context, environment);
    }

    public static synchronized DynamicPricingPgClient getInstance(Context context, Environment environment) {
        if (mInstance == null) {
            mInstance = new DynamicPricingPgClient(context, environment);
        }
        return mInstance;
    }

    /**
     * Fetches the bill for the original amount from the settlement bill URL, prices it, and hands
     * the bill back in the answer.
     */
    public void performDynamicPricing(BillingClient billingClient, final DynamicPricingRequestType dynamicPricingRequestType,
                                      String settlementBillURL, Callback<DynamicPricingResponse> callback) {
        // The bill is fetched without a request signature.
        billingClient.getBill(settlementBillURL, dynamicPricingRequestType.getOriginalAmount(), null,
                new ChainedCallback<PaymentBill, DynamicPricingResponse>(callback) {
                    @Override
                    public void success(final PaymentBill paymentBill) {
                        performDynamicPricing(dynamicPricingRequestType, paymentBill,
                                new ChainedCallback<DynamicPricingResponse, DynamicPricingResponse>(callback) {
                                    @Override
                                    public void success(DynamicPricingResponse dynamicPricingResponse) {
                                        // The fetched bill is attached to the pricing answer so
                                        // that the caller can pay the altered amount with it.
                                        dynamicPricingResponse.setPaymentBill(paymentBill);
                                        callback.success(dynamicPricingResponse);
                                    }
                                });
                    }
                });
    }

    public void performDynamicPricing(DynamicPricingRequestType dynamicPricingRequestType, PaymentBill paymentBill,
                                      Callback<DynamicPricingResponse> callback) {
        // The payment option is sent in the form PgClient.toJson gives, while the bill and the
        // amount are handed to fields as objects.
        ApiRequest request = request(Request.Method.POST, "/pg/dynamic-pricing").fields("bill", paymentBill,
                "originalAmount", dynamicPricingRequestType.getOriginalAmount(), "ruleName", dynamicPricingRequestType.getRuleName(),
                "paymentOption", PgClient.toJson(dynamicPricingRequestType.getPaymentOption()));
        send(request, DynamicPricingResponse.class, callback);
    }
}
