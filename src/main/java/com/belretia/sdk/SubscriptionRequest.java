package com.belretia.sdk;

import com.belretia.sdk.classes.Amount;

/**
 * A new auto-load subscription: when the wallet balance falls below thresholdAmount, loadAmount is
 * added from the saved card with this token.
 */
public class SubscriptionRequest {

    private final String cardToken;
    private final Amount thresholdAmount;
    private final Amount loadAmount;

    public SubscriptionRequest(String cardToken, Amount thresholdAmount, Amount loadAmount) {
        this.cardToken = cardToken;
        this.thresholdAmount = thresholdAmount;
        this.loadAmount = loadAmount;
    }
}
