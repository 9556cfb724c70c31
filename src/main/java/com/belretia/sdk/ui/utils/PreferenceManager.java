/*
 * Stores the UI's auto-load subscription values and the user's bank details in one private
 * SharedPreferences file, reached through a lazily created singleton. Utils.saveSubscriptionValue
 * writes the subscription JSON, load amount, threshold and enable flag together, or clears them
 * when given null. Every setter uses apply, so writes land on disk asynchronously but are visible
 * to later reads straight away.
 */
package com.belretia.sdk.ui.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The UI's saved settings in shared preferences: the user's auto-load subscription and withdraw
 * account. getInstance(Context) must run once (the activity does it) before getInstance().
 */
public class PreferenceManager {

    private static final String PREFS_NAME = "belretia_ui_prefs";
    private static final String AUTO_LOAD_SUBSCRIPTION = "auto_load_subscription";
    private static final String AUTO_LOAD_AMOUNT = "auto_load_amount";
    private static final String AUTO_LOAD_THRESHOLD = "auto_load_threshold";
    private static final String AUTO_LOAD_ENABLE = "auto_load_enable";
    private static final String BANK_HOLDER_NAME = "bank_holder_name";
    private static final String BANK_ACCOUNT_NO = "bank_account_no";
    private static final String BANK_IFSC = "bank_ifsc";

    private static PreferenceManager instance;

    private final SharedPreferences preferences;

    private PreferenceManager(Context context) {
        // Using the application context means the static instance keeps no reference to the
        // activity that created it.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static PreferenceManager getInstance(Context context) {
        // Only the first call creates the instance, and contexts passed on later calls are
        // ignored.
        if (instance == null) {
            instance = new PreferenceManager(context);
        }
        return instance;
    }

    public static PreferenceManager getInstance() {
        // Returns null until getInstance(Context) has run, so any setter called before then throws
        // NullPointerException.
        return instance;
    }

    public String getAutoLoadSubscriptionResponse() {
        return preferences.getString(AUTO_LOAD_SUBSCRIPTION, "");
    }

    public void setAutoLoadSubscriptionResponse(String response) {
        preferences.edit().putString(AUTO_LOAD_SUBSCRIPTION, response).apply();
    }

    public String getAutoLoadAmount() {
        return preferences.getString(AUTO_LOAD_AMOUNT, "");
    }

    public void setAutoLoadAmount(String amount) {
        preferences.edit().putString(AUTO_LOAD_AMOUNT, amount).apply();
    }

    public String getAutoLoadThresholdAmount() {
        return preferences.getString(AUTO_LOAD_THRESHOLD, "");
    }

    public void setAutoLoadThresholdAmount(String amount) {
        preferences.edit().putString(AUTO_LOAD_THRESHOLD, amount).apply();
    }

    public void setAutoLoadEnable(boolean enable) {
        preferences.edit().putBoolean(AUTO_LOAD_ENABLE, enable).apply();
    }

    public void setUserBankDetails(String holderName, String accountNo, String ifsc) {
        // All three bank fields go through one editor, so they are applied together in a single
        // write.
        preferences.edit().putString(BANK_HOLDER_NAME, holderName).putString(BANK_ACCOUNT_NO, accountNo)
                .putString(BANK_IFSC, ifsc).apply();
    }
}
