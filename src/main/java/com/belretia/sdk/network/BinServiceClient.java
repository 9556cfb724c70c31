/*
 * Both lookups send the same GET request, with the digits in the path under the environment's base
 * URL, and they differ only in the class the answer is parsed into. The client is created lazily
 * as a single instance, so the context and environment given to the first getInstance call are
 * kept for every later call.
 */
package com.belretia.sdk.network;

import android.content.Context;

import com.android.volley.Request;
import com.belretia.mobile.Environment;
import com.belretia.sdk.Callback;
import com.belretia.sdk.classes.BinServiceResponse;
import com.belretia.sdk.classes.CardBinDetails;
import com.belretia.sdk.network.request.ApiRequest;

/**
 * Looks up a card's first six digits (its BIN): the card type, scheme and issuing bank.
 */
public class BinServiceClient extends Client {

    private static BinServiceClient mInstance = null;

    private BinServiceClient(Context context, Environment environment) {
        super(context, environment);
    }

    public static synchronized BinServiceClient getInstance(Context context, Environment environment) {
        if (mInstance == null) {
            mInstance = new BinServiceClient(context, environment);
        }
        return mInstance;
    }

    public void getBinInfo(String firstSixDigits, Callback<BinServiceResponse> callback) {
        send(binRequest(firstSixDigits), BinServiceResponse.class, callback);
    }

    public void getCardType(String firstSixDigits, Callback<CardBinDetails> callback) {
        send(binRequest(firstSixDigits), CardBinDetails.class, callback);
    }

    /**
     * The digits go into the path unchanged; no check of their length or content is made here.
     */
    private ApiRequest binRequest(String firstSixDigits) {
        return request(Request.Method.GET, "/bin/" + firstSixDigits);
    }
}
