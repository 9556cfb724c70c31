package com.belretia.sdk.classes;

/**
 * New threshold and load amounts for an existing auto-load subscription.
 */
public class UpdateSubscriptionRequest {

    private final String subscriptionId;
    private final Amount thresholdAmount;
    private final Amount loadAmount;

    public UpdateSubscriptionRequest(String subscriptionId, Amount thresholdAmount, Amount loadAmount) {
        this.subscriptionId = subscriptionId;
        this.thresholdAmount = thresholdAmount;
        this.loadAmount = loadAmount;
    }
}
