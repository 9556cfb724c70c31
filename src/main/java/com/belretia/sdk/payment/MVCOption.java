package com.belretia.sdk.payment;

import com.belretia.sdk.classes.Amount;

/**
 * The merchant's own virtual currency held by the user, as a payment option.
 */
public class MVCOption extends PaymentOption {

    private Amount balance;

    /**
     * The most this currency can pay: its balance cut down to whole paise.
     */
    public Amount getMaxBalanceRounded() {
        return CitrusCash.roundDown(balance);
    }
}
