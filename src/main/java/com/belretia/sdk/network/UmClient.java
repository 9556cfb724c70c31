/*
 * Handles user accounts by sending OAuth token and user-management requests, authorised in one of
 * two ways. Merchant-level calls go through sendAsSignUp, which first fetches a sign-up token by
 * client credentials and then sends the request with it, so each takes two round trips. User calls
 * go through sendAsUser, which reads the user token stored in TokenUtils and fails at once,
 * without a network call, if none is stored. Sign-ins store their token in TokenUtils before the
 * caller is told, and signOut revokes and clears it. citrusUser is held only in memory.
 */
package com.belretia.sdk.network;

import android.content.Context;

import com.android.volley.Request;
import com.belretia.mobile.Environment;
import com.belretia.mobile.OAuth2GrantType;
import com.belretia.sdk.Callback;
import com.belretia.sdk.CitrusUser;
import com.belretia.sdk.classes.AccessToken;
import com.belretia.sdk.classes.CitrusUMResponse;
import com.belretia.sdk.classes.LinkUserExtendedResponse;
import com.belretia.sdk.classes.LinkUserResponse;
import com.belretia.sdk.classes.MemberInfo;
import com.belretia.sdk.network.request.ApiRequest;
import com.belretia.sdk.response.BindUserResponse;
import com.belretia.sdk.response.CitrusError;
import com.belretia.sdk.response.CitrusResponse;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

/**
 * User management: tokens, sign-up and sign-in, profile, mobile, passwords and OTPs. Calls made
 * for a user use the stored user token; calls made for the merchant use a fresh sign-up token.
 */
public class UmClient extends Client {

    /**
     * Set once by getInstance and kept for the life of the process.
     */
    private static UmClient mInstance = null;
    /**
     * This is the TokenUtils singleton, the same instance PgClient holds.
     */
    private final TokenUtils tokenUtils;
    /**
     * Set only through setCitrusUser and cleared by a successful signOut; it is not persisted.
     */
    private CitrusUser citrusUser;

    private UmClient(Context context, Environment environment) {
        super(context, environment);
        tokenUtils = TokenUtils.getInstance(context);
    }

    /**
     * Only the first call's context and environment are used; later calls return that instance and
     * ignore their arguments.
     */
    public static synchronized UmClient getInstance(Context context, Environment environment) {
        if (mInstance == null) {
            mInstance = new UmClient(context, environment);
        }
        return mInstance;
    }

    public void getSignUpToken(Callback<AccessToken> tokenCallback) {
        // The sign-up token is never stored, so every call, including each sendAsSignUp, requests
        // a new one.
        send(tokenRequest("client_credentials", tokenUtils.signupId, tokenUtils.signupSecret), AccessToken.class, tokenCallback);
    }

    /**
     * A token for the named user without a password; it reads the wallet but can't spend from it,
     * so any stored prepaid token of an earlier user is dropped.
     */
    public void getUserNameToken(String userName, Callback<AccessToken> tokenCallback) {
        // Uses the "username" grant with the sign-in keys and no password.
        send(tokenRequest("username", tokenUtils.signinId, tokenUtils.signinSecret).param("username", userName),
                AccessToken.class, new ChainedCallback<AccessToken, AccessToken>(tokenCallback) {
                    @Override
                    public void success(AccessToken accessToken) {
                        // Passing null for the prepaid token makes saveTokens write null, which
                        // SharedPreferences treats as removing the key. getPrepaidToken then
                        // reports that the user is not signed in until a full sign-in.
                        tokenUtils.saveTokens(accessToken, null);
                        callback.success(accessToken);
                    }
                });
    }

    public void getUserNameToken(Callback<AccessToken> tokenCallback) {
        // Sends no request; it answers from storage on the calling thread, or with the "not signed
        // in" error.
        sendStored(tokenUtils.getUserToken(), tokenCallback);
    }

    public void getPrepaidToken(Callback<AccessToken> tokenCallback) {
        sendStored(tokenUtils.getPrepaidToken(), tokenCallback);
    }

    /**
     * The prepaid token, which carries the pay token when the merchant's keys allow wallet pay.
     */
    public void getPrepaidPayToken(Callback<AccessToken> tokenCallback) {
        // Returns the same stored token as getPrepaidToken and does not check that it carries a
        // pay token.
        getPrepaidToken(tokenCallback);
    }

    /**
     * Signs in with a password or OTP; the answer is kept as both the user and the prepaid token.
     */
    public void getUsernameAndPrepaidToken(String username, String password, OAuth2GrantType grantType,
                                           Callback<AccessToken> tokenCallback) {
        // The enum constant's name is sent verbatim as grant_type, so renaming a constant changes
        // what the backend receives.
        signIn(username, password, grantType.name(), tokenCallback);
    }

    public void isCitrusMember(String emailId, String mobileNo, Callback<Boolean> isMemberCallback) {
        // Looks the user up by both email and mobile with a sign-up token and passes on the
        // answer's "member" boolean.
        sendAsSignUp(memberRequest(emailId, mobileNo), JsonObject.class, new ChainedCallback<JsonObject, Boolean>(isMemberCallback) {
            @Override
            public void success(JsonObject member) {
                callback.success(member.get("member").getAsBoolean());
            }
        });
    }

    public void getMemberInfo(String email, String mobile, Callback<MemberInfo> memberInfoCallback) {
        sendAsSignUp(memberRequest(email, mobile), MemberInfo.class, memberInfoCallback);
    }

    public void createUser(String email, String mobile, Callback<String> callback) {
        // Uses the same endpoint as signUp but sends no password; the caller gets only the
        // response message.
        sendAsSignUp(request(Request.Method.POST, "/um/users").fields("email", email, "mobile", mobile),
                CitrusResponse.class, message(callback));
    }

    public void bindUserByMobile(String username, String mobileNo, Callback<BindUserResponse> callback) {
        // The username is sent in the "email" field.
        sendAsSignUp(request(Request.Method.POST, "/um/bind").fields("email", username, "mobile", mobileNo),
                BindUserResponse.class, callback);
    }

    public void linkUserWithOTP(String username, String mobileNo, boolean sendSMSOTP, Callback<LinkUserResponse> callback) {
        // Sends the flag as "sendSmsOtp", next to the email and mobile.
        sendAsSignUp(request(Request.Method.POST, "/um/link").fields("email", username, "mobile", mobileNo,
                "sendSmsOtp", sendSMSOTP), LinkUserResponse.class, callback);
    }

    public void linkUserExtended(String emailID, String mobileNo, Callback<LinkUserExtendedResponse> callback) {
        sendAsSignUp(request(Request.Method.POST, "/um/link/extended").fields("email", emailID, "mobile", mobileNo),
                LinkUserExtendedResponse.class, callback);
    }

    /**
     * Signs in with the email and the password or email OTP, then gives the user the mobile
     * number the link was made with.
     */
    public void linkUserExtendedVerifyEOTPAndUpdateMobile(String emailID, String signInGrantType, String linkUserPassword,
                                                          final LinkUserExtendedResponse linkUserExtendedResponse,
                                                          Callback<CitrusResponse> callback) {
        // The mobile update starts only after the sign-in succeeds, and by then signIn has already
        // stored the token.
        signIn(emailID, linkUserPassword, signInGrantType, new ChainedCallback<AccessToken, CitrusResponse>(callback) {
            @Override
            public void success(AccessToken accessToken) {
                // Uses the new token directly rather than going through sendAsUser. The mobile
                // number comes from the link response, not from a caller argument.
                send(mobileRequest(linkUserExtendedResponse.getMobile()).auth(accessToken), CitrusResponse.class, callback);
            }
        });
    }

    /**
     * Signs in with the mobile number and the code sent to it, by the link's sign-in type.
     */
    public void linkUserExtendedVerifyMobileAndSignIn(LinkUserExtendedResponse linkUserExtendedResponse, String verificationCode,
                                                      Callback<CitrusResponse> callback) {
        // The mobile number serves as the username, and the link response chooses the grant type.
        signIn(linkUserExtendedResponse.getMobile(), verificationCode, linkUserExtendedResponse.getSignInType(),
                new ChainedCallback<AccessToken, CitrusResponse>(callback) {
                    @Override
                    public void success(AccessToken accessToken) {
                        // This success answer is built locally; the token is not passed to the
                        // caller, only stored by signIn.
                        callback.success(new CitrusResponse("User Signed In Successfully.", CitrusResponse.Status.SUCCESSFUL));
                    }
                });
    }

    public void signUp(String email, String mobile, String password, Callback<CitrusResponse> callback) {
        // Uses the same endpoint as createUser, with a password added.
        sendAsSignUp(request(Request.Method.POST, "/um/users").fields("email", email, "mobile", mobile, "password", password),
                CitrusResponse.class, callback);
    }

    public void signUpUser(String email, String mobile, String password, String firstName, String lastName, String sourceType,
                           boolean bMobileVerified, boolean bEmailVerified, Callback<CitrusResponse> callback) {
        // Also uses "/um/users"; the two verified flags are sent as booleans, as the caller states
        // them.
        sendAsSignUp(request(Request.Method.POST, "/um/users").fields("email", email, "mobile", mobile, "password", password,
                "firstName", firstName, "lastName", lastName, "sourceType", sourceType, "mobileVerified", bMobileVerified,
                "emailVerified", bEmailVerified), CitrusResponse.class, callback);
    }

    /**
     * Revokes the user's tokens at the backend and forgets them; false if no one is signed in.
     */
    public void signOut(Callback<Boolean> callback) {
        // Read from storage; this may be a username-only token.
        AccessToken userToken = tokenUtils.getUserToken();
        if (userToken == null) {
            // Answers false at once, without any request, when nothing is stored.
            callback.success(false);
            return;
        }
        send(request(Request.Method.POST, "/oauth/revoke").auth(userToken), CitrusResponse.class,
                new ChainedCallback<CitrusResponse, Boolean>(callback) {
                    @Override
                    public void success(CitrusResponse citrusResponse) {
                        // clearTokens empties the whole preferences file. This happens only on a
                        // successful revoke, so a failed revoke leaves the tokens and citrusUser
                        // in place.
                        tokenUtils.clearTokens();
                        citrusUser = null;
                        callback.success(true);
                    }
                });
    }

    public void resetPassword(String emailId, Callback<CitrusResponse> callback) {
        // Uses the same request as resetUserPassword; only the answer type differs.
        sendAsSignUp(resetRequest(emailId), CitrusResponse.class, callback);
    }

    public void resetUserPassword(String identity, Callback<CitrusUMResponse> callback) {
        // The identity goes in the same "identity" field as resetPassword's email id; the answer
        // is parsed as CitrusUMResponse.
        sendAsSignUp(resetRequest(identity), CitrusUMResponse.class, callback);
    }

    /**
     * Gives the signed-in user a new mobile number, which the backend then verifies by an OTP.
     */
    public void updateMobile(String mobile, Callback<String> callback) {
        // Authorised with the stored user token, which may be one from getUserNameToken(userName)
        // rather than from a password sign-in.
        sendAsUser(mobileRequest(mobile), CitrusResponse.class, message(callback));
    }

    public void verifyMobile(String otp, Callback<String> callback) {
        // The OTP goes to a separate path from the mobile change, so updateMobile and verifyMobile
        // are two separate steps.
        sendAsUser(request(Request.Method.POST, "/um/profile/mobile/verify").fields("otp", otp),
                CitrusResponse.class, message(callback));
    }

    public void getProfileInfo(Callback<CitrusUser> profileCallback) {
        // Does not fill citrusUser; the profile goes only to the callback.
        sendAsUser(request(Request.Method.GET, "/um/profile"), CitrusUser.class, profileCallback);
    }

    public void changePassword(String currentPassword, String newPassword, Callback<CitrusUMResponse> callback) {
        // Both passwords are sent together in one PUT with the stored user token.
        sendAsUser(request(Request.Method.PUT, "/um/password").fields("oldPassword", currentPassword, "newPassword", newPassword),
                CitrusUMResponse.class, callback);
    }

    public void updateProfileInfo(String firstName, String lastName, Callback<CitrusUMResponse> callback) {
        sendAsUser(request(Request.Method.PUT, "/um/profile").fields("firstName", firstName, "lastName", lastName),
                CitrusUMResponse.class, callback);
    }

    /**
     * Has the backend send an OTP of the type ("mobile" or "email") to the user with that email
     * or mobile number.
     */
    public void sendOneTimePassword(String otpType, String source, String identity, Callback<CitrusUMResponse> callback) {
        // Authorised as the merchant, so it works without a signed-in user.
        sendAsSignUp(request(Request.Method.POST, "/um/otp").fields("otpType", otpType, "source", source, "identity", identity),
                CitrusUMResponse.class, callback);
    }

    public CitrusUser getCitrusUser() {
        return citrusUser;
    }

    public void setCitrusUser(CitrusUser citrusUser) {
        this.citrusUser = citrusUser;
    }

    private void signIn(String username, String password, String grantType, Callback<AccessToken> tokenCallback) {
        // Uses the sign-in keys and sends the password or OTP in the "password" parameter,
        // whichever the grant type calls for.
        send(tokenRequest(grantType, tokenUtils.signinId, tokenUtils.signinSecret).param("username", username)
                .param("password", password), AccessToken.class, new ChainedCallback<AccessToken, AccessToken>(tokenCallback) {
            @Override
            public void success(AccessToken accessToken) {
                // Saves the same token as both the user and the prepaid token, overwriting any
                // earlier user's tokens.
                tokenUtils.saveTokens(accessToken, accessToken);
                callback.success(accessToken);
            }
        });
    }

    private ApiRequest tokenRequest(String grantType, String clientId, String clientSecret) {
        // Sends the client id and secret as parameters; callers add the username and password as
        // the grant needs.
        return request(Request.Method.POST, "/oauth/token").param("grant_type", grantType)
                .param("client_id", clientId).param("client_secret", clientSecret);
    }

    private ApiRequest memberRequest(String email, String mobile) {
        // Both identifiers go in the query string of a GET.
        return request(Request.Method.GET, "/um/members").query("email", email).query("mobile", mobile);
    }

    private ApiRequest mobileRequest(String mobile) {
        // Shared by updateMobile, which sends it with the stored token, and
        // linkUserExtendedVerifyEOTPAndUpdateMobile, which sends it with a new sign-in token.
        return request(Request.Method.PUT, "/um/profile/mobile").fields("mobile", mobile);
    }

    private ApiRequest resetRequest(String identity) {
        // Sent with a sign-up token, so no user needs to be signed in.
        return request(Request.Method.POST, "/um/password/reset").fields("identity", identity);
    }

    /**
     * The request waits for the sign-up token, and auth is applied only when it arrives. If the
     * token fetch fails, the request is never sent.
     */
    private <T> void sendAsSignUp(final ApiRequest request, final Type type, Callback<T> callback) {
        getSignUpToken(new ChainedCallback<AccessToken, T>(callback) {
            @Override
            public void success(AccessToken accessToken) {
                send(request.auth(accessToken), type, callback);
            }
        });
    }

    private <T> void sendAsUser(final ApiRequest request, final Type type, Callback<T> callback) {
        // Goes through the stored-token lookup; with no stored user token, the callback gets the
        // "not signed in" error and nothing is sent.
        getUserNameToken(new ChainedCallback<AccessToken, T>(callback) {
            @Override
            public void success(AccessToken accessToken) {
                send(request.auth(accessToken), type, callback);
            }
        });
    }

    /**
     * Runs the callback on the calling thread, before this method returns.
     */
    private static void sendStored(AccessToken accessToken, Callback<AccessToken> tokenCallback) {
        if (accessToken != null) {
            tokenCallback.success(accessToken);
        } else {
            tokenCallback.error(new CitrusError("User is not signed in.", CitrusResponse.Status.FAILED));
        }
    }

    private static Callback<CitrusResponse> message(Callback<String> callback) {
        // Reduces the response to its message string for callers that expect a String.
        return new ChainedCallback<CitrusResponse, String>(callback) {
            @Override
            public void success(CitrusResponse citrusResponse) {
                callback.success(citrusResponse.getMessage());
            }
        };
    }
}
