package com.belretia.sdk.presenter.fragmentPresenter;

import com.belretia.sdk.payment.PaymentOption;

/**
 * The manage-cards screen's presenter.
 */
public interface ICardListFragmentPresenter {
    void getWallet();

    /**
     * The position is handed back to the view when the delete succeeds.
     */
    void deletePaymentOption(PaymentOption paymentOption, int position);
}
