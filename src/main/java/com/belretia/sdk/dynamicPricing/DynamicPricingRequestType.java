package com.belretia.sdk.dynamicPricing;

import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.payment.PaymentOption;

/**
 * A dynamic-pricing request: the original amount and the payment option to price it for, and the
 * name of the rule (e.g. a coupon code) to apply.
 */
public class DynamicPricingRequestType {

    private final Amount originalAmount;
    private final PaymentOption paymentOption;
    private final String ruleName;

    public DynamicPricingRequestType(Amount originalAmount, PaymentOption paymentOption, String ruleName) {
        this.originalAmount = originalAmount;
        this.paymentOption = paymentOption;
        this.ruleName = ruleName;
    }

    public Amount getOriginalAmount() {
        return originalAmount;
    }

    public PaymentOption getPaymentOption() {
        return paymentOption;
    }

    public String getRuleName() {
        return ruleName;
    }
}
