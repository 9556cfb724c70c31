/*
 * Carries the quick-pay screen's actions to CitrusClient and reports each outcome to the presenter
 * through a notify method. Fetching the wallet, prepaid pay and split pay use a Callback, while
 * the two login paths use a CitrusLoginApi.LoginListener with three outcomes. Both login paths
 * call the same doMagicLogin. They differ only in which presenter methods receive a success or an
 * error, and a cancel is reported the same way for both. Split payment also catches the exception
 * thrown when the payment can't be built, so the presenter hears of every outcome through a notify
 * method.
 */
package com.belretia.sdk.model.fragmentModelImpl;

import com.belretia.sdk.Callback;
import com.belretia.sdk.CitrusClient;
import com.belretia.sdk.TransactionResponse;
import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.classes.CitrusException;
import com.belretia.sdk.login.CitrusLoginApi;
import com.belretia.sdk.model.fragmentModel.IQuickPayModel;
import com.belretia.sdk.payment.PaymentOption;
import com.belretia.sdk.payment.PaymentType;
import com.belretia.sdk.presenter.fragmentPresenter.IQuickPayFragmentPresenter;
import com.belretia.sdk.response.CitrusError;
import com.belretia.sdk.response.CitrusResponse;

import java.util.List;

/**
 * The quick-pay screen's calls through CitrusClient, each answered to the presenter.
 */
public class IQuickPayModelImpl implements IQuickPayModel {

    /**
     * Set once at construction; every callback created below reports to it.
     */
    private final IQuickPayFragmentPresenter presenter;
    private final CitrusClient citrusClient;

    public IQuickPayModelImpl(IQuickPayFragmentPresenter presenter, CitrusClient citrusClient) {
        this.presenter = presenter;
        this.citrusClient = citrusClient;
    }

    @Override
    public void getWallet() {
        citrusClient.getWallet(new Callback<List<PaymentOption>>() {
            @Override
            public void success(List<PaymentOption> paymentOptions) {
                presenter.notifyGetWalletSuccess(paymentOptions);
            }

            @Override
            public void error(CitrusError error) {
                presenter.notifyGetWalletError(error);
            }
        });
    }

    @Override
    public void prepaidPay(PaymentType.CitrusCash citrusCash) {
        citrusClient.prepaidPay(citrusCash, new Callback<TransactionResponse>() {
            @Override
            public void success(TransactionResponse transactionResponse) {
                presenter.notifyPrepaidPaySuccess(transactionResponse);
            }

            @Override
            public void error(CitrusError error) {
                presenter.notifyPrepaidPayError(error);
            }
        });
    }

    /**
     * A split that can't be built (no amount or bill URL, or neither a wallet nor an option) is
     * reported as a split error.
     */
    @Override
    public void splitPayment(Amount amount, String billUrl, PaymentOption paymentOption, boolean isPrepaid, boolean splitPay) {
        // The callback is built before the payment so that the same one serves both the client's
        // answers and a construction failure in the catch below.
        Callback<TransactionResponse> callback = new Callback<TransactionResponse>() {
            @Override
            public void success(TransactionResponse transactionResponse) {
                presenter.notifySplitPaymentSuccess(transactionResponse);
            }

            @Override
            public void error(CitrusError error) {
                presenter.notifySpiltPaymentError(error);
            }
        };
        try {
            // The SplitPayment constructor can throw CitrusException before any network call is
            // made, in which case simplyPay is never reached.
            citrusClient.simplyPay(new PaymentType.SplitPayment(amount, billUrl, paymentOption, isPrepaid, splitPay), callback);
        } catch (CitrusException e) {
            // The exception's message becomes a FAILED CitrusError, so the presenter handles a
            // payment that couldn't be built the same way as a split error from the client.
            callback.error(new CitrusError(e.getMessage(), CitrusResponse.Status.FAILED));
        }
    }

    /**
     * The link of a user who isn't signed in: success tells the presenter the user is a member now.
     */
    @Override
    public void linkUserWithMagicLogin(CitrusLoginApi loginApi) {
        citrusClient.doMagicLogin(loginApi, new CitrusLoginApi.LoginListener() {
            @Override
            public void onLoginSuccess() {
                // A completed link makes the user a member, so success is reported as a membership
                // check that answered true.
                presenter.notifyISCitrusMemberSuccess(true);
            }

            @Override
            public void onLoginError(CitrusError error) {
                presenter.notifyISCitrusMemberError(error);
            }

            @Override
            public void onLoginCancelled() {
                // A cancelled link is reported the same way as a cancelled full login, so the
                // presenter handles both dismissals in one place.
                presenter.notifyMagicLoginCancelled();
            }
        });
    }

    @Override
    public void doMagicLogin(CitrusLoginApi loginApi) {
        // This is the same client call as linking; the presenter tells the two apart only by which
        // notify methods are called here.
        citrusClient.doMagicLogin(loginApi, new CitrusLoginApi.LoginListener() {
            @Override
            public void onLoginSuccess() {
                presenter.notifyMagicLoginSuccess();
            }

            @Override
            public void onLoginError(CitrusError error) {
                presenter.notifyMagicLoginError(error);
            }

            @Override
            public void onLoginCancelled() {
                presenter.notifyMagicLoginCancelled();
            }
        });
    }
}
