package com.belretia.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.belretia.mobile.Environment;
import com.belretia.sdk.classes.AccessToken;
import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.classes.BinServiceResponse;
import com.belretia.sdk.classes.CashoutInfo;
import com.belretia.sdk.classes.CitrusPrepaidBill;
import com.belretia.sdk.classes.CitrusUMResponse;
import com.belretia.sdk.classes.LinkUserExtendedResponse;
import com.belretia.sdk.classes.StructResponsePOJO;
import com.belretia.sdk.classes.UpdateSubscriptionRequest;
import com.belretia.sdk.login.AccessType;
import com.belretia.sdk.login.CitrusLoginApi;
import com.belretia.sdk.payment.CardOption;
import com.belretia.sdk.payment.MerchantPaymentOption;
import com.belretia.sdk.payment.PaymentBill;
import com.belretia.sdk.payment.PaymentOption;
import com.belretia.sdk.payment.PaymentType;
import com.belretia.sdk.response.CitrusError;
import com.belretia.sdk.response.CitrusResponse;
import com.belretia.sdk.response.PaymentResponse;
import com.belretia.sdk.response.SubscriptionResponse;
import com.belretia.sdk.walletpg.WalletPGPaymentResponse;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.List;

/**
 * The SDK's entry for the screens. It keeps the merchant's sign-in keys and hands each call on to
 * RetrofitAPIWrapper, which holds the token sequences and checks; what the wrapper has no single
 * method for (payments, magic login, subscriptions by the active one) is composed here from its
 * methods. Results arrive through Callback.
 */
public class CitrusClient {

    private static CitrusClient mInstance = null;
    private final RetrofitAPIWrapper wrapper;
    private String signinId;
    private String signinSecret;

    /**
     * Like the wrapper, only the first Context is kept.
     */
    public static synchronized CitrusClient getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CitrusClient(context);
        }
        return mInstance;
    }

    private CitrusClient(Context context) {
        wrapper = RetrofitAPIWrapper.getInstance(context);
    }

    public void init(String signupId, String signupSecret, String signinId, String signinSecret, String vanity,
                     Environment environment) {
        this.signinId = signinId;
        this.signinSecret = signinSecret;
        wrapper.init(signupId, signupSecret, signinId, signinSecret, vanity, environment);
    }

    public String getSigninId() {
        return signinId;
    }

    public String getSigninSecret() {
        return signinSecret;
    }

    /**
     * Signed in means a full sign-in left a prepaid token. A pay token in it is checked with the
     * backend, which also lets the wallet pay again after a restart; one it refuses is no sign-in.
     */
    public void isUserSignedIn(final Callback<Boolean> callback) {
        wrapper.getPrepaidToken(new Callback<AccessToken>() {
            @Override
            public void success(AccessToken prepaidToken) {
                if (prepaidToken.hasPrepaidPayToken()) {
                    wrapper.checkPrepaymentTokenValidity(new Callback<Boolean>() {
                        @Override
                        public void success(Boolean valid) {
                            callback.success(valid);
                        }

                        @Override
                        public void error(CitrusError error) {
                            callback.success(false);
                        }
                    });
                } else {
                    callback.success(true);
                }
            }

            @Override
            public void error(CitrusError error) {
                callback.success(false);
            }
        });
    }

    /**
     * Links the user by email and mobile. LIMITED then takes a token for the user by name, which
     * reads the wallet; FULL signs in with the OTP that linking sent, asked for in a dialog: by
     * mobile for an OTP sent by SMS, by email for one sent by email, which then updates the mobile.
     */
    public void doMagicLogin(final CitrusLoginApi loginApi, final CitrusLoginApi.LoginListener listener) {
        final String email = loginApi.getEmail();
        wrapper.linkUserExtended(email, loginApi.getMobile(), new Callback<LinkUserExtendedResponse>() {
            @Override
            public void success(final LinkUserExtendedResponse linkResponse) {
                if (loginApi.getAccessType() != AccessType.FULL) {
                    wrapper.getUserNameToken(email, new LoginResult<AccessToken>(listener));
                    return;
                }
                loginApi.askOtp(linkResponse.getMessage(), new CitrusLoginApi.Answer() {
                    @Override
                    public void onAnswer(String otp) {
                        LoginResult<CitrusResponse> result = new LoginResult<CitrusResponse>(listener);
                        if ("email".equals(linkResponse.getOtpType())) {
                            wrapper.linkUserExtendedVerifyEOTPAndUpdateMobile(email, linkResponse.getSignInType(), otp,
                                    linkResponse, result);
                        } else {
                            wrapper.linkUserExtendedVerifyMobileAndSignIn(linkResponse, otp, result);
                        }
                    }

                    @Override
                    public void onCancel() {
                        listener.onLoginCancelled();
                    }
                });
            }

            @Override
            public void error(CitrusError error) {
                listener.onLoginError(error);
            }
        });
    }

    /**
     * The last step of a magic login: its success or error goes to the login listener.
     */
    private static class LoginResult<T> implements Callback<T> {

        private final CitrusLoginApi.LoginListener listener;

        LoginResult(CitrusLoginApi.LoginListener listener) {
            this.listener = listener;
        }

        @Override
        public void success(T t) {
            listener.onLoginSuccess();
        }

        @Override
        public void error(CitrusError error) {
            listener.onLoginError(error);
        }
    }

    public void getBalance(Callback<Amount> callback) {
        wrapper.getBalance(callback);
    }

    public void getProfileInfo(Callback<CitrusUser> callback) {
        wrapper.getProfileInfo(callback);
    }

    public void getWallet(Callback<List<PaymentOption>> callback) {
        wrapper.getWallet(callback);
    }

    /**
     * A saved card (one with a token) that holds its CVV can be charged without asking for it.
     */
    public boolean isOneTapPaymentEnabledForCard(CardOption cardOption) {
        return !TextUtils.isEmpty(cardOption.getToken()) && !TextUtils.isEmpty(cardOption.getCardCVV());
    }

    public void getMerchantPaymentOptions(Callback<MerchantPaymentOption> callback) {
        wrapper.getMerchantPaymentOptions(callback);
    }

    public void getLoadMoneyPaymentOptions(Callback<MerchantPaymentOption> callback) {
        wrapper.getLoadMoneyPaymentOptions(callback);
    }

    public void saveCard(CardOption cardOption, Callback<AddCardResponse> callback) {
        wrapper.saveCard(cardOption, callback);
    }

    public void deletePaymentOption(PaymentOption paymentOption, Callback<CitrusResponse> callback) {
        wrapper.deletePaymentOption(paymentOption, callback);
    }

    public void getBINDetails(CardOption cardOption, Callback<BinServiceResponse> callback) {
        wrapper.getBINDetails(cardOption, callback);
    }

    public void getCashoutInfo(Callback<CashoutInfo> callback) {
        wrapper.getCashoutInfo(callback);
    }

    public void saveCashoutInfo(CashoutInfo cashoutInfo, Callback<CitrusResponse> callback) {
        wrapper.saveCashoutInfo(cashoutInfo, callback);
    }

    public void cashout(CashoutInfo cashoutInfo, Callback<PaymentResponse> callback) {
        wrapper.cashout(cashoutInfo, callback);
    }

    /**
     * Has the backend send an OTP to the user's mobile number.
     */
    public void sendOneTimePassword(String mobile, Callback<CitrusUMResponse> callback) {
        wrapper.sendOneTimePassword("mobile", "withdraw", mobile, callback);
    }

    public void signInWithOTP(String emailIdOrMobileNo, String otp, Callback<CitrusResponse> callback) {
        wrapper.signInWithOTP(emailIdOrMobileNo, otp, callback);
    }

    /**
     * Pays the bill from the wallet alone.
     */
    public void prepaidPay(PaymentType.CitrusCash citrusCash, final Callback<TransactionResponse> callback) {
        wrapper.newPrepaidPay(citrusCash, new Callback<PaymentResponse>() {
            @Override
            public void success(PaymentResponse paymentResponse) {
                callback.success(new TransactionResponse(paymentResponse.getMessage(), paymentResponse.getTransactionId()));
            }

            @Override
            public void error(CitrusError error) {
                callback.error(error);
            }
        });
    }

    /**
     * Loads the amount into the wallet with the card or bank: a prepaid bill, then its payment.
     */
    public void loadMoney(final PaymentType.LoadMoney loadMoney, final Callback<TransactionResponse> callback) {
        wrapper.getPrepaidBill(loadMoney.getAmount(), loadMoney.getUrl(), new Callback<CitrusPrepaidBill>() {
            @Override
            public void success(CitrusPrepaidBill bill) {
                makePayment(bill, loadMoney, callback);
            }

            @Override
            public void error(CitrusError error) {
                callback.error(error);
            }
        });
    }

    /**
     * Pays the merchant's bill with the card or bank through the gateway.
     */
    public void pgPayment(final PaymentType.PGPayment pgPayment, final Callback<TransactionResponse> callback) {
        wrapper.getBill(pgPayment.getUrl(), pgPayment.getAmount(), null, new Callback<PaymentBill>() {
            @Override
            public void success(PaymentBill bill) {
                makePayment(bill, pgPayment, callback);
            }

            @Override
            public void error(CitrusError error) {
                callback.error(error);
            }
        });
    }

    /**
     * The gateway's payment JSON: the bill, the option that pays it (with its "type") and the
     * user. A card is paid as a MOTO payment, a bank through the PG.
     */
    private void makePayment(Object bill, PaymentType paymentType, final Callback<TransactionResponse> callback) {
        final Gson gson = new Gson();
        PaymentOption option = paymentType.getPaymentOption();
        JsonObject json = new JsonObject();
        json.add("bill", gson.toJsonTree(bill));
        json.add("paymentOption", optionJson(option));
        json.add("user", gson.toJsonTree(paymentType.getCitrusUser()));
        if (option instanceof CardOption) {
            wrapper.makeMOTOPayment(json.toString(), new Callback<StructResponsePOJO>() {
                @Override
                public void success(StructResponsePOJO response) {
                    callback.success(new TransactionResponse(response.getResponseMessage(), response.getTransactionId()));
                }

                @Override
                public void error(CitrusError error) {
                    callback.error(error);
                }
            });
        } else {
            wrapper.newMakePayment(json.toString(), new Callback<String>() {
                @Override
                public void success(String response) {
                    callback.success(gson.fromJson(response, TransactionResponse.class));
                }

                @Override
                public void error(CitrusError error) {
                    callback.error(error);
                }
            });
        }
    }

    private static JsonObject optionJson(PaymentOption option) {
        JsonObject json = new Gson().toJsonTree(option).getAsJsonObject();
        json.addProperty("type", option instanceof CardOption ? ((CardOption) option).getCardType() : "netbanking");
        return json;
    }

    /**
     * Pays the merchant's bill in one wallet PG payment of the signed-in user: from the wallet as
     * far as it holds when the split uses it, the rest with the payment option. Without an option
     * the wallet is to pay it all.
     */
    public void simplyPay(final PaymentType.SplitPayment splitPayment, final Callback<TransactionResponse> callback) {
        final BigDecimal total = new BigDecimal(splitPayment.getAmount().getValue());
        wrapper.getBalance(new Callback<Amount>() {
            @Override
            public void success(Amount balance) {
                PaymentOption option = splitPayment.getPaymentOption();
                BigDecimal fromWallet = option == null ? total
                        : splitPayment.isUseCitrusCash() ? total.min(new BigDecimal(balance.getValue())) : BigDecimal.ZERO;
                Gson gson = new Gson();
                JsonArray options = new JsonArray();
                if (fromWallet.signum() > 0) {
                    JsonObject wallet = new JsonObject();
                    wallet.addProperty("type", "prepaid");
                    wallet.add("amount", gson.toJsonTree(new Amount(fromWallet.toPlainString())));
                    options.add(wallet);
                }
                if (option != null && total.compareTo(fromWallet) > 0) {
                    JsonObject rest = optionJson(option);
                    rest.add("amount", gson.toJsonTree(new Amount(total.subtract(fromWallet).toPlainString())));
                    options.add(rest);
                }
                JsonObject json = new JsonObject();
                json.add("amount", gson.toJsonTree(splitPayment.getAmount()));
                json.add("paymentOptions", options);
                wrapper.makeWalletPGPayment(json.toString(), new Callback<WalletPGPaymentResponse>() {
                    @Override
                    public void success(WalletPGPaymentResponse response) {
                        callback.success(new TransactionResponse(response.getMessage(), response.getTransactionId()));
                    }

                    @Override
                    public void error(CitrusError error) {
                        callback.error(error);
                    }
                });
            }

            @Override
            public void error(CitrusError error) {
                callback.error(error);
            }
        });
    }

    /**
     * The user's active auto-load subscription; without one the backend answers with an error.
     */
    public void getActiveSubscriptions(Callback<SubscriptionResponse> callback) {
        wrapper.getActiveSubscriptions(callback);
    }

    /**
     * Loads the amount with the saved card, then subscribes that card to auto-load.
     */
    public void autoLoadMoney(final PaymentType.LoadMoney loadMoney, final Amount thresholdAmount, final Amount autoLoadAmount,
                              final Callback<SubscriptionResponse> callback) {
        loadMoney(loadMoney, new Callback<TransactionResponse>() {
            @Override
            public void success(TransactionResponse transactionResponse) {
                wrapper.createAutoLoadSubscription(new SubscriptionRequest(loadMoney.getPaymentOption().getToken(),
                        thresholdAmount, autoLoadAmount), callback);
            }

            @Override
            public void error(CitrusError error) {
                callback.error(error);
            }
        });
    }

    public void deActivateSubscription(final Callback<SubscriptionResponse> callback) {
        withActiveSubscription(callback, new SubscriptionStep() {
            @Override
            public void run(String subscriptionId) {
                wrapper.deActivateSubscription(subscriptionId, callback);
            }
        });
    }

    public void updateSubScriptiontoLoweValue(final Amount thresholdAmount, final Amount autoLoadAmount,
                                              final Callback<SubscriptionResponse> callback) {
        withActiveSubscription(callback, new SubscriptionStep() {
            @Override
            public void run(String subscriptionId) {
                wrapper.updateSubScriptiontoLowerValue(new UpdateSubscriptionRequest(subscriptionId, thresholdAmount,
                        autoLoadAmount), callback);
            }
        });
    }

    /**
     * A higher auto-load is paid for first: the amount is loaded with the card, then the active
     * subscription is raised.
     */
    public void updateSubScriptiontoHigherValue(PaymentType.LoadMoney loadMoney, final Amount thresholdAmount,
                                                final Amount autoLoadAmount, final Callback<SubscriptionResponse> callback) {
        loadMoney(loadMoney, new Callback<TransactionResponse>() {
            @Override
            public void success(TransactionResponse transactionResponse) {
                withActiveSubscription(callback, new SubscriptionStep() {
                    @Override
                    public void run(String subscriptionId) {
                        wrapper.updateSubScriptiontoHigherValue(new UpdateSubscriptionRequest(subscriptionId,
                                thresholdAmount, autoLoadAmount), callback);
                    }
                });
            }

            @Override
            public void error(CitrusError error) {
                callback.error(error);
            }
        });
    }

    private interface SubscriptionStep {
        void run(String subscriptionId);
    }

    /**
     * Runs the step for the active subscription; without one the caller gets the backend's error.
     */
    private void withActiveSubscription(final Callback<SubscriptionResponse> callback, final SubscriptionStep step) {
        wrapper.getActiveSubscriptions(new Callback<SubscriptionResponse>() {
            @Override
            public void success(SubscriptionResponse subscriptionResponse) {
                step.run(subscriptionResponse.getSubscriptionId());
            }

            @Override
            public void error(CitrusError error) {
                callback.error(error);
            }
        });
    }
}
