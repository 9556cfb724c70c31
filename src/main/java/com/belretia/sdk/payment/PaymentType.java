package com.belretia.sdk.payment;

import com.belretia.sdk.CitrusUser;
import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.classes.CitrusException;

/**
 * What a payment is for and how it is paid: the amount, the URL that gives its bill (or, for
 * loading money, where the result goes), the payment option, and the paying user if known. The
 * bill is fetched later and set on the payment.
 */
public abstract class PaymentType {

    private final Amount amount;
    private final String url;
    private final PaymentOption paymentOption;
    private PaymentBill paymentBill;
    private CitrusUser citrusUser;

    PaymentType(Amount amount, String url, PaymentOption paymentOption, boolean optionNeeded) throws CitrusException {
        if (amount == null || amount.getValue() == null || amount.getValue().trim().isEmpty()) {
            throw new CitrusException("Amount should not be null or blank.");
        }
        if (url == null || url.trim().isEmpty()) {
            throw new CitrusException("URL should not be null or blank.");
        }
        if (optionNeeded && paymentOption == null) {
            throw new CitrusException("PaymentOption should not be null.");
        }
        this.amount = amount;
        this.url = url;
        this.paymentOption = paymentOption;
    }

    public Amount getAmount() {
        return amount;
    }

    public String getUrl() {
        return url;
    }

    public PaymentOption getPaymentOption() {
        return paymentOption;
    }

    public PaymentBill getPaymentBill() {
        return paymentBill;
    }

    public void setPaymentBill(PaymentBill paymentBill) {
        this.paymentBill = paymentBill;
    }

    public CitrusUser getCitrusUser() {
        return citrusUser;
    }

    public void setCitrusUser(CitrusUser citrusUser) {
        this.citrusUser = citrusUser;
    }

    /**
     * Loads money into the user's wallet with a card or bank; the result goes to returnUrl.
     */
    public static class LoadMoney extends PaymentType {

        public LoadMoney(Amount amount, String returnUrl, PaymentOption paymentOption) throws CitrusException {
            super(amount, returnUrl, paymentOption, true);
        }
    }

    /**
     * Pays the merchant's bill from the user's wallet alone.
     */
    public static class CitrusCash extends PaymentType {

        public CitrusCash(Amount amount, String billUrl) throws CitrusException {
            super(amount, billUrl, null, false);
        }
    }

    /**
     * Pays the merchant's bill with a card or bank through the payment gateway.
     */
    public static class PGPayment extends PaymentType {

        public PGPayment(Amount amount, String billUrl, PaymentOption paymentOption, CitrusUser citrusUser) throws CitrusException {
            super(amount, billUrl, paymentOption, true);
            setCitrusUser(citrusUser);
        }
    }

    /**
     * Pays the merchant's bill from the wallet when useCitrusCash is set, and the rest with the
     * payment option. Without a payment option the wallets must pay it all, so at least one of the
     * flags must be set; useMVC counts only for that check.
     */
    public static class SplitPayment extends PaymentType {

        private final boolean useCitrusCash;

        public SplitPayment(Amount amount, String billUrl, PaymentOption paymentOption, boolean useCitrusCash, boolean useMVC) throws CitrusException {
            super(amount, billUrl, paymentOption, !useCitrusCash && !useMVC);
            this.useCitrusCash = useCitrusCash;
        }

        public boolean isUseCitrusCash() {
            return useCitrusCash;
        }
    }
}
