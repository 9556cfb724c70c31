/*
 * Fetches the wallet-payment profile and sends wallet payments, each authorised with the caller's
 * token. The profile answer is reshaped before the caller sees it. Each element of its option list
 * is typed through PgClient.fromJson's "type" mapping, the user is read from its "citrusUser"
 * member, and both are packed into a WalletConsumerProfile. The payment call sends a prebuilt JSON
 * string as the body and returns the typed answer.
 */
package com.belretia.sdk.network;

import android.content.Context;

import com.android.volley.Request;
import com.belretia.mobile.Environment;
import com.belretia.sdk.Callback;
import com.belretia.sdk.CitrusUser;
import com.belretia.sdk.classes.AccessToken;
import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.network.request.ApiRequest;
import com.belretia.sdk.payment.PaymentOption;
import com.belretia.sdk.walletpg.WalletConsumerProfile;
import com.belretia.sdk.walletpg.WalletPGPaymentResponse;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The wallet payment gateway: the user's profile with the wallet and saved payment options, and
 * payments made from them.
 */
public class WalletPgClient extends Client {

    /**
     * Set once by getInstance and kept for the life of the process.
     */
    private static WalletPgClient mInstance = null;

    private WalletPgClient(Context context, Environment environment) {
        super(context, environment);
    }

    /**
     * Only the first call's context and environment are used; later calls return that instance and
     * ignore their arguments.
     */
    public static synchronized WalletPgClient getInstance(Context context, Environment environment) {
        if (mInstance == null) {
            mInstance = new WalletPgClient(context, environment);
        }
        return mInstance;
    }

    /**
     * The profile for paying the amount: the user, the wallet and the saved options.
     */
    public void fetchConsumerProfile(Amount amount, AccessToken accessToken, Callback<WalletConsumerProfile> callback) {
        // The amount's value goes in the query string.
        ApiRequest request = request(Request.Method.GET, "/walletpg/profile").auth(accessToken)
                .query("amount", amount.getValue());
        send(request, JsonObject.class,
                new ChainedCallback<JsonObject, WalletConsumerProfile>(callback) {
                    @Override
                    public void success(JsonObject profile) {
                        List<PaymentOption> paymentOptions = new ArrayList<>();
                        // Expects a "paymentOptionList" array of objects, each with a "type".
                        // Order is kept, and an element of an unlisted type becomes a CitrusCash.
                        for (JsonElement option : profile.getAsJsonArray("paymentOptionList")) {
                            paymentOptions.add(PgClient.fromJson(option.getAsJsonObject()));
                        }
                        // Parsed with a new Gson from the "citrusUser" member of the same answer.
                        CitrusUser citrusUser = new Gson().fromJson(profile.get("citrusUser"), CitrusUser.class);
                        callback.success(new WalletConsumerProfile(citrusUser, paymentOptions));
                    }
                });
    }

    public void makeWalletPGPayment(AccessToken accessToken, String walletPGPaymentJSON, Callback<WalletPGPaymentResponse> callback) {
        // The JSON string is sent as given; nothing here parses or checks it.
        send(request(Request.Method.POST, "/walletpg/pay").auth(accessToken).json(walletPGPaymentJSON),
                WalletPGPaymentResponse.class, callback);
    }
}
