package com.belretia.sdk.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.belretia.sdk.classes.AccessToken;
import com.google.gson.Gson;

/**
 * The merchant's keys and vanity, and the signed-in user's tokens, which are kept in shared
 * preferences so that a sign-in outlives the process. The sign-up token is fetched when needed.
 */
public class TokenUtils {

    private static final String PREFS_NAME = "belretia_tokens";
    private static final String USER_TOKEN = "user_token";
    private static final String PREPAID_TOKEN = "prepaid_token";

    private static TokenUtils mInstance = null;
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();
    String signupId, signupSecret, signinId, signinSecret, vanity;

    private TokenUtils(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized TokenUtils getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new TokenUtils(context);
        }
        return mInstance;
    }

    public void init(String signupId, String signupSecret, String signinId, String signinSecret, String vanity) {
        this.signupId = signupId;
        this.signupSecret = signupSecret;
        this.signinId = signinId;
        this.signinSecret = signinSecret;
        this.vanity = vanity;
    }

    /**
     * The token of the user last signed in or named, or null.
     */
    AccessToken getUserToken() {
        return gson.fromJson(preferences.getString(USER_TOKEN, null), AccessToken.class);
    }

    /**
     * The token of a full sign-in, with the prepaid pay token if the keys allow it, or null.
     */
    AccessToken getPrepaidToken() {
        return gson.fromJson(preferences.getString(PREPAID_TOKEN, null), AccessToken.class);
    }

    /**
     * A prepaid token of null (a user named but not signed in) drops the previous user's one.
     */
    void saveTokens(AccessToken userToken, AccessToken prepaidToken) {
        preferences.edit().putString(USER_TOKEN, gson.toJson(userToken))
                .putString(PREPAID_TOKEN, prepaidToken != null ? gson.toJson(prepaidToken) : null).apply();
    }

    void clearTokens() {
        preferences.edit().clear().apply();
    }
}
