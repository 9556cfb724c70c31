/*
 * Declares the quick-pay screen's requests and the model's replies. Prepaid pay, the wallet fetch,
 * the membership check and split payment each have a success and error pair, and magic login has
 * success, error and cancelled.
 */
package com.belretia.sdk.presenter.fragmentPresenter;

import com.belretia.sdk.TransactionResponse;
import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.login.CitrusLoginApi;
import com.belretia.sdk.payment.PaymentOption;
import com.belretia.sdk.response.CitrusError;

import java.util.List;

/**
 * The quick-pay screen's presenter: login check, wallet, payments, and the model's results (notify*).
 */
public interface IQuickPayFragmentPresenter {
    void notifyPrepaidPaySuccess(TransactionResponse transactionResponse);

    void notifyPrepaidPayError(CitrusError error);

    /**
     * The amount arrives here as text, while prepaidPay and splitPayment take an Amount.
     */
    void validateInputAndStartLogin(String email, String mobile, String amount);

    void getWallet();

    void notifyGetWalletSuccess(List<PaymentOption> paymentOptionList);

    void notifyGetWalletError(CitrusError error);

    void notifyISCitrusMemberSuccess(Boolean isCitrusMember);

    void notifyISCitrusMemberError(CitrusError error);

    void prepaidPay(Amount amount);

    void splitPayment(Amount walletAmount, String billUrl, PaymentOption paymentOption, boolean isPrepaid, boolean splitPay);

    void notifySplitPaymentSuccess(TransactionResponse transactionResponse);

    void notifySpiltPaymentError(CitrusError error);

    /**
     * The three notify methods below mirror the success, error and cancelled outcomes of
     * CitrusLoginApi.LoginListener.
     */
    void doMagicLogin(CitrusLoginApi loginApi);

    void notifyMagicLoginSuccess();

    void notifyMagicLoginError(CitrusError error);

    void notifyMagicLoginCancelled();
}
