package com.belretia.sdk.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belretia.mobile.Environment;
import com.belretia.sdk.CitrusClient;
import com.belretia.sdk.ui.activities.CitrusUIActivity;

/**
 * The start a merchant app calls: initCitrusConfig once, then a flow. The flow's result comes back
 * to the merchant's onActivityResult under REQUEST_CODE.
 */
public class CitrusFlowManager {

    public static final int REQUEST_CODE = 3042;

    /**
     * The merchant's URL that writes the bill for an amount.
     */
    public static String billGenerator;
    /**
     * Where the backend returns a wallet load.
     */
    public static String returnURL;

    public static void initCitrusConfig(Context context, String signupId, String signupSecret, String signinId,
                                        String signinSecret, String vanity, Environment environment,
                                        String billUrl, String returnUrl) {
        billGenerator = billUrl;
        returnURL = returnUrl;
        CitrusClient.getInstance(context.getApplicationContext()).init(signupId, signupSecret, signinId, signinSecret, vanity, environment);
    }

    /**
     * Quick pay: the user pays the amount from the wallet, a saved or new card, or net banking.
     */
    public static void startShoppingFlow(Activity activity, String email, String mobile, String amount) {
        start(activity, CitrusUIActivity.FLOW_QUICK_PAY, email, mobile, amount);
    }

    /**
     * The user's wallet: balance, cards, adding and withdrawing money, auto-load.
     */
    public static void startWalletFlow(Activity activity, String email, String mobile) {
        start(activity, CitrusUIActivity.FLOW_WALLET, email, mobile, null);
    }

    private static void start(Activity activity, String flow, String email, String mobile, String amount) {
        Intent intent = new Intent(activity, CitrusUIActivity.class);
        intent.putExtra(CitrusUIActivity.EXTRA_FLOW, flow);
        intent.putExtra(CitrusUIActivity.EXTRA_EMAIL, email);
        intent.putExtra(CitrusUIActivity.EXTRA_MOBILE, mobile);
        intent.putExtra(CitrusUIActivity.EXTRA_AMOUNT, amount);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
