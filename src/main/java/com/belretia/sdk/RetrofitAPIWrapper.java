/*
 * Routes the SDK's user, wallet and payment calls to separate network clients: user management,
 * payment gateway, wallet PG, BIN lookup, billing, dynamic pricing and prepaid. getInstance builds
 * one shared wrapper bound to the first Context it gets, and init must run before any other call
 * because it fills the client fields, which start out null. Most operations first get a username
 * or prepaid access token from the user-management client, then call the matching client from that
 * callback, and send every failure along the chain to the caller's callback. The wrapper keeps two
 * pieces of state of its own: a prepayment flag, which sign-in flows and the validity check set,
 * sign-out clears, and newPrepaidPay requires; and the net-bank OTP value from the last BIN
 * lookup.
 */
package com.belretia.sdk;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.belretia.mobile.Environment;
import com.belretia.mobile.OAuth2GrantType;
import com.belretia.sdk.classes.AccessToken;
import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.classes.BCCancelResponse;
import com.belretia.sdk.classes.BCResponse;
import com.belretia.sdk.classes.BinServiceResponse;
import com.belretia.sdk.classes.CardBinDetails;
import com.belretia.sdk.classes.CashoutInfo;
import com.belretia.sdk.classes.CitrusPrepaidBill;
import com.belretia.sdk.classes.CitrusUMResponse;
import com.belretia.sdk.classes.LinkUserExtendedResponse;
import com.belretia.sdk.classes.LinkUserResponse;
import com.belretia.sdk.classes.MemberInfo;
import com.belretia.sdk.classes.PGHealthResponse;
import com.belretia.sdk.classes.StructResponsePOJO;
import com.belretia.sdk.classes.UpdateSubscriptionRequest;
import com.belretia.sdk.classes.Utils;
import com.belretia.sdk.dynamicPricing.DynamicPricingRequestType;
import com.belretia.sdk.dynamicPricing.DynamicPricingResponse;
import com.belretia.sdk.network.BillingClient;
import com.belretia.sdk.network.BinServiceClient;
import com.belretia.sdk.network.CitrusBasePgClient;
import com.belretia.sdk.network.DynamicPricingPgClient;
import com.belretia.sdk.network.PgClient;
import com.belretia.sdk.network.PrepaidClient;
import com.belretia.sdk.network.TokenUtils;
import com.belretia.sdk.network.UmClient;
import com.belretia.sdk.network.WalletPgClient;
import com.belretia.sdk.network.request.ApiExecutor;
import com.belretia.sdk.network.request.ApiRequest;
import com.belretia.sdk.otp.NetBankForOTP;
import com.belretia.sdk.payment.CardOption;
import com.belretia.sdk.payment.MerchantPaymentOption;
import com.belretia.sdk.payment.PaymentBill;
import com.belretia.sdk.payment.PaymentOption;
import com.belretia.sdk.payment.PaymentType;
import com.belretia.sdk.response.BindUserResponse;
import com.belretia.sdk.response.CitrusError;
import com.belretia.sdk.response.CitrusResponse;
import com.belretia.sdk.response.PaymentResponse;
import com.belretia.sdk.response.SubscriptionResponse;
import com.belretia.sdk.walletpg.WalletConsumerProfile;
import com.belretia.sdk.walletpg.WalletPGPaymentResponse;
import com.orhanobut.logger.Logger;

import java.util.List;

/**
 * Holds one reference to each network client plus the wrapper's own session state; results are
 * delivered through Callback objects rather than return values, except for the few getters near
 * the end.
 */
public class RetrofitAPIWrapper {

    /**
     * Used both as the Android log tag and as the prefix of the logged method name.
     */
    private static final String TAG = RetrofitAPIWrapper.class.getSimpleName();
    /**
     * The client fields stay null until init runs, so calling any method that uses one before init
     * throws NullPointerException.
     */
    private PgClient volleyPgApi;
    private CitrusBasePgClient citrusBasePgApi;
    private UmClient volleyUmApi;
    private WalletPgClient volleyWalletPgApi;
    private BinServiceClient volleyBinServiceApi;
    private DynamicPricingPgClient volleyDynamicPricingPgApi;
    private BillingClient volleyBillingApi;
    private PrepaidClient volleyPrePaidApi;
    private ApiExecutor volleyApiExecutor;
    /**
     * Starts as UNKNOWN, is replaced by each non-null BIN service response in
     * getBinServiceResponse, and goes back to UNKNOWN only through resetNetBankForOTP.
     */
    private NetBankForOTP netBankForOTP = NetBankForOTP.UNKNOWN;

    /**
     * The one process-wide instance, created lazily by getInstance.
     */
    private static RetrofitAPIWrapper mInstance = null;
    /**
     * Only the Context from the first getInstance call is kept; contexts passed later are ignored.
     */
    private Context context = null;
    /**
     * Set true by the sign-in and link-user flows and by checkPrepaymentTokenValidity; set false
     * by sign-out, resetPrepaymentTokenValidity and a failed server validity check. newPrepaidPay
     * refuses to run while it is false.
     */
    private boolean isPrepaymentTokenValid = false;

    /**
     * Creates the instance under the class lock on first use; any later call returns that same
     * object whatever Context it passes.
     */
    public static RetrofitAPIWrapper getInstance(Context context) {
        if (mInstance == null) {
            synchronized (RetrofitAPIWrapper.class) {
                if (mInstance == null) {
                    mInstance = new RetrofitAPIWrapper(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Stores only the Context; the network clients are obtained later in init, once credentials
     * and environment are known.
     */
    private RetrofitAPIWrapper(Context context) {
        this.context = context;
    }

    /**
     * Passes the credentials and vanity to the TokenUtils instance, then fetches each client for
     * the given environment. Calling init again makes the fields point at whatever the clients'
     * getInstance returns for the new arguments.
     */
    public synchronized void init(String signupId, String signupSecret, String signinId, String signinSecret, String vanity,
                                  Environment environment) {
        TokenUtils tokenUtils = TokenUtils.getInstance(context);
        tokenUtils.init(signupId, signupSecret, signinId, signinSecret, vanity);
        volleyPgApi = PgClient.getInstance(context, environment);
        citrusBasePgApi = CitrusBasePgClient.getInstance(context, environment);
        volleyWalletPgApi = WalletPgClient.getInstance(context, environment);
        volleyUmApi = UmClient.getInstance(context, environment);
        volleyBinServiceApi = BinServiceClient.getInstance(context, environment);
        volleyBillingApi = BillingClient.getInstance(context, environment);
        volleyDynamicPricingPgApi = DynamicPricingPgClient.getInstance(context, environment);
        volleyPrePaidApi = PrepaidClient.getInstance(context, environment);
        // The executor takes no environment; makeMOTOPayment is the only method here that reads
        // this field.
        volleyApiExecutor = ApiExecutor.getInstance(context);
    }

    /**
     * This method and those after it up to linkUserExtended hand their arguments straight to the
     * user-management client, which calls the callback itself; no token is fetched here and the
     * prepayment flag is not changed.
     */
    public synchronized void getSignUpToken(final Callback<AccessToken> tokenCallback) {
        volleyUmApi.getSignUpToken(tokenCallback);
    }

    public synchronized void createUser(final String email, final String mobile, final Callback<String> tokenCallback) {
        volleyUmApi.createUser(email, mobile, tokenCallback);
    }

    public synchronized void getUserNameToken(String userName, final Callback<AccessToken> tokenCallback) {
        volleyUmApi.getUserNameToken(userName, tokenCallback);
    }

    /**
     * Unsynchronized overload that many methods below call first, to get the user's username token
     * before a payment-gateway or prepaid call.
     */
    public void getUserNameToken(final Callback<AccessToken> tokenCallback) {
        volleyUmApi.getUserNameToken(tokenCallback);
    }

    /**
     * The prepaid token fetched here is what the prepaid, cashout, wallet PG and subscription
     * calls in this class pass to their clients.
     */
    public void getPrepaidToken(final Callback<AccessToken> tokenCallback) {
        volleyUmApi.getPrepaidToken(tokenCallback);
    }

    /**
     * Only proceedToPayUsingCitrusCash uses this token; it is checked there for a prepaid pay
     * token before any payment is attempted.
     */
    public void getPrepaidPayToken(Callback<AccessToken> tokenCallback) {
        volleyUmApi.getPrepaidPayToken(tokenCallback);
    }

    public synchronized void isCitrusMember(final String emailId, final String mobileNo, final Callback<Boolean> isMemberCallback) {
        volleyUmApi.isCitrusMember(emailId, mobileNo, isMemberCallback);
    }

    public synchronized void getMemberInfo(final String email, final String mobile, final Callback<MemberInfo> memberInfoCallback) {
        volleyUmApi.getMemberInfo(email, mobile, memberInfoCallback);
    }

    public synchronized void bindUserByMobile(final String username, final String mobileNo, final Callback<BindUserResponse> bindUserResponseCallback) {
        volleyUmApi.bindUserByMobile(username, mobileNo, bindUserResponseCallback);
    }

    @Deprecated
    public synchronized void linkUserWithOTP(String username, String mobileNo,
                                             final boolean sendSMSOTP, final Callback<LinkUserResponse> linkUserResponseCallback) {
        volleyUmApi.linkUserWithOTP(username, mobileNo, sendSMSOTP, linkUserResponseCallback);
    }

    public synchronized void linkUserExtended(final String emailID, String mobileNo,
                                             final Callback<LinkUserExtendedResponse> callback) {
        volleyUmApi.linkUserExtended(emailID, mobileNo, callback);
    }

    /**
     * Wraps the caller's callback. On success it sets the prepayment flag and replaces the
     * server's CitrusResponse with a fixed success message, so the caller never sees the original
     * response. Errors pass through unchanged.
     */
    public void linkUserExtendedVerifyEOTPAndUpdateMobile(final String emailID, String signInGrantType,
                                                   String linkUserPassword, LinkUserExtendedResponse linkUserExtendedResponse,
                                                   final Callback<CitrusResponse> callback) {
        volleyUmApi.linkUserExtendedVerifyEOTPAndUpdateMobile(emailID, signInGrantType, linkUserPassword,
                        linkUserExtendedResponse, new Callback<CitrusResponse>() {
                            @Override
                            public void success(CitrusResponse citrusResponse) {
                                isPrepaymentTokenValid = true;
                                sendResponse(callback, new CitrusResponse("User Signed In Successfully.",
                                     CitrusResponse.Status.SUCCESSFUL));
                            }

                            @Override
                            public void error(CitrusError error) {
                                sendError(callback, error);
                            }
                    });
    }

    /**
     * Same wrapping as the e-mail OTP variant: a verified mobile code counts as a sign-in, so the
     * prepayment flag is set before the caller gets the fixed success response.
     */
    public void linkUserExtendedVerifyMobileAndSignIn(final LinkUserExtendedResponse linkUserExtendedResponse,
                                                   String verificationCode, final Callback<CitrusResponse> callback) {
        volleyUmApi.linkUserExtendedVerifyMobileAndSignIn(linkUserExtendedResponse, verificationCode,
                    new Callback<CitrusResponse>() {
                        @Override
                        public void success(CitrusResponse citrusResponse) {
                            isPrepaymentTokenValid = true;
                            sendResponse(callback, new CitrusResponse("User Signed In Successfully.",
                                    CitrusResponse.Status.SUCCESSFUL));
                        }

                        @Override
                        public void error(CitrusError error) {
                            sendError(callback, error);
                        }
                    });
    }

    /**
     * Creates the account and, only if that succeeds, signs in at once with the same email and
     * password. The caller receives the sign-in result, not the sign-up response; a sign-up error
     * stops the chain before any sign-in.
     */
    @Deprecated
    public synchronized void signUp(final String email, final String mobileNo, final String password,
                                    final Callback<CitrusResponse> citrusResponseCallback) {
        volleyUmApi.signUp(email, mobileNo, password, new Callback<CitrusResponse>() {
            @Override
            public void success(CitrusResponse citrusResponse) {
                signIn(email, password, citrusResponseCallback);
            }

            @Override
            public void error(CitrusError error) {
                sendError(citrusResponseCallback, error);
            }
        });
    }

    @Deprecated
    public synchronized void signIn(final String emailId, String password, final Callback<CitrusResponse> callback) {
        // Plain password sign-in; the OTP variant reuses the same private method with a different
        // grant type.
        signIn(emailId, password, OAuth2GrantType.password, callback);
    }

    /**
     * Runs two steps in order: get the username and prepaid tokens for the credentials and grant
     * type, then activate the prepaid user. The AccessToken from the first step is not read here,
     * because activatePrepaidUser fetches the prepaid token again. A failure at either step goes
     * to the caller and leaves the prepayment flag as it was.
     */
    private synchronized void signIn(final String emailId, final String password, OAuth2GrantType oAuth2GrantType, final Callback<CitrusResponse> citrusResponseCallback) {
        volleyUmApi.getUsernameAndPrepaidToken(emailId, password, oAuth2GrantType, new Callback<AccessToken>() {
            @Override
            public void success(AccessToken accessToken) {
                // The Amount from activation is dropped; its only use is to mark the sign-in as
                // complete.
                activatePrepaidUser(new Callback<Amount>(){
                    @Override
                    public void success(Amount amount) {
                        // The flag is set before the caller is notified, so a prepaid payment
                        // started inside that callback is allowed.
                        isPrepaymentTokenValid = true;
                        sendResponse(citrusResponseCallback, new CitrusResponse("User Signed In Successfully.", CitrusResponse.Status.SUCCESSFUL));
                    }

                    @Override
                    public void error(CitrusError error) {
                        sendError(citrusResponseCallback, error);
                    }
                });
            }

            @Override
            public void error(CitrusError error) {
                sendError(citrusResponseCallback, error);
            }
        });
    }

    public synchronized void signInWithMobileNo(String mobileNo, String password, Callback<CitrusResponse> citrusResponseCallback) {
        // The mobile number takes the place of the email in the same password-grant sign-in.
        signIn(mobileNo, password, citrusResponseCallback);
    }

    public synchronized void signInWithOTP(String emailIdOrMobileNo, String otp, Callback<CitrusResponse> citrusResponseCallback) {
        // The OTP is sent in the password slot, with the onetimepass grant type instead of
        // password.
        signIn(emailIdOrMobileNo, otp, OAuth2GrantType.onetimepass, citrusResponseCallback);
    }

    public synchronized void resetPassword(final String emailId, @NonNull Callback<CitrusResponse> citrusCallback) {
        volleyUmApi.resetPassword(emailId, citrusCallback);
    }

    public synchronized void updateMobile(final String mobile, final Callback<String> umResponseCallback) {
        volleyUmApi.updateMobile(mobile, umResponseCallback);
    }

    public synchronized void verifyMobile(final String otp, final Callback<String> umResponseCallback) {
        volleyUmApi.verifyMobile(otp, umResponseCallback);
    }

    public synchronized void getProfileInfo(Callback<CitrusUser> profileCallback) {
        volleyUmApi.getProfileInfo(profileCallback);
    }

    public synchronized void changePassword(final String currentPassword, final String newPassword, Callback<CitrusUMResponse> changePasswordResponseCallback) {
        volleyUmApi.changePassword(currentPassword, newPassword, changePasswordResponseCallback);
    }

    public synchronized void updateProfileInfo(final String firstName, final String lastName, Callback<CitrusUMResponse> citrusUMResponseCallback) {
        volleyUmApi.updateProfileInfo(firstName, lastName, citrusUMResponseCallback);
    }

    /**
     * Passes the OTP type, source and identity unchanged; which OTP is sent is decided by the
     * user-management client.
     */
    public synchronized void sendOneTimePassword(final String otpType, final String source, final String identity, Callback<CitrusUMResponse> umResponseCallback) {
        volleyUmApi.sendOneTimePassword(otpType, source, identity, umResponseCallback);
    }

    public synchronized void resetUserPassword(String identity,
                                               @NonNull Callback<CitrusUMResponse> callback) {
        volleyUmApi.resetUserPassword(identity, callback);
    }

    /**
     * Same pattern as signUp. The mobile number, names, source type and verification flags are
     * used only to create the account, and the follow-up sign-in uses just the email and password.
     */
    public synchronized void signUpUser(final String email, String mobile, final String password, final String firstName, final String lastName,
                                        final String sourceType, final boolean bMobileVerified, final boolean bEmailVerified, final Callback<CitrusResponse> citrusResponseCallback) {
        volleyUmApi.signUpUser(email, mobile, password, firstName, lastName, sourceType, bMobileVerified, bEmailVerified, new Callback<CitrusResponse>() {
            @Override
            public void success(CitrusResponse citrusResponse) {
                signIn(email, password, citrusResponseCallback);
            }

            @Override
            public void error(CitrusError error) {
                sendError(citrusResponseCallback, error);
            }
        });
    }

    /**
     * Clears the prepayment flag only when the server confirms the sign-out. A false result and a
     * network error both become the same generic failure, and the original error is discarded.
     */
    public synchronized void signOut(final Callback<CitrusResponse> citrusResponseCallback) {
        volleyUmApi.signOut(new Callback<Boolean>() {
            @Override
            public void success(Boolean signedOut) {
                if(signedOut) {
                    resetPrepaymentTokenValidity();
                    sendResponse(citrusResponseCallback, new CitrusResponse("User Logged Out Successfully.", CitrusResponse.Status.SUCCESSFUL));

                } else {
                    // Both failure paths call the callback directly instead of using sendError, so
                    // the callback must not be null here.
                    citrusResponseCallback.error(new CitrusError("Failed to logout.", CitrusResponse.Status.FAILED));
                }
            }

            @Override
            public void error(CitrusError error) {
                citrusResponseCallback.error(new CitrusError("Failed to logout.", CitrusResponse.Status.FAILED));
            }
        });
    }

    /**
     * Clears only the local flag and makes no network call; newPrepaidPay then refuses until a
     * sign-in or checkPrepaymentTokenValidity sets the flag again.
     */
    public synchronized void resetPrepaymentTokenValidity() {
        isPrepaymentTokenValid = false;
    }

    /**
     * Chains three steps: get the sign-up token, get the prepaid token, then, if the prepaid token
     * has a pay token, ask the prepaid client whether it is still valid. An error while fetching
     * either token is forwarded and leaves the flag unchanged; only the server check itself can
     * clear it.
     */
    public synchronized void checkPrepaymentTokenValidity(final Callback<Boolean> tokenValidityCallback) {
        getSignUpToken(new Callback<AccessToken>() {
            @Override
            public void success(final AccessToken signUpToken) {
                getPrepaidToken(new Callback<AccessToken>() {
                    @Override
                    public void success(AccessToken prepaidToken) {
                        if(prepaidToken.hasPrepaidPayToken()) {
                            // check validity of the prepaid pay token
                            volleyPrePaidApi.getPrepaymentTokenValidity(signUpToken, prepaidToken,
                                    "prepaid_merchant_pay", new Callback<Boolean>() {
                                        @Override
                                        public void success(Boolean valid) {
                                            // The server's answer sets the flag and is passed
                                            // on to the caller.
                                            isPrepaymentTokenValid = Boolean.TRUE.equals(valid);
                                            // The raw Boolean is forwarded, so a null answer
                                            // reaches the caller as null even though the flag has
                                            // been set to false.
                                            sendResponse(tokenValidityCallback, valid);
                                        }
                                        @Override
                                        public void error(final CitrusError error) {
                                            // A failed server check clears the flag, unlike failed
                                            // token fetches, which leave it unchanged.
                                            isPrepaymentTokenValid = false;
                                            sendError(tokenValidityCallback, error);
                                        }
                                    });
                        } else {
                            // If the prepaid token carries no pay token, the flag is set to true
                            // and reported without contacting the server.
                            isPrepaymentTokenValid = true;
                            sendResponse(tokenValidityCallback, true);
                        }
                    }

                    @Override
                    public void error(CitrusError error) {
                        sendError(tokenValidityCallback, error);
                    }
                });

            }

            @Override
            public void error(CitrusError error) {
                sendError(tokenValidityCallback, error);
            }
        });
    }

    /**
     * Fetches the prepaid token and asks for a bill for the given amount and return URL. Both
     * results go through sendResponse and sendError, so a null callback is skipped rather than
     * called.
     */
    public synchronized void getPrepaidBill(final Amount amount, final String returnUrl, final Callback<CitrusPrepaidBill> billCallback) {

        volleyUmApi.getPrepaidToken(new Callback<AccessToken>() {
            @Override
            public void success(AccessToken prepaidToken) {
                volleyPrePaidApi.getPrepaidBill(prepaidToken, amount, returnUrl, new Callback<CitrusPrepaidBill>() {
                    @Override
                    public void success(CitrusPrepaidBill citrusPrepaidBill) {
                        sendResponse(billCallback, citrusPrepaidBill);
                    }

                    @Override
                    public void error(CitrusError error) {
                        sendError(billCallback, error);
                    }
                });
            }

            @Override
            public void error(CitrusError error) {
                sendError(billCallback, error);
            }
        });
    }

    /**
     * Uses the username token rather than the prepaid token. The caller's callback goes straight
     * to the prepaid client, so only a token failure is reported from this class.
     */
    public synchronized void getBalance(final Callback<Amount> balanceCallback) {
        getUserNameToken(new Callback<AccessToken>() {
            @Override
            public void success(AccessToken accessToken) {
                volleyPrePaidApi.getBalance(accessToken, balanceCallback);
            }

            @Override
            public void error(CitrusError error) {
                sendError(balanceCallback, error);
            }
        });
    }

    /**
     * The prepaid token is fetched first, and the caller's callback goes straight to the prepaid
     * client, which reports the resulting balance or error.
     */
    public synchronized void activatePrepaidUser(final Callback<Amount> balanceCallback) {
        getPrepaidToken(new Callback<AccessToken>() {
            @Override
            public void success(AccessToken accessToken) {
                volleyPrePaidApi.activatePrepaidUser(accessToken, balanceCallback);
            }

            @Override
            public void error(CitrusError error) {
                sendError(balanceCallback, error);
            }
        });
    }

    /**
     * Pays from the prepaid balance in stages: check the prepayment flag, pick the amount, confirm
     * the balance is enough, fetch a bill if none is attached, then pay. For example, with a bill
     * for 100 and a balance of 80, the caller gets the insufficient-balance error, and no bill
     * fetch or payment is made.
     */
    public synchronized void newPrepaidPay(final PaymentType.CitrusCash citrusCash, final Callback<PaymentResponse> paymentResponseCallback) {

        if(isPrepaymentTokenValid) {
            // An attached bill's amount takes priority over the amount set on citrusCash; the bare
            // amount is used only when no bill is present.
            Amount amountToBePaid = null;
            if(citrusCash.getPaymentBill() != null) {
                amountToBePaid = citrusCash.getPaymentBill().getAmount();
            } else {
                amountToBePaid = citrusCash.getAmount();
            }
            final Amount transactionAmount = amountToBePaid;
            // The balance check reads the balance with the username token, while the payment
            // itself later uses the prepaid pay token.
            isEnoughPrepaidBalance(transactionAmount, new Callback<Boolean>() {
                @Override
                public void success(Boolean sufficientBalance) {
                    if (sufficientBalance) {
                        if (citrusCash.getPaymentBill() != null) {
                            proceedToPayUsingCitrusCash(citrusCash, paymentResponseCallback);
                        } else {
                            //get bill
                            // The bill is fetched without a request signature and stored on
                            // citrusCash. This means proceedToPayUsingCitrusCash always sees a
                            // non-null bill.
                            getBill(citrusCash.getUrl(), citrusCash.getAmount(), null, new Callback<PaymentBill>() {
                                @Override
                                public void success(PaymentBill paymentBill) {
                                    // The fetched bill is stored on the caller's citrusCash
                                    // object, so it stays attached after this call returns.
                                    citrusCash.setPaymentBill(paymentBill);
                                    proceedToPayUsingCitrusCash(citrusCash, paymentResponseCallback);
                                }

                                @Override
                                public void error(CitrusError error) {
                                    sendError(paymentResponseCallback, error);
                                }
                            });
                        }
                    } else {
                        sendError(paymentResponseCallback, new CitrusError("The balance in your Citrus Cash account is insufficient. Please load money.", CitrusResponse.Status.FAILED));
                    }
                }

                @Override
                public void error(CitrusError error) {
                    sendError(paymentResponseCallback, error);
                }
            });
        } else {
            // Without a valid prepayment flag the payment is refused at once, with no balance
            // check or network call.
            Logger.d("User's cookie has expired. Please signin");
            sendError(paymentResponseCallback, new CitrusError("User's cookie has expired. Please signin.",
                    CitrusResponse.Status.FAILED));
        }
    }

    /**
     * Gets the prepaid pay token and fills in the paying user if none is set, then submits the
     * payment. This needs citrusCash to carry a bill, which both branches of newPrepaidPay make
     * sure of before calling here.
     */
    private void proceedToPayUsingCitrusCash(final PaymentType.CitrusCash citrusCash, final Callback<PaymentResponse> paymentResponseCallback) {

        getPrepaidPayToken(new Callback<AccessToken>() {
            @Override
            public void success(AccessToken prepaidToken) {
                if(citrusCash.getCitrusUser() == null) {
                    // Falls back to the user held by the user-management client, which
                    // fetchConsumerProfile keeps up to date.
                    citrusCash.setCitrusUser(getCitrusUser());
                }

                if(prepaidToken.hasPrepaidPayToken()) {
                    // Only a token that carries a prepaid pay token can make this payment;
                    // otherwise the caller gets the access-denied error below.
                    volleyPrePaidApi.newPrepaidPay(prepaidToken, citrusCash, new Callback<PaymentResponse>() {
                        @Override
                        public void success(PaymentResponse paymentResponse) {
                            sendResponse(paymentResponseCallback, paymentResponse);
                            // The response is also posted in the background to the bill's return
                            // URL, after the caller has been notified.
                            Utils.sendResponseToReturnUrlAsync(context, citrusCash.getPaymentBill().getReturnUrl(), paymentResponse);
                        }

                        @Override
                        public void error(CitrusError error) {
                            sendError(paymentResponseCallback, error);
                        }
                    });
                } else {
                    Logger.d("Please contact our dev support and configure your signup & signin keys to access this API");
                    sendError(paymentResponseCallback, new CitrusError("Access denied. Please configure your keys for Prepaid Pay.",
                            CitrusResponse.Status.FAILED));
                }
            }

            @Override
            public void error(CitrusError error) {
                sendError(paymentResponseCallback, error);
            }
        });
    }

    /**
     * Compares the two amounts as doubles, so a balance equal to the amount is enough. For
     * example, a balance of 50.00 against 50.00 gives true, and 49.99 against 50.00 gives false.
     */
    private void isEnoughPrepaidBalance(final Amount transactionAmount, final Callback<Boolean> isEnoughBalanceCallback) {
        getBalance(new Callback<Amount>() {
            @Override
            public void success(Amount userBalance) {
                if (userBalance.getValueAsDouble() >= transactionAmount.getValueAsDouble()) {
                    sendResponse(isEnoughBalanceCallback, true);
                } else {
                    sendResponse(isEnoughBalanceCallback, false);
                }
            }

            @Override
            public void error(CitrusError error) {
                sendError(isEnoughBalanceCallback, error);
            }
        });
    }

    /**
     * No local checks on amount or recipient; the prepaid client gets the caller's callback
     * directly.
     */
    public synchronized void sendMoney(final Amount amount, final CitrusUser toUser, final String message, final Callback<PaymentResponse> responseCallback) {
        getPrepaidToken(new Callback<AccessToken>() {
            @Override
            public void success(AccessToken accessToken) {
                volleyPrePaidApi.sendMoney(accessToken, amount, toUser, message, responseCallback);
            }

            @Override
            public void error(CitrusError error) {
                sendError(responseCallback, error);
            }
        });
    }

    /**
     * Checks the amount before any network call: a null amount or empty value fails first, then
     * the value must parse above zero. For example, "0" and "-5" both fail the second check.
     */
    public synchronized void sendMoneyToMoblieNo(final Amount amount, final String mobile, final String message, final Callback<PaymentResponse> responseCallback) {
        if (amount == null || TextUtils.isEmpty(amount.getValue())) {
            sendError(responseCallback, new CitrusError("Amount should be not null or blank.", CitrusResponse.Status.FAILED));
            return;
        }
        // Written as a negated comparison, so any value for which the comparison is false, NaN
        // included, is rejected.
        if (!(amount.getValueAsDouble() > 0)) {
            sendError(responseCallback, new CitrusError("Amount should be greater than 0", CitrusResponse.Status.FAILED));
            return;
        }
        getPrepaidToken(new Callback<AccessToken>() {
            @Override
            public void success(AccessToken accessToken) {
                volleyPrePaidApi.sendMoneyToMoblieNo(accessToken, amount, mobile, message, responseCallback);
            }

            @Override
            public void error(CitrusError error) {
                sendError(responseCallback, error);
            }
        });
    }

    public synchronized void cashout(@NonNull final CashoutInfo cashoutInfo, final Callback<PaymentResponse> callback) {
        if (cashoutInfo == null || !cashoutInfo.validate()) {
            sendError(callback, new CitrusError("Please make sure amount, accountNo, accountHolderName and ifscCode are not null or empty.", CitrusResponse.Status.FAILED));
            return;
        }
        final Amount amount = cashoutInfo.getAmount();
        if (amount == null || TextUtils.isEmpty(amount.getValue())) {
            sendError(callback, new CitrusError("Amount should be not null or blank.", CitrusResponse.Status.FAILED));
            return;
        }
        if (!(amount.getValueAsDouble() > 0)) {
            sendError(callback, new CitrusError("Amount should be greater than 0", CitrusResponse.Status.FAILED));
            return;
        }
        getPrepaidToken(new Callback<AccessToken>() {
            @Override
            public void success(AccessToken accessToken) {
                volleyPrePaidApi.cashout(accessToken, cashoutInfo, callback);
            }

            @Override
            public void error(CitrusError error) {
                sendError(callback, error);
            }
        });
    }

    /**
     * Reads the stored cashout details with the prepaid token; there are no local checks.
     */
    public synchronized void getCashoutInfo(final Callback<CashoutInfo> callback) {
        getPrepaidToken(new Callback<AccessToken>() {
            @Override
            public void success(AccessToken accessToken) {
                volleyPrePaidApi.getCashoutInfo(accessToken, callback);
            }
            @Override
            public void error(CitrusError error) {
                sendError(callback, error);
            }
        });
    }

    /**
     * Unlike cashout, saving does no local validation of the cashout details before the prepaid
     * call.
     */
    public synchronized void saveCashoutInfo(final CashoutInfo cashoutInfo, final Callback<CitrusResponse> callback) {
        getPrepaidToken(new Callback<AccessToken>() {
            @Override
            public void success(AccessToken accessToken) {
                volleyPrePaidApi.saveCashoutInfo(accessToken, cashoutInfo, callback);
            }
            @Override
            public void error(CitrusError error) {
                sendError(callback, error);
            }
        });
    }

    /**
     * Logs at verbose level, then delegates without fetching a token.
     */
    public synchronized void getMerchantPaymentOptions(final Callback<MerchantPaymentOption> paymentOptionsCallback) {
        Log.v(TAG, TAG + ".getMerchantPaymentOptions() ");
        volleyPgApi.getMerchantPaymentOptions(paymentOptionsCallback);
    }

    public synchronized void getLoadMoneyPaymentOptions(final Callback<MerchantPaymentOption> paymentOptionsCallback) {
        volleyPgApi.getLoadMoneyPaymentOptions(paymentOptionsCallback);
    }

    /**
     * Gets the username token, then loads the merchant payment options, then fetches the consumer
     * profile. The merchant options result is not used here, and either outcome moves on to the
     * profile fetch, which gets the token again.
     */
    public synchronized void getWallet(final Callback<List<PaymentOption>> paymentOptionsCallback) {
        Log.v(TAG, TAG + ".getWallet() ");
        getUserNameToken(new Callback<AccessToken>() {
            @Override
            public void success(AccessToken accessToken) {
                volleyPgApi.getMerchantPaymentOptions(new Callback<MerchantPaymentOption>() {
                    @Override
                    public void success(MerchantPaymentOption merchantPaymentOption) {
                        fetchConsumerProfile(paymentOptionsCallback);
                    }

                    @Override
                    public void error(CitrusError error) {
                        // fetch the profile even if the merchant payment options could not be loaded
                        fetchConsumerProfile(paymentOptionsCallback);
                    }
                });
            }

            @Override
            public void error(CitrusError error) {
                sendError(paymentOptionsCallback, error);
            }
        });
    }

    public synchronized void getWalletWithDefaultBank(final Callback<List<PaymentOption>> paymentOptionsCallback,
                                                      BankCID defaultBank) {
        getWallet(paymentOptionsCallback);
    }

    /**
     * Gets the username token and asks the wallet PG client for the consumer profile, sending a
     * fixed Amount of "1". A non-null profile supplies both the stored CitrusUser and the payment
     * option list returned to the caller.
     */
    public synchronized void fetchConsumerProfile(final Callback<List<PaymentOption>> paymentOptionsCallback) {
        getUserNameToken(new Callback<AccessToken>() {
            @Override
            public void success(AccessToken accessToken) {
                volleyWalletPgApi.fetchConsumerProfile(new Amount("1"), accessToken, new Callback<WalletConsumerProfile>() {
                    @Override
                    public void success(WalletConsumerProfile walletConsumerProfile) {
                        if (walletConsumerProfile != null) {
                            // The user is stored before the caller is notified, so getCitrusUser
                            // called inside the callback already returns the new user.
                            setCitrusUser(walletConsumerProfile.getCitrusUser());
                            sendResponse(paymentOptionsCallback, walletConsumerProfile.getPaymentOptionList());
                        } else {
                            sendError(paymentOptionsCallback, new CitrusError("Unable to fetch wallet",
                                    CitrusResponse.Status.FAILED));
                        }

                    }

                    @Override
                    public void error(CitrusError error) {
                        sendError(paymentOptionsCallback, error);
                    }
                });
            }

            @Override
            public void error(CitrusError error) {
                sendError(paymentOptionsCallback, error);
            }
        });
    }

    /**
     * A null option fails at once. A CardOption must pass validateForSaveCard, and its failure
     * reasons become the error message. Other option types are not checked locally before the
     * username token is fetched and the PG client is called.
     */
    public synchronized void savePaymentOption(final PaymentOption paymentOption, final Callback<CitrusResponse> responseCitrusCallback) {

        if (paymentOption != null) {
            if (paymentOption instanceof CardOption && !((CardOption) paymentOption).validateForSaveCard()) {
                sendError(responseCitrusCallback, new CitrusError(
                        ((CardOption) paymentOption).getCardValidityFailureReasonsForSaveCard(), CitrusResponse.Status.FAILED));
            } else {
                getUserNameToken(new Callback<AccessToken>() {
                    @Override
                    public void success(AccessToken accessToken) {
                        volleyPgApi.savePaymentOption(accessToken, paymentOption, responseCitrusCallback);
                    }

                    @Override
                    public void error(CitrusError error) {
                        sendError(responseCitrusCallback, error);
                    }
                });
            }
        } else {
            sendError(responseCitrusCallback, new CitrusError("PaymentOption is null.", CitrusResponse.Status.FAILED));
        }
    }

    /**
     * Unlike savePaymentOption, nothing is checked locally; the PG client gets the option and the
     * caller's callback as given.
     */
    public synchronized void saveCard(final PaymentOption paymentOption, final Callback<AddCardResponse> callback) {
        getUserNameToken(new Callback<AccessToken>() {
            @Override
            public void success(AccessToken accessToken) {
                volleyPgApi.saveCard(accessToken, paymentOption, callback);
            }

            @Override
            public void error(CitrusError error) {
                sendError(callback, error);
            }
        });
    }

    public synchronized void deletePaymentOption(final PaymentOption paymentOption, final Callback<CitrusResponse> responseCallback) {
        getUserNameToken(new Callback<AccessToken>() {
            @Override
            public void success(AccessToken accessToken) {
                volleyPgApi.deletePaymentOption(accessToken, paymentOption, responseCallback);
            }

            @Override
            public void error(CitrusError error) {
                sendError(responseCallback, error);
            }
        });
    }

    public synchronized void setDefaultPaymentOption(final PaymentOption defaultPaymentOption, final Callback<CitrusResponse> citrusResponseCallback) {
        getUserNameToken(new Callback<AccessToken>() {
            @Override
            public void success(AccessToken accessToken) {
                volleyPgApi.setDefaultPaymentOption(accessToken, defaultPaymentOption, citrusResponseCallback);
            }

            @Override
            public void error(CitrusError error) {
                sendError(citrusResponseCallback, error);
            }
        });
    }

    /**
     * Public entry point; the lookup rules are in getBinServiceResponse.
     */
    public synchronized void getBINDetails(CardOption cardOption, final Callback<BinServiceResponse> callback) {
        getBinServiceResponse(cardOption, callback);
    }

    /**
     * Prefers the card's token, which is looked up through the PG client. Without a token it sends
     * the first six digits to the BIN service. A null card, or a number too short to give six
     * digits, produces the generic error without a network call.
     */
    private void getBinServiceResponse(CardOption cardOption, final Callback<BinServiceResponse> callback) {
        if (cardOption != null) {
            String cardNumber = cardOption.getCardNumber();
            String firstSixDigits = "";
            String token = "";

            if (!TextUtils.isEmpty(cardOption.getToken())) {
                token = cardOption.getToken();
            } else {
                // Only numbers longer than six characters are cut. For example, "4111111111111111"
                // gives "411111", while an exactly six-character number gives "", which leads to
                // the error branch.
                firstSixDigits = cardNumber.length() > 6 ? cardNumber.substring(0, 6) : "";
            }

            Callback<BinServiceResponse> callbackBinService = new Callback<BinServiceResponse>() {
                @Override
                public void success(BinServiceResponse binServiceResponse) {
                    if (binServiceResponse != null) {
                        // Each non-null response replaces the stored net-bank OTP value, which
                        // getNetBankForOTP then returns.
                        netBankForOTP = binServiceResponse.getNetBankForOTP();
                    }
                    sendResponse(callback, binServiceResponse);
                }

                @Override
                public void error(CitrusError error) {
                    // The service's own error is dropped and the same generic message is reported
                    // instead.
                    sendError(callback, new CitrusError("Unable to get BIN Details", CitrusResponse.Status.FAILED));
                }
            };

            if (!TextUtils.isEmpty(firstSixDigits)) {
                volleyBinServiceApi.getBinInfo(firstSixDigits, callbackBinService);
            } else if (!TextUtils.isEmpty(token)) {
                volleyPgApi.getBinInfoUsingToken(token, callbackBinService);
            } else {
                sendError(callback, new CitrusError("Unable to get BIN Details", CitrusResponse.Status.FAILED));
            }
        } else {
            sendError(callback, new CitrusError("Unable to get BIN Details", CitrusResponse.Status.FAILED));
        }
    }

    public synchronized void getCardType(String firstSixDigits, final Callback<CardBinDetails> cardDetailsCallback) {
        // The caller's digits are passed as given, and this lookup does not change netBankForOTP.
        volleyBinServiceApi.getCardType(firstSixDigits, cardDetailsCallback);
    }

    /**
     * requestSignature may be null; newPrepaidPay calls this with null.
     */
    public synchronized void getBill(String billUrl, Amount amount, String requestSignature, final Callback<PaymentBill> paymentBillCallback) {
        volleyBillingApi.getBill(billUrl, amount, requestSignature, paymentBillCallback);
    }

    public synchronized void getPGHealth(PaymentOption paymentOption, final Callback<PGHealthResponse> callback) {
        citrusBasePgApi.getPGHealth(paymentOption, callback);
    }

    /**
     * Package-private, unsynchronized and without a callback; it only starts the health fetch in
     * the base PG client.
     */
    void fetchPGHealthForAllBanks() {
        citrusBasePgApi.fetchPGHealthForAllBanks();
    }

    /**
     * This overload also hands the billing client, together with the settlement bill URL, to the
     * dynamic pricing client; the overload below takes a PaymentBill already loaded and passes no
     * billing client.
     */
    public synchronized void performDynamicPricing(@NonNull DynamicPricingRequestType dynamicPricingRequestType,
                                                   @NonNull String settlementBillURL,
                                                   @NonNull final Callback<DynamicPricingResponse> dynamicPricingResponseCallback) {
        volleyDynamicPricingPgApi.performDynamicPricing(volleyBillingApi, dynamicPricingRequestType,
                settlementBillURL, dynamicPricingResponseCallback);
    }

    public synchronized void performDynamicPricing(@NonNull DynamicPricingRequestType dynamicPricingRequestType,
                                                   @NonNull PaymentBill paymentBill,
                                                   @NonNull final Callback<DynamicPricingResponse> dynamicPricingResponseCallback) {
        volleyDynamicPricingPgApi.performDynamicPricing(dynamicPricingRequestType, paymentBill,
                dynamicPricingResponseCallback);
    }

    /**
     * The PG client builds the request from the JSON, and the executor runs it against that same
     * client; both come from init.
     */
    public synchronized void makeMOTOPayment(final String paymentJSON, Callback<StructResponsePOJO> callback) {
        Log.i(TAG, TAG + ".makeMOTOPayment() ");
        ApiRequest apiRequest = volleyPgApi.getMotoRequestApi(paymentJSON);
        volleyApiExecutor.executeCustomObjectApi(volleyPgApi, apiRequest, callback);
    }


    public synchronized void newMakePayment(final String paymentJSON, final Callback<String> responseCallback) {
        // Sent through the base PG client without fetching a token first.
        citrusBasePgApi.newMakePayment(paymentJSON, responseCallback);
    }

    /**
     * The wallet PG payment is sent with the prepaid token, not the username token.
     */
    public synchronized void makeWalletPGPayment(final String walletPGPaymentJSON, final Callback<WalletPGPaymentResponse> walletPGPaymentResponseCallback) {

        getPrepaidToken(new Callback<AccessToken>() {
            @Override
            public void success(AccessToken accessToken) {
                volleyWalletPgApi.makeWalletPGPayment(accessToken, walletPGPaymentJSON, walletPGPaymentResponseCallback);
            }

            @Override
            public void error(CitrusError error) {
                sendError(walletPGPaymentResponseCallback, error);
            }
        });
    }

    public synchronized void getMerchantName(@NonNull Callback<String> callback) {
        volleyPgApi.getMerchantName(callback);
    }

    /**
     * returns payment options based on payment type
     */
    public synchronized MerchantPaymentOption getPaymentOption(PaymentType paymentType) {
        // Synchronous: returns the option set the PG client already holds. LoadMoney gets the
        // load-money set, and any other type gets the merchant set, including null, since
        // instanceof is false for null.
        if (paymentType instanceof PaymentType.LoadMoney) {
            return volleyPgApi.getLoadMoneyPaymentOption();
        }
        return volleyPgApi.getMerchantPaymentOption();
    }

    public NetBankForOTP getNetBankForOTP() {
        // The value from the most recent successful BIN lookup, or UNKNOWN if none has happened
        // since start or the last reset.
        return netBankForOTP;
    }

    public CitrusUser getCitrusUser() {
        // The user-management client holds the user; fetchConsumerProfile updates it through
        // setCitrusUser.
        return volleyUmApi.getCitrusUser();
    }

    private void setCitrusUser(CitrusUser citrusUser) {
        volleyUmApi.setCitrusUser(citrusUser);
    }

    public void resetNetBankForOTP() {
        netBankForOTP = NetBankForOTP.UNKNOWN;
    }

    private <T> void sendResponse(Callback<T> callback, T response) {
        // Skips a null callback. Methods that pass the caller's callback straight to a client do
        // not go through this check.
        if (callback != null) {
            callback.success(response);
        }
    }

    private <T> void sendError(Callback<T> callback, CitrusError sdkError) {
        // Same null check as sendResponse, for the error path.
        if (callback != null) {
            callback.error(sdkError);
        }
    }

    public void cancelAllRequests() {
        // Gets the executor through ApiExecutor.getInstance instead of the volleyApiExecutor
        // field, so this method does not read that field.
        ApiExecutor.getInstance(context).cancelAllApiRequests();
    }

    public void makeBlazeCardPayment(String paymentJSON, Callback<BCResponse> callback) {
        // no-op
    }

    public void makeBlazeCardTokenizedPayment(String paymentJSON, Callback<BCResponse> callback) {
        // no-op
    }

    public void getBlazeCardPaymentOptions(String vanity, Callback<List<String>> callback) {
        // no-op
    }

    public void cancelBCTransaction(String cancelPaymentJSON, Callback<BCCancelResponse> callback) {
        // no-op
    }


    /**
     * The subscription methods from here on are not synchronized. Each one fetches the prepaid
     * token and passes the caller's callback straight to the prepaid client, which reports success
     * and server errors itself.
     */
    public void getActiveSubscriptions(final Callback<SubscriptionResponse> subscriptionResponseCallback){
        getPrepaidToken(new Callback<AccessToken>() {
            @Override
            public void success(AccessToken prepaidToken) {
                volleyPrePaidApi.getActiveSubscriptions(prepaidToken, subscriptionResponseCallback);
            }

            @Override
            public void error(CitrusError error) {
                sendError(subscriptionResponseCallback, error);
            }
        });
    }

    /**
     * The sequence number is passed as given, with no local checks.
     */
    public void deActivateSubscription(final String subscriptionSeqNo,
                                       final Callback<SubscriptionResponse> subscriptionResponseCallback){
        getPrepaidToken(new Callback<AccessToken>() {
            @Override
            public void success(AccessToken prepaidToken) {
                volleyPrePaidApi.deActivateSubscription(prepaidToken, subscriptionSeqNo,
                        subscriptionResponseCallback);
            }

            @Override
            public void error(CitrusError error) {
                sendError(subscriptionResponseCallback, error);
            }
        });
    }

    /**
     * The SubscriptionRequest goes to the prepaid client's createSubscription unchanged.
     */
    public void createAutoLoadSubscription(final SubscriptionRequest subscriptionRequest,
                                           final Callback<SubscriptionResponse> subscriptionResponseCallback){
        getPrepaidToken(new Callback<AccessToken>() {
            @Override
            public void success(AccessToken prepaidToken) {
                volleyPrePaidApi.createSubscription(prepaidToken, subscriptionRequest,
                        subscriptionResponseCallback);
            }

            @Override
            public void error(CitrusError error) {
                sendError(subscriptionResponseCallback, error);
            }
        });
    }

    /**
     * Lowering and raising a subscription use the same UpdateSubscriptionRequest type but go to
     * separate prepaid calls.
     */
    public void updateSubScriptiontoLowerValue(final UpdateSubscriptionRequest subscriptionRequest,
                                               final Callback<SubscriptionResponse> subscriptionResponseCallback){
        getPrepaidToken(new Callback<AccessToken>() {
            @Override
            public void success(AccessToken prepaidToken) {
                volleyPrePaidApi.updateSubscriptiontoLowerValue(prepaidToken, subscriptionRequest,
                        subscriptionResponseCallback);
            }

            @Override
            public void error(CitrusError error) {
                sendError(subscriptionResponseCallback, error);
            }
        });
    }

    /**
     * Same token-first flow as the lower-value update, calling the higher-value endpoint.
     */
    public void updateSubScriptiontoHigherValue(final UpdateSubscriptionRequest subscriptionRequest,
                                                final Callback<SubscriptionResponse> subscriptionResponseCallback){
        getPrepaidToken(new Callback<AccessToken>() {
            @Override
            public void success(AccessToken prepaidToken) {
                volleyPrePaidApi.updateSubscriptiontoHigherValue(prepaidToken, subscriptionRequest,
                        subscriptionResponseCallback);
            }

            @Override
            public void error(CitrusError error) {
                sendError(subscriptionResponseCallback, error);
            }
        });
    }
}
