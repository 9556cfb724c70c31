package com.belretia.sdk.model.fragmentModel;

import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.payment.PaymentOption;
import com.belretia.sdk.payment.PaymentType;

/**
 * The CVV screen's calls; the results go back to the presenter's notify* methods.
 */
public interface IGetCvvModel {
    void loadMoney(PaymentType.LoadMoney loadMoney);

    void prepaidPay(PaymentType.CitrusCash citrusCash);

    void splitPay(PaymentType.SplitPayment splitPayment);

    void autoLoadMoneyPayment(PaymentType.LoadMoney loadMoney, Amount thresholdAmount, Amount autoLoadAmount);

    /**
     * The option and amount are handed back on success, for the auto-load that follows.
     */
    void deactivateAutoLoad(PaymentOption paymentOption, Amount amount);

    void updateSubscriptionToHigher(PaymentType.LoadMoney loadMoney, Amount autoLoadAmount, Amount thresholdAmount);
}
