/*
 * Credit-card CardOption that fixes the card type to "credit" and adds the Parcel CREATOR; number,
 * expiry, scheme and validation all come from CardOption.
 */
package com.belretia.sdk.payment;

import android.os.Parcel;

/**
 * A credit card.
 */
public class CreditCardOption extends CardOption {

    public CreditCardOption(String cardHolder, String cardNumber, String cardCVV, String cardExpiryMonth, String cardExpiryYear) {
        super(cardHolder, cardNumber, cardCVV, cardExpiryMonth, cardExpiryYear);
    }

    /**
     * Reads fields in the order CardOption.writeToParcel wrote them; the CVV is never written, so
     * a rebuilt card has a null CVV until setCardCVV is called.
     */
    private CreditCardOption(Parcel in) {
        super(in);
    }

    @Override
    public String getCardType() {
        return CardType.CREDIT.getCardType();
    }

    public static final Creator<CreditCardOption> CREATOR = new Creator<CreditCardOption>() {
        @Override
        public CreditCardOption createFromParcel(Parcel in) {
            return new CreditCardOption(in);
        }

        @Override
        public CreditCardOption[] newArray(int size) {
            return new CreditCardOption[size];
        }
    };
}
