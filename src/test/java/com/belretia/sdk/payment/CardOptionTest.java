/*
 * Checks how CardScheme.getCardSchemeUsingNumber maps leading digits to a scheme, and which faults
 * a card reports when it is checked for saving. The expiry cases are built from the current
 * calendar month, so they hold whenever the test runs. The failure reasons come back as one string
 * in the order number, expiry, CVV, and as an empty string when nothing is wrong.
 */
package com.belretia.sdk.payment;

import com.belretia.sdk.payment.CardOption.CardScheme;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CardOptionTest {

    @Test
    public void detectsSchemeFromLeadingDigits() {
        // Short prefixes are enough ("37828" is AMEX and "508500" is RUPAY), the 2221 range counts
        // as MASTER_CARD, and "9999", empty and null all give UNKNOWN.
        String[][] cases = {{"4111111111111111", "VISA"}, {"5500000000000004", "MASTER_CARD"},
                {"2221000000000009", "MASTER_CARD"}, {"378282246310005", "AMEX"}, {"37828", "AMEX"},
                {"30569309025904", "DINERS"}, {"3530111333300000", "JCB"}, {"6011111111111117", "DISCOVER"},
                {"6521500000000001", "RUPAY"}, {"508500", "RUPAY"}, {"50185", "MAESTRO"},
                {"6759649826438453", "MAESTRO"}, {"9999", "UNKNOWN"}, {"", "UNKNOWN"}, {null, "UNKNOWN"}};
        for (String[] c : cases) {
            // The number is used as the assertion message, so a failure names the case that broke.
            assertEquals(c[0], CardScheme.valueOf(c[1]), CardScheme.getCardSchemeUsingNumber(c[0]));
        }
    }

    @Test
    public void givesReasonsACardCannotBeSaved() {
        Calendar now = Calendar.getInstance();
        String thisMonth = String.valueOf(now.get(Calendar.MONTH) + 1);
        String thisYear = String.valueOf(now.get(Calendar.YEAR));
        // Calendar rolls the year back when stepping back from January, giving month 12 of the
        // previous year.
        now.add(Calendar.MONTH, -1);
        String lastMonth = String.valueOf(now.get(Calendar.MONTH) + 1);
        // The past year is given as two digits, for example 2024 becomes "24".
        String lastMonthsYear = String.valueOf(now.get(Calendar.YEAR) % 100);

        // saving needs no CVV, and a card is good to the end of its expiry month
        assertTrue(card("4111111111111111", "", thisMonth, thisYear).validateForSaveCard());
        assertEquals("", card("378282246310005", "1234", "12", "2099").getCardValidityFailureReasonsForSaveCard());
        // AMEX needs four CVV digits and VISA three, so each wrong length yields only the CVV
        // message.
        assertEquals("Invalid CVV.", card("378282246310005", "123", "12", "2099").getCardValidityFailureReasonsForSaveCard());
        assertEquals("Invalid CVV.", card("4111111111111111", "1234", "12", "2099").getCardValidityFailureReasonsForSaveCard());
        // Luhn, digits only, and AMEX has 15 digits
        assertFalse(card("4111111111111112", "", "12", "2099").validateForSaveCard());
        assertFalse(card("4111 1111 1111 1111", "", "12", "2099").validateForSaveCard());
        // Sixteen digits with an AMEX prefix fail on length even though the prefix is detected as
        // AMEX.
        assertEquals("Invalid card number.", card("3782822463100005", "", "12", "2099").getCardValidityFailureReasonsForSaveCard());
        assertEquals("Invalid or past expiry date.", card("4111111111111111", "", lastMonth, lastMonthsYear).getCardValidityFailureReasonsForSaveCard());
        // Month 13 is outside 1 to 12.
        assertFalse(card("4111111111111111", "", "13", "2099").validateForSaveCard());
        // Each message ends with a period, and the messages are joined by single spaces.
        assertEquals("Invalid card number. Invalid or past expiry date. Invalid CVV.",
                card("4111111111111112", "12", "", "").getCardValidityFailureReasonsForSaveCard());
    }

    /**
     * Every case is built as a CreditCardOption with an empty first argument.
     */
    private static CardOption card(String number, String cvv, String month, String year) {
        return new CreditCardOption("", number, cvv, month, year);
    }
}
