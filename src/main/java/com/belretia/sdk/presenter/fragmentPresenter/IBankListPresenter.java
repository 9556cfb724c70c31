package com.belretia.sdk.presenter.fragmentPresenter;

import com.belretia.sdk.payment.PaymentType;

/**
 * The bank list dialog's presenter.
 */
public interface IBankListPresenter {
    /**
     * Load-money options for "trans_add_money" and "trans_add_money_n_pay", the merchant's otherwise.
     */
    void getMerchantPaymentOption(String transactionType);

    void prepaidPay(PaymentType.CitrusCash citrusCash);
}
