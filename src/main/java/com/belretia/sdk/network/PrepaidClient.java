/*
 * Sends prepaid-wallet requests, each authorised with a token the caller passes; no token is read
 * from storage here and nothing is cached. Each public method builds one request on its own
 * endpoint and hands the typed answer to the callback. The two send-money methods share transfer
 * and differ only in what they put in the recipient field. The validity check is the only call
 * whose answer is reshaped, into a boolean. Wallet pay is the only call that authorises with the
 * pay token held inside the prepaid token, rather than through auth.
 */
package com.belretia.sdk.network;

import android.content.Context;

import com.android.volley.Request;
import com.belretia.mobile.Environment;
import com.belretia.sdk.Callback;
import com.belretia.sdk.CitrusUser;
import com.belretia.sdk.SubscriptionRequest;
import com.belretia.sdk.classes.AccessToken;
import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.classes.CashoutInfo;
import com.belretia.sdk.classes.CitrusPrepaidBill;
import com.belretia.sdk.classes.UpdateSubscriptionRequest;
import com.belretia.sdk.payment.PaymentType;
import com.belretia.sdk.response.CitrusResponse;
import com.belretia.sdk.response.PaymentResponse;
import com.belretia.sdk.response.SubscriptionResponse;
import com.google.gson.JsonObject;

/**
 * The prepaid wallet: balance, activation, wallet pay, transfers, cashout to a bank account and
 * auto-load subscriptions. Each call is authorised with the token the caller passes.
 */
public class PrepaidClient extends Client {

    /**
     * Set once by getInstance and kept for the life of the process.
     */
    private static PrepaidClient mInstance = null;

    private PrepaidClient(Context context, Environment environment) {
        super(context, environment);
    }

    /**
     * Only the first call's context and environment are used; later calls return that instance and
     * ignore their arguments.
     */
    public static synchronized PrepaidClient getInstance(Context context, Environment environment) {
        if (mInstance == null) {
            mInstance = new PrepaidClient(context, environment);
        }
        return mInstance;
    }

    /**
     * Asks the backend, as the merchant, whether the prepaid pay token still holds the scope.
     */
    public void getPrepaymentTokenValidity(AccessToken signUpToken, AccessToken prepaidToken, String scope,
                                           Callback<Boolean> callback) {
        // Authorised as the merchant with signUpToken; the prepaid token only supplies its
        // pay-token string as a parameter, next to the scope being checked.
        send(request(Request.Method.POST, "/oauth/validate").auth(signUpToken)
                .param("token", prepaidToken.getPrepaidPayToken()).param("scope", scope), JsonObject.class,
                new ChainedCallback<JsonObject, Boolean>(callback) {
                    @Override
                    public void success(JsonObject validity) {
                        // Reads the "valid" boolean member of the answer.
                        callback.success(validity.get("valid").getAsBoolean());
                    }
                });
    }

    public void getPrepaidBill(AccessToken prepaidToken, Amount amount, String returnUrl, Callback<CitrusPrepaidBill> callback) {
        // Authorised with the prepaid token; the amount and return URL go in the body.
        send(request(Request.Method.POST, "/prepaid/bill").auth(prepaidToken).fields("amount", amount, "returnUrl", returnUrl),
                CitrusPrepaidBill.class, callback);
    }

    public void getBalance(AccessToken accessToken, Callback<Amount> callback) {
        // A read with no body; the balance comes back as an Amount.
        send(request(Request.Method.GET, "/prepaid/balance").auth(accessToken), Amount.class, callback);
    }

    public void activatePrepaidUser(AccessToken accessToken, Callback<Amount> callback) {
        // Also answers with an Amount, parsed the same way as getBalance.
        send(request(Request.Method.POST, "/prepaid/activate").auth(accessToken), Amount.class, callback);
    }

    /**
     * Pays the bill on citrusCash from the wallet of its user, authorised by the pay token.
     */
    public void newPrepaidPay(AccessToken prepaidToken, PaymentType.CitrusCash citrusCash, Callback<PaymentResponse> callback) {
        // Writes the bearer header by hand from getPrepaidPayToken instead of calling auth, so it
        // is the pay-token string that authorises the payment. The body carries both the bill and
        // the paying user from citrusCash.
        send(request(Request.Method.POST, "/prepaid/pay").header("Authorization", "Bearer " + prepaidToken.getPrepaidPayToken())
                .fields("bill", citrusCash.getPaymentBill(), "user", citrusCash.getCitrusUser()), PaymentResponse.class, callback);
    }

    /**
     * Sends to the user's email id.
     */
    public void sendMoney(AccessToken accessToken, Amount amount, CitrusUser toUser, String message,
                          Callback<PaymentResponse> callback) {
        // The recipient is the user's email id, sent in the same "to" field that
        // sendMoneyToMoblieNo fills with a mobile number.
        transfer(accessToken, amount, toUser.getEmailId(), message, callback);
    }

    public void sendMoneyToMoblieNo(AccessToken accessToken, Amount amount, String mobile, String message,
                                    Callback<PaymentResponse> callback) {
        // Same transfer call; the mobile number goes in the "to" field unchanged.
        transfer(accessToken, amount, mobile, message, callback);
    }

    public void cashout(AccessToken accessToken, CashoutInfo cashoutInfo, Callback<PaymentResponse> callback) {
        // The whole CashoutInfo is sent as the JSON body.
        send(request(Request.Method.POST, "/prepaid/cashout").auth(accessToken).json(cashoutInfo), PaymentResponse.class, callback);
    }

    public void getCashoutInfo(AccessToken accessToken, Callback<CashoutInfo> callback) {
        // Uses the same path as saveCashoutInfo; GET reads the stored details and PUT replaces
        // them.
        send(request(Request.Method.GET, "/prepaid/cashout-info").auth(accessToken), CashoutInfo.class, callback);
    }

    public void saveCashoutInfo(AccessToken accessToken, CashoutInfo cashoutInfo, Callback<CitrusResponse> callback) {
        // Sends the full CashoutInfo as JSON; the answer is only a CitrusResponse status.
        send(request(Request.Method.PUT, "/prepaid/cashout-info").auth(accessToken).json(cashoutInfo),
                CitrusResponse.class, callback);
    }

    public void getActiveSubscriptions(AccessToken prepaidToken, Callback<SubscriptionResponse> callback) {
        // Authorised with the prepaid token, like every subscription call here.
        send(request(Request.Method.GET, "/subscription/active").auth(prepaidToken), SubscriptionResponse.class, callback);
    }

    public void createSubscription(AccessToken prepaidToken, SubscriptionRequest subscriptionRequest,
                                   Callback<SubscriptionResponse> callback) {
        // The SubscriptionRequest is sent whole as the JSON body.
        send(request(Request.Method.POST, "/subscription").auth(prepaidToken).json(subscriptionRequest),
                SubscriptionResponse.class, callback);
    }

    public void deActivateSubscription(AccessToken prepaidToken, String subscriptionSeqNo, Callback<SubscriptionResponse> callback) {
        // The sequence number is placed in the path; for example, "42" gives
        // "/subscription/42/deactivate". The POST has no body.
        send(request(Request.Method.POST, "/subscription/" + subscriptionSeqNo + "/deactivate").auth(prepaidToken),
                SubscriptionResponse.class, callback);
    }

    public void updateSubscriptiontoLowerValue(AccessToken prepaidToken, UpdateSubscriptionRequest subscriptionRequest,
                                               Callback<SubscriptionResponse> callback) {
        // Identical to updateSubscriptiontoHigherValue except for the "/lower" path; the direction
        // is chosen by endpoint, not by a field.
        send(request(Request.Method.PUT, "/subscription/lower").auth(prepaidToken).json(subscriptionRequest),
                SubscriptionResponse.class, callback);
    }

    public void updateSubscriptiontoHigherValue(AccessToken prepaidToken, UpdateSubscriptionRequest subscriptionRequest,
                                                Callback<SubscriptionResponse> callback) {
        // Same body type as the lower-value call; only the "/higher" path differs.
        send(request(Request.Method.PUT, "/subscription/higher").auth(prepaidToken).json(subscriptionRequest),
                SubscriptionResponse.class, callback);
    }

    private void transfer(AccessToken accessToken, Amount amount, String to, String message, Callback<PaymentResponse> callback) {
        // Sends the recipient as "to" whether it is an email id or a mobile number; the message is
        // passed through as given.
        send(request(Request.Method.POST, "/prepaid/transfer").auth(accessToken).fields("amount", amount, "to", to,
                "message", message), PaymentResponse.class, callback);
    }
}
