package com.belretia.sdk.response;

/**
 * An auto-load subscription: when the wallet balance falls below the threshold, the load amount
 * is added from the card. The screens keep it as JSON in preferences and compare its card number,
 * with spaces removed, and its status ("Active") against saved cards.
 */
public class SubscriptionResponse {

    private String subscriptionId;
    private String card;
    private String status;
    private double thresholdAmount;
    private double loadAmount;

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public String getCard() {
        return card;
    }

    public String getStatus() {
        return status;
    }

    public double getThresholdAmount() {
        return thresholdAmount;
    }

    public double getLoadAmount() {
        return loadAmount;
    }
}
