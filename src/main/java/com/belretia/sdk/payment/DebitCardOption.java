/*
 * Debit-card CardOption that fixes the card type to "debit" and adds the Parcel CREATOR; number,
 * expiry, scheme and validation all come from CardOption.
 */
package com.belretia.sdk.payment;

import android.os.Parcel;

/**
 * A debit card.
 */
public class DebitCardOption extends CardOption {

    public DebitCardOption(String cardHolder, String cardNumber, String cardCVV, String cardExpiryMonth, String cardExpiryYear) {
        super(cardHolder, cardNumber, cardCVV, cardExpiryMonth, cardExpiryYear);
    }

    /**
     * Reads fields in the order CardOption.writeToParcel wrote them; the CVV is never written, so
     * a rebuilt card has a null CVV until setCardCVV is called.
     */
    private DebitCardOption(Parcel in) {
        super(in);
    }

    @Override
    public String getCardType() {
        return CardType.DEBIT.getCardType();
    }

    public static final Creator<DebitCardOption> CREATOR = new Creator<DebitCardOption>() {
        @Override
        public DebitCardOption createFromParcel(Parcel in) {
            return new DebitCardOption(in);
        }

        @Override
        public DebitCardOption[] newArray(int size) {
            return new DebitCardOption[size];
        }
    };
}
