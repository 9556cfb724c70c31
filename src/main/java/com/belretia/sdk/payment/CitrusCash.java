package com.belretia.sdk.payment;

import com.belretia.sdk.classes.Amount;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The user's prepaid wallet as a payment option, with its balance.
 */
public class CitrusCash extends PaymentOption {

    private Amount balance;

    /**
     * The most this wallet can pay: its balance cut down to whole paise.
     */
    public Amount getMaxBalanceRounded() {
        return roundDown(balance);
    }

    static Amount roundDown(Amount amount) {
        BigDecimal value = BigDecimal.valueOf(amount.getValueAsDouble()).setScale(2, RoundingMode.DOWN);
        return new Amount(value.toPlainString(), amount.getCurrency());
    }
}
