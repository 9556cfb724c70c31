package com.belretia.sdk.model.fragmentModel;

import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.login.CitrusLoginApi;
import com.belretia.sdk.payment.PaymentOption;
import com.belretia.sdk.payment.PaymentType;

/**
 * The quick-pay screen's calls; the results go back to the presenter's notify* methods.
 */
public interface IQuickPayModel {
    void getWallet();

    void prepaidPay(PaymentType.CitrusCash citrusCash);

    void splitPayment(Amount amount, String billUrl, PaymentOption paymentOption, boolean isPrepaid, boolean splitPay);

    /**
     * The limited link of a user who is not signed in.
     */
    void linkUserWithMagicLogin(CitrusLoginApi loginApi);

    /**
     * The full login from the wallet header.
     */
    void doMagicLogin(CitrusLoginApi loginApi);
}
