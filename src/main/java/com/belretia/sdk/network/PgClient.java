/*
 * Builds and sends payment-gateway requests through the inherited request and send helpers,
 * turning each JSON answer into a typed object for the caller's callback. The merchant and
 * load-money option fetches also keep their last successful answer in fields, which the two plain
 * getters return without any network call. Saved options go out through toJson, which drops the
 * CVV and adds a "type". fromJson reads that "type" back to pick the option class, and
 * WalletPgClient reuses this mapping. The vanity sent by the merchant calls is read from the
 * shared TokenUtils instance, so it is whatever TokenUtils.init last set, or null before any init.
 */
package com.belretia.sdk.network;

import android.content.Context;

import com.android.volley.Request;
import com.belretia.mobile.Environment;
import com.belretia.sdk.AddCardResponse;
import com.belretia.sdk.Callback;
import com.belretia.sdk.classes.AccessToken;
import com.belretia.sdk.classes.BinServiceResponse;
import com.belretia.sdk.network.request.ApiRequest;
import com.belretia.sdk.payment.CardOption;
import com.belretia.sdk.payment.CitrusCash;
import com.belretia.sdk.payment.CreditCardOption;
import com.belretia.sdk.payment.DebitCardOption;
import com.belretia.sdk.payment.MVCOption;
import com.belretia.sdk.payment.MerchantPaymentOption;
import com.belretia.sdk.payment.NetbankingOption;
import com.belretia.sdk.payment.PaymentOption;
import com.belretia.sdk.response.CitrusResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * The payment gateway: what the merchant accepts, the user's saved payment options, BIN lookup of
 * a saved card and the MOTO payment request. The last merchant and load-money options fetched are
 * kept for getPaymentOption.
 */
public class PgClient extends Client {

    /**
     * One Gson instance serves both toJson and fromJson. Gson instances can be shared between
     * threads.
     */
    private static final Gson GSON = new Gson();
    /**
     * Set once by getInstance and kept for the life of the process.
     */
    private static PgClient mInstance = null;
    private final TokenUtils tokenUtils;
    /**
     * Null until getMerchantPaymentOptions succeeds; each later success replaces it, and a failed
     * fetch leaves the old value in place.
     */
    private MerchantPaymentOption merchantPaymentOption;
    /**
     * Follows the same rule as merchantPaymentOption, but is filled only by
     * getLoadMoneyPaymentOptions.
     */
    private MerchantPaymentOption loadMoneyPaymentOption;

    /**
     * Takes the TokenUtils singleton, so this client reads the same vanity that TokenUtils.init
     * stored for every other client.
     */
    private PgClient(Context context, Environment environment) {
        super(context, environment);
        tokenUtils = TokenUtils.getInstance(context);
    }

    /**
     * Only the first call's context and environment are used; later calls return that instance and
     * ignore their arguments. The synchronized keyword keeps two threads from each building one.
     */
    public static synchronized PgClient getInstance(Context context, Environment environment) {
        if (mInstance == null) {
            mInstance = new PgClient(context, environment);
        }
        return mInstance;
    }

    public void getMerchantPaymentOptions(Callback<MerchantPaymentOption> callback) {
        send(request(Request.Method.GET, "/pg/options/merchant").query("vanity", tokenUtils.vanity), MerchantPaymentOption.class,
                new ChainedCallback<MerchantPaymentOption, MerchantPaymentOption>(callback) {
                    @Override
                    public void success(MerchantPaymentOption paymentOption) {
                        // Stored before the caller is told, so getMerchantPaymentOption already
                        // returns the new value inside the caller's success.
                        merchantPaymentOption = paymentOption;
                        callback.success(paymentOption);
                    }
                });
    }

    public void getLoadMoneyPaymentOptions(Callback<MerchantPaymentOption> callback) {
        send(request(Request.Method.GET, "/pg/options/loadmoney").query("vanity", tokenUtils.vanity), MerchantPaymentOption.class,
                new ChainedCallback<MerchantPaymentOption, MerchantPaymentOption>(callback) {
                    @Override
                    public void success(MerchantPaymentOption paymentOption) {
                        loadMoneyPaymentOption = paymentOption;
                        callback.success(paymentOption);
                    }
                });
    }

    public MerchantPaymentOption getMerchantPaymentOption() {
        return merchantPaymentOption;
    }

    public MerchantPaymentOption getLoadMoneyPaymentOption() {
        return loadMoneyPaymentOption;
    }

    public void getMerchantName(Callback<String> callback) {
        send(request(Request.Method.GET, "/pg/merchant").query("vanity", tokenUtils.vanity), JsonObject.class,
                new ChainedCallback<JsonObject, String>(callback) {
                    @Override
                    public void success(JsonObject merchant) {
                        // Expects the response body to carry a "merchantName" string member; the
                        // caller receives just that string.
                        callback.success(merchant.get("merchantName").getAsString());
                    }
                });
    }

    public void savePaymentOption(AccessToken accessToken, PaymentOption paymentOption, Callback<CitrusResponse> callback) {
        // Uses the same request as saveCard; only the type the answer is parsed into differs
        // (CitrusResponse here, AddCardResponse there).
        send(saveRequest(accessToken, paymentOption), CitrusResponse.class, callback);
    }

    public void saveCard(AccessToken accessToken, PaymentOption paymentOption, Callback<AddCardResponse> callback) {
        send(saveRequest(accessToken, paymentOption), AddCardResponse.class, callback);
    }

    public void deletePaymentOption(AccessToken accessToken, PaymentOption paymentOption, Callback<CitrusResponse> callback) {
        // The option's token becomes the last path segment; for example, token "abc" gives
        // "/pg/options/saved/abc".
        send(request(Request.Method.DELETE, "/pg/options/saved/" + paymentOption.getToken()).auth(accessToken),
                CitrusResponse.class, callback);
    }

    public void setDefaultPaymentOption(AccessToken accessToken, PaymentOption paymentOption, Callback<CitrusResponse> callback) {
        // The token goes in the body, so the backend picks the default option by token alone.
        send(request(Request.Method.PUT, "/pg/options/default").auth(accessToken).fields("token", paymentOption.getToken()),
                CitrusResponse.class, callback);
    }

    public void getBinInfoUsingToken(String token, Callback<BinServiceResponse> callback) {
        send(request(Request.Method.GET, "/bin/token/" + token), BinServiceResponse.class, callback);
    }

    /**
     * The MOTO payment request for the payment JSON, run by ApiExecutor.executeCustomObjectApi.
     */
    public ApiRequest getMotoRequestApi(String paymentJSON) {
        // Only builds the request; nothing is sent here.
        return request(Request.Method.POST, "/pg/moto").json(paymentJSON);
    }

    /**
     * A card or bank as the backend reads it: its Gson fields, without a card's CVV, and its "type".
     */
    static JsonObject toJson(PaymentOption paymentOption) {
        if (paymentOption instanceof CardOption) {
            // Fills in the scheme from the number, so that it is sent.
            ((CardOption) paymentOption).getCardScheme();
        }
        // Gson's default tree leaves out null fields, so unset fields of the option are not sent.
        JsonObject json = GSON.toJsonTree(paymentOption).getAsJsonObject();
        // Removed after conversion, so the CVV never goes out with a saved option.
        json.remove("cardCVV");
        // Any option that is not a CardOption, whatever its class, is tagged "netbanking".
        json.addProperty("type", paymentOption instanceof CardOption ? ((CardOption) paymentOption).getCardType() : "netbanking");
        return json;
    }

    /**
     * An option the backend sent, by its "type".
     */
    static PaymentOption fromJson(JsonObject json) {
        String type = json.get("type").getAsString();
        // Requires a "type" member. For example, "debit" gives DebitCardOption and "mvc" gives
        // MVCOption, while any value not in the list falls through to CitrusCash.
        Class<? extends PaymentOption> optionClass = "credit".equals(type) ? CreditCardOption.class
                : "debit".equals(type) ? DebitCardOption.class : "netbanking".equals(type) ? NetbankingOption.class
                : "mvc".equals(type) ? MVCOption.class : CitrusCash.class;
        return GSON.fromJson(json, optionClass);
    }

    private ApiRequest saveRequest(AccessToken accessToken, PaymentOption paymentOption) {
        // Shared by savePaymentOption and saveCard; the body is the option as toJson shapes it.
        return request(Request.Method.POST, "/pg/options/saved").auth(accessToken).json(toJson(paymentOption));
    }
}
