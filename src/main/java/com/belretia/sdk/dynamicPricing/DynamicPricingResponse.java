package com.belretia.sdk.dynamicPricing;

import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.payment.PaymentBill;

/**
 * The amount after the applied pricing rule, and the bill to pay it with when the request came
 * with a settlement bill URL.
 */
public class DynamicPricingResponse {

    private Amount alteredAmount;
    private PaymentBill paymentBill;

    public Amount getAlteredAmount() {
        return alteredAmount;
    }

    public PaymentBill getPaymentBill() {
        return paymentBill;
    }

    public void setPaymentBill(PaymentBill paymentBill) {
        this.paymentBill = paymentBill;
    }
}
