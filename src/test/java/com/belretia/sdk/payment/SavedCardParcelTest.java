/*
 * Builds a saved card the way Gson builds one from a backend JSON answer, puts it and an Amount
 * into one Bundle, and writes the Bundle to a Parcel and reads it back. The token, scheme and
 * expiry survive, the CVV set after parsing does not, and the amount keeps its value.
 */
package com.belretia.sdk.payment;

import android.os.Bundle;
import android.os.Parcel;

import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.payment.CardOption.CardScheme;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SavedCardParcelTest {

    @Test
    public void savedCardFromBackendCrossesABundle() {
        // The number is masked as stored cards return it, and cardScheme is set directly from the
        // JSON rather than derived from the number.
        CreditCardOption saved = new Gson().fromJson("{\"token\":\"t-1\",\"cardNumber\":\"XXXXXXXXXXX0005\","
                + "\"cardExpiryMonth\":\"05\",\"cardExpiryYear\":\"2030\",\"cardScheme\":\"AMEX\"}", CreditCardOption.class);
        saved.setCardCVV("1234");
        Bundle bundle = new Bundle();
        bundle.putParcelable("card", saved);
        bundle.putParcelable("amount", new Amount("12.5"));
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle copy = parcel.readBundle(getClass().getClassLoader());

        CardOption card = copy.getParcelable("card");
        assertTrue(card instanceof CreditCardOption);
        assertEquals("t-1", card.getToken());
        assertEquals(CardScheme.AMEX, card.getCardScheme());
        // The expiry joins month and year with a slash and keeps the leading zero of "05".
        assertEquals("05/2030", card.getCardExpiry());
        // The CVV set on the original is absent from the copy read back from the parcel.
        assertNull(card.getCardCVV());
        // The amounts are compared by value, so "12.5" and "12.50" count as equal.
        assertEquals(0, new Amount("12.50").compareTo((Amount) copy.getParcelable("amount")));
    }
}
