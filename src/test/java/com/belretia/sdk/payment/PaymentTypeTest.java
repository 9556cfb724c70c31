/*
 * Checks that each PaymentType constructor throws CitrusException when the amount, URL or payment
 * option it needs is missing or blank, and that the message starts with that field's name. refused
 * runs one construction through the Build callback and fails if the construction returns normally.
 */
package com.belretia.sdk.payment;

import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.classes.CitrusException;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class PaymentTypeTest {

    /**
     * Used only as a non-empty URL value; nothing connects to it.
     */
    private static final String URL = "http://127.0.0.1:8642/bill";
    private final Amount amount = new Amount("100");
    private final PaymentOption card = new CreditCardOption("", "4111111111111111", "123", "12", "2099");

    @Test
    public void refusesWhatItCannotPay() throws CitrusException {
        refused("Amount", new Build() { public void run() throws CitrusException { new PaymentType.LoadMoney(null, URL, card); } });
        // An amount holding only a space is refused just as a null amount is.
        refused("Amount", new Build() { public void run() throws CitrusException { new PaymentType.CitrusCash(new Amount(" "), URL); } });
        refused("URL", new Build() { public void run() throws CitrusException { new PaymentType.CitrusCash(amount, ""); } });
        refused("URL", new Build() { public void run() throws CitrusException { new PaymentType.LoadMoney(amount, null, card); } });
        refused("PaymentOption", new Build() { public void run() throws CitrusException { new PaymentType.LoadMoney(amount, URL, null); } });
        refused("PaymentOption", new Build() { public void run() throws CitrusException { new PaymentType.PGPayment(amount, URL, null, null); } });
        // a split without a card or bank needs a wallet to pay it all
        refused("PaymentOption", new Build() { public void run() throws CitrusException { new PaymentType.SplitPayment(amount, URL, null, false, false); } });
        // With the fourth argument true, a split with no option is constructed without throwing.
        new PaymentType.SplitPayment(amount, URL, null, true, false);
        // The option given to a split is returned by getPaymentOption as the same object.
        assertEquals(card, new PaymentType.SplitPayment(amount, URL, card, false, false).getPaymentOption());
    }

    /**
     * A separate callback type is needed because Runnable cannot throw the checked
     * CitrusException.
     */
    private interface Build {
        void run() throws CitrusException;
    }

    private static void refused(String what, Build build) {
        try {
            build.run();
            fail("accepted without " + what);
        } catch (CitrusException e) {
            // Only the start of the message is checked, so the text after the field name may vary.
            assertEquals(true, e.getMessage().startsWith(what));
        }
    }
}
