package com.belretia.sdk.network;

import android.content.Context;

import com.android.volley.Request;
import com.belretia.mobile.Environment;
import com.belretia.sdk.Callback;
import com.belretia.sdk.classes.PGHealthResponse;
import com.belretia.sdk.network.request.ApiRequest;
import com.belretia.sdk.payment.NetbankingOption;
import com.belretia.sdk.payment.PaymentOption;
import com.belretia.sdk.response.CitrusError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Gateway health per bank, and the payment request.
 */
public class CitrusBasePgClient extends Client {

    private static CitrusBasePgClient mInstance = null;
    /**
     * Every bank's health ("GOOD" or "BAD") by bank CID, once fetchPGHealthForAllBanks has had
     * its answer.
     */
    private JsonObject bankHealth;

    private CitrusBasePgClient(Context context, Environment environment) {
        super(context, environment);
    }

    public static synchronized CitrusBasePgClient getInstance(Context context, Environment environment) {
        if (mInstance == null) {
            mInstance = new CitrusBasePgClient(context, environment);
        }
        return mInstance;
    }

    /**
     * A bank's health comes from the all-banks answer when it has the bank, else from the
     * backend; for any other option the backend gives the gateway's health.
     */
    public void getPGHealth(PaymentOption paymentOption, Callback<PGHealthResponse> callback) {
        ApiRequest request = request(Request.Method.GET, "/pg/health");
        if (paymentOption instanceof NetbankingOption) {
            String bankCID = ((NetbankingOption) paymentOption).getBankCID();
            if (bankHealth != null && bankHealth.has(bankCID)) {
                JsonObject health = new JsonObject();
                health.add("health", bankHealth.get(bankCID));
                callback.success(new Gson().fromJson(health, PGHealthResponse.class));
                return;
            }
            request.query("bankCID", bankCID);
        }
        send(request, PGHealthResponse.class, callback);
    }

    public void fetchPGHealthForAllBanks() {
        send(request(Request.Method.GET, "/pg/health/banks"), JsonObject.class, new Callback<JsonObject>() {
            @Override
            public void success(JsonObject health) {
                bankHealth = health;
            }

            @Override
            public void error(CitrusError error) {
                // Without it each bank's health is asked for on its own.
            }
        });
    }

    /**
     * Posts the payment JSON; the answer's JSON text goes to the callback as it is.
     */
    public void newMakePayment(String paymentJSON, Callback<String> callback) {
        send(request(Request.Method.POST, "/pg/payment").json(paymentJSON), JsonElement.class,
                new ChainedCallback<JsonElement, String>(callback) {
                    @Override
                    public void success(JsonElement response) {
                        callback.success(response.toString());
                    }
                });
    }
}
