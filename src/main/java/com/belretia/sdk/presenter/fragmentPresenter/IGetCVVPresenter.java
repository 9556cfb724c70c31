/*
 * Declares what the CVV screen asks of its presenter and the callbacks the model answers with. The
 * notify methods come in success and failure pairs for loading money, prepaid pay, simply pay,
 * auto-load deactivation and auto-load money.
 */
package com.belretia.sdk.presenter.fragmentPresenter;

import com.belretia.sdk.TransactionResponse;
import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.payment.PaymentOption;
import com.belretia.sdk.payment.PaymentType;
import com.belretia.sdk.response.CitrusError;
import com.belretia.sdk.response.SubscriptionResponse;

/**
 * The CVV screen's presenter: it starts the payments and takes the model's results (notify*).
 */
public interface IGetCVVPresenter {
    void loadMoney(PaymentType.LoadMoney load);

    void prepaidPay(PaymentType.CitrusCash citrusCash);

    void notifyLoadMoneySuccess(TransactionResponse transactionResponse);

    void notifyLoadMoneyError(CitrusError error);

    void notifyPrepaidPaySuccess(TransactionResponse transactionResponse);

    void notifyPrepaidPayError(CitrusError error);

    /**
     * Takes the entered CVV together with the chosen option and amount. The six booleans share one
     * type and sit side by side, so a swapped argument still compiles; keep their order as
     * declared.
     */
    void validateDetailsAndStartTxn(PaymentOption paymentOption, String cvv, boolean isUpdateAutoLoad, boolean startAutoLoadPayment, boolean isCardPayment, boolean startSplitPayment, boolean isAutoLoadActive, boolean isPrepaidForSplitPay, Amount amount);

    void notifySimplyPaySuccess(TransactionResponse transactionResponse);

    void notifySimplyPayError(CitrusError error);

    void notifyAutoLoadDeactivateSuccessFull(SubscriptionResponse subscriptionResponse, PaymentOption paymentOption, Amount amount);

    void notifyAutoLoadDeactivateFail(CitrusError citrusError);

    void notifyAutoLoadMoneySuccess(SubscriptionResponse subscriptionResponse);

    void notifyAutoLoadMoneyFail(CitrusError citrusError);

    /**
     * The three amounts are passed separately: amount, plus autoLoadAmount and thresholdAmount,
     * which match the load and threshold amounts a SubscriptionResponse reports.
     */
    void updateSubscriptionToHigherValue(PaymentOption item, Amount amount, Amount autoLoadAmount, Amount thresholdAmount);
}
