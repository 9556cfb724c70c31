/*
 * Pairs a user with that user's saved payment options, both fixed at construction. The getters
 * return the very objects passed in.
 */
package com.belretia.sdk.walletpg;

import com.belretia.sdk.CitrusUser;
import com.belretia.sdk.payment.PaymentOption;

import java.util.List;

/**
 * A wallet user's profile with the payment options saved in the wallet.
 */
public class WalletConsumerProfile {

    private final CitrusUser citrusUser;
    private final List<PaymentOption> paymentOptionList;

    public WalletConsumerProfile(CitrusUser citrusUser, List<PaymentOption> paymentOptionList) {
        this.citrusUser = citrusUser;
        this.paymentOptionList = paymentOptionList;
    }

    public CitrusUser getCitrusUser() {
        return citrusUser;
    }

    public List<PaymentOption> getPaymentOptionList() {
        return paymentOptionList;
    }
}
