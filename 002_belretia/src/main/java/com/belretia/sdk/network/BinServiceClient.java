package com.belretia.sdk.network;

import android.content.Context;

import com.android.volley.Request;
import com.belretia.mobile.Environment;
import com.belretia.sdk.Callback;
import com.belretia.sdk.classes.BinServiceResponse;
import com.belretia.sdk.classes.CardBinDetails;
import com.belretia.sdk.network.request.ApiExecutor;
import com.belretia.sdk.network.request.ApiRequest;

/**
 * Looks up a card's first six digits (its BIN): the card type, scheme and issuing bank.
 */
public class BinServiceClient {

    private static BinServiceClient mInstance = null;
    private final Context context;
    private final Environment environment;

    private BinServiceClient(Context context, Environment environment) {
        this.context = context;
        this.environment = environment;
    }

    public static synchronized BinServiceClient getInstance(Context context, Environment environment) {
        if (mInstance == null) {
            mInstance = new BinServiceClient(context, environment);
        }
        return mInstance;
    }

    public void getBinInfo(String firstSixDigits, Callback<BinServiceResponse> callback) {
        ApiExecutor.getInstance(context).execute(binRequest(firstSixDigits), BinServiceResponse.class, callback);
    }

    public void getCardType(String firstSixDigits, Callback<CardBinDetails> callback) {
        ApiExecutor.getInstance(context).execute(binRequest(firstSixDigits), CardBinDetails.class, callback);
    }

    private ApiRequest binRequest(String firstSixDigits) {
        return new ApiRequest(Request.Method.GET, environment, "/bin/" + firstSixDigits);
    }
}
