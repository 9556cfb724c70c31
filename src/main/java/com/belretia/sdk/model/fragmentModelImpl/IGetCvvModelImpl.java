/*
 * Turns each action on the CVV screen into one CitrusClient call, and routes that call's success
 * or error to the matching notify method on the presenter given at construction. Each method only
 * starts the call; the result arrives later through its callback, and nothing is kept between
 * calls. Starting a new auto-load and raising an existing one share one callback, so the presenter
 * cannot tell them apart by the notification it gets. Deactivation carries the option and amount
 * through to its success notification, where the presenter needs them for the auto-load that
 * follows.
 */
package com.belretia.sdk.model.fragmentModelImpl;

import com.belretia.sdk.Callback;
import com.belretia.sdk.CitrusClient;
import com.belretia.sdk.TransactionResponse;
import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.model.fragmentModel.IGetCvvModel;
import com.belretia.sdk.payment.PaymentOption;
import com.belretia.sdk.payment.PaymentType;
import com.belretia.sdk.presenter.fragmentPresenter.IGetCVVPresenter;
import com.belretia.sdk.response.CitrusError;
import com.belretia.sdk.response.SubscriptionResponse;

/**
 * The CVV screen's payments and auto-load calls through CitrusClient, each answered to the
 * presenter.
 */
public class IGetCvvModelImpl implements IGetCvvModel {

    /**
     * Set once at construction; every callback created below reports to this presenter.
     */
    private final IGetCVVPresenter presenter;
    private final CitrusClient citrusClient;

    public IGetCvvModelImpl(IGetCVVPresenter presenter, CitrusClient citrusClient) {
        this.presenter = presenter;
        this.citrusClient = citrusClient;
    }

    @Override
    public void loadMoney(PaymentType.LoadMoney loadMoney) {
        citrusClient.loadMoney(loadMoney, new Callback<TransactionResponse>() {
            @Override
            public void success(TransactionResponse transactionResponse) {
                presenter.notifyLoadMoneySuccess(transactionResponse);
            }

            @Override
            public void error(CitrusError error) {
                presenter.notifyLoadMoneyError(error);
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

    @Override
    public void splitPay(PaymentType.SplitPayment splitPayment) {
        // A split payment goes through simplyPay, and its results reach the presenter as
        // simply-pay notifications, not as split ones.
        citrusClient.simplyPay(splitPayment, new Callback<TransactionResponse>() {
            @Override
            public void success(TransactionResponse transactionResponse) {
                presenter.notifySimplyPaySuccess(transactionResponse);
            }

            @Override
            public void error(CitrusError error) {
                presenter.notifySimplyPayError(error);
            }
        });
    }

    @Override
    public void autoLoadMoneyPayment(PaymentType.LoadMoney loadMoney, Amount thresholdAmount, Amount autoLoadAmount) {
        // The client takes the threshold before the auto-load amount, which is the same order as
        // this method's parameters.
        citrusClient.autoLoadMoney(loadMoney, thresholdAmount, autoLoadAmount, autoLoadCallback());
    }

    @Override
    public void deactivateAutoLoad(final PaymentOption paymentOption, final Amount amount) {
        // The option and amount are final so the anonymous callback can hand them back on success;
        // on failure they are dropped and only the error is reported.
        citrusClient.deActivateSubscription(new Callback<SubscriptionResponse>() {
            @Override
            public void success(SubscriptionResponse subscriptionResponse) {
                presenter.notifyAutoLoadDeactivateSuccessFull(subscriptionResponse, paymentOption, amount);
            }

            @Override
            public void error(CitrusError error) {
                presenter.notifyAutoLoadDeactivateFail(error);
            }
        });
    }

    @Override
    public void updateSubscriptionToHigher(PaymentType.LoadMoney loadMoney, Amount autoLoadAmount, Amount thresholdAmount) {
        // This method receives the auto-load amount before the threshold, but the client wants the
        // threshold first, so the two are passed in swapped order here; passing them straight
        // through would set each limit to the other value.
        citrusClient.updateSubScriptiontoHigherValue(loadMoney, thresholdAmount, autoLoadAmount, autoLoadCallback());
    }

    /**
     * Builds a fresh callback on each call, so concurrent auto-load requests don't share state;
     * success and failure go to the auto-load notify methods whichever path started the call.
     */
    private Callback<SubscriptionResponse> autoLoadCallback() {
        return new Callback<SubscriptionResponse>() {
            @Override
            public void success(SubscriptionResponse subscriptionResponse) {
                presenter.notifyAutoLoadMoneySuccess(subscriptionResponse);
            }

            @Override
            public void error(CitrusError error) {
                presenter.notifyAutoLoadMoneyFail(error);
            }
        };
    }
}
